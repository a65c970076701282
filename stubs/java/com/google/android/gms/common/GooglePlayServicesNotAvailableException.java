package com.google.android.gms.common;

/**
 * Stand-in for GooglePlayServicesNotAvailableException (not to be had here).
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
