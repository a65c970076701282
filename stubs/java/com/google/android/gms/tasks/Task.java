package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task (not to be had here): a task that is already complete.
 */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /** The task is complete, so the listener runs now. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Calls the listener at once, unlike Play services, which posts it to the main thread.
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return result != null;
    }

    public T getResult() {
        return result;
    }
}
