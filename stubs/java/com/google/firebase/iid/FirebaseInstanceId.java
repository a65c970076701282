package com.google.firebase.iid;

import com.google.android.gms.h.h;
import com.google.firebase.b_2;

import java.util.UUID;

/**
 * Stand-in for FirebaseInstanceId (not to be had here). The token is made on the device, once per
 * process, instead of being fetched from Firebase.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId defaultInstance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance(b_2 app) {
        return defaultInstance;
    }

    /** getInstance(). */
    public static FirebaseInstanceId a() {
        return defaultInstance;
    }

    /** getInstanceId(): an already completed task. */
    public h<a_2> d() {
        return new h<a_2>(new a_2(token));
    }
}
