package mobi.ixtevan.zainiqroaming.push;

import android.content.Context;

import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.framework.feature.push.PushHandler2;
import mobi.ixtevan.zainiqroaming.activity.MainActivity;

/**
 * Shows an incoming push message (its "message" value) as a notification that opens home.
 */
public class PushHandler extends PushHandler2 {

    public PushHandler(Context context) {
        super(context);
    }

    @Override
    public void handlePush(com.google.firebase.messaging.c pMessage) {
        PushFeature.showNotification(pMessage.getData().get("message"), true, mContext, MainActivity.class, null);
    }
}
