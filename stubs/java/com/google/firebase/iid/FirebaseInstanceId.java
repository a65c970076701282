package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for FirebaseInstanceId (not to be had here). The token is made on the device, once per
 * process, instead of being fetched from Firebase.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId defaultInstance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    /**
     * Ignores the app, unlike Firebase, which keeps one instance per app.
     */
    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return defaultInstance;
    }

    public static FirebaseInstanceId getInstance() {
        return defaultInstance;
    }

    /** An already completed task. */
    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>(new InstanceIdResult(token));
    }
}
