/*
 * Base for push message handlers: it keeps the context and ignores every message until a subclass
 * overrides handlePush.
 */
package mobi.ixtevan.framework.feature.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Default push handler that ignores messages. PushService creates subclasses through their public
 * (Context) constructor.
 */
public class BasePushHandler {
    public static final String KEY_PUSH_EXTRAS = "push_extras";

    /**
     * The context passed to the constructor, kept for subclasses to use.
     */
    protected Context mContext;

    public BasePushHandler(Context context) {
        mContext = context;
    }

    /**
     * Handle push messages.
     * @param pMessage contains the values for this push.
     */
    public void handlePush(RemoteMessage pMessage) {
        // override this method for custom push handling
    }

}
