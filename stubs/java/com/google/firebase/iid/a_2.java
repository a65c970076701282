package com.google.firebase.iid;

/**
 * Stand-in for InstanceIdResult (not to be had here).
 */
public class a_2 {
    private final String token;

    a_2(String token) {
        this.token = token;
    }

    /** getToken(). */
    public String a() {
        return token;
    }
}
