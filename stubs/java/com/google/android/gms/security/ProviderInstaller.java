package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * Stand-in for Play services' ProviderInstaller (not to be had here): the platform's security
 * provider is used as it is, so there is nothing to install.
 */
public class ProviderInstaller {
    /**
     * The empty body never installs or throws, unlike Play services.
     */
    public static void installIfNeeded(Context context) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
