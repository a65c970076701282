package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not to be had here). Nothing
 * delivers messages or tokens on its own: a caller hands a message to a(c) or a token to
 * b(String), as the messaging service would.
 */
public class FirebaseMessagingService extends Service {

    /** onMessageReceived(RemoteMessage). */
    public void a(c message) {
    }

    /** onNewToken(String). */
    public void b(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
