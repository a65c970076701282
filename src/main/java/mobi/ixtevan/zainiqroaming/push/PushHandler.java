/*
 * Turns each incoming push message into a notification, taking its text from the message entry of
 * the message data.
 */
package mobi.ixtevan.zainiqroaming.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.framework.feature.push.BasePushHandler;
import mobi.ixtevan.zainiqroaming.activity.MainActivity;

/**
 * Shows an incoming push message (its "message" value) as a notification that opens home.
 */
public class PushHandler extends BasePushHandler {

    public PushHandler(Context context) {
        super(context);
    }

    @Override
    public void handlePush(RemoteMessage pMessage) {
        // A message without that entry passes null as the text.
        PushFeature.showNotification(pMessage.getData().get("message"), true, mContext, MainActivity.class, null);
    }
}
