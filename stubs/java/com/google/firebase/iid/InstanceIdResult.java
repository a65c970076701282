package com.google.firebase.iid;

/**
 * Stand-in for InstanceIdResult (not to be had here).
 */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
