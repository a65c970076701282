package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for FirebaseApp (not to be had here): a named app with its options.
 */
public class FirebaseApp {
    /**
     * Ignores its arguments, unlike Firebase, which registers the app under its name.
     */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        return new FirebaseApp();
    }
}
