package com.google.android.gms.common;

/**
 * Stand-in for GooglePlayServicesRepairableException (not to be had here).
 */
public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;

    /**
     * Unlike the Play services constructor, this takes no message or Intent.
     */
    public GooglePlayServicesRepairableException(int connectionStatusCode) {
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
