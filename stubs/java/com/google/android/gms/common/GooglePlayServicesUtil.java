package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for GooglePlayServicesUtil (not to be had here): Play services always count as
 * available, so the code paths that need them run.
 */
public class GooglePlayServicesUtil {
    /** 0 is success. */
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always 0, whatever the device, unlike Play services, which checks the device.
        return 0;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
