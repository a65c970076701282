package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for GooglePlayServicesUtil (not to be had here): Play services always count as
 * available, so the code paths that need them run.
 */
public class i {
    /** isGooglePlayServicesAvailable(Context): 0 is success. */
    public static int a(Context context) {
        return 0;
    }

    /** isUserRecoverableError(int). */
    public static boolean a(int errorCode) {
        return false;
    }

    /** getErrorDialog(int, Activity, int). */
    public static Dialog a(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
