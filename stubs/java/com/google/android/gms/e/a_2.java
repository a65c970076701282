package com.google.android.gms.e;

import android.content.Context;

import com.google.android.gms.common.g;
import com.google.android.gms.common.h;

/**
 * Stand-in for Play services' ProviderInstaller (not to be had here): the platform's security
 * provider is used as it is, so there is nothing to install.
 */
public class a_2 {
    /** installIfNeeded(Context). */
    public static void a(Context context) throws h, g {
    }
}
