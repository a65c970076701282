package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for FirebaseApp (not to be had here): a named app with its options.
 */
public class b_2 {
    /** initializeApp(Context, FirebaseOptions, String). */
    public static b_2 a(Context context, c_2 options, String name) {
        return new b_2();
    }
}
