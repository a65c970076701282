package com.google.android.gms.h;

/**
 * Stand-in for Google Play services' OnCompleteListener (not to be had here).
 */
public interface c<T> {
    /** onComplete(Task). */
    void a(h<T> task);
}
