package com.google.android.gms.h;

/**
 * Stand-in for Google Play services' Task (not to be had here): a task that is already complete.
 */
public class h<T> {
    private final T result;

    public h(T result) {
        this.result = result;
    }

    /** addOnCompleteListener(OnCompleteListener): the task is complete, so the listener runs now. */
    public h<T> a(c<T> listener) {
        listener.a(this);
        return this;
    }

    /** isSuccessful(). */
    public boolean b() {
        return result != null;
    }

    /** getResult(). */
    public T d() {
        return result;
    }
}
