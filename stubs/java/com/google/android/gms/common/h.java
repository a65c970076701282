package com.google.android.gms.common;

/**
 * Stand-in for GooglePlayServicesRepairableException (not to be had here).
 */
public class h extends Exception {
    private final int connectionStatusCode;

    public h(int connectionStatusCode) {
        this.connectionStatusCode = connectionStatusCode;
    }

    /** getConnectionStatusCode(). */
    public int a() {
        return connectionStatusCode;
    }
}
