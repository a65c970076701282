package com.android.internal.util;

/**
 * Stand-in for the device's hidden platform interface com.android.internal.util.Predicate, which
 * ACRA 4.9.2 filters its log reading with; the Android SDK that Robolectric hosts no longer has it.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
