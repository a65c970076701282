package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnCompleteListener (not to be had here).
 */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
