/*
 * Creates Android notification channels and channel groups for the push feature and keeps the last
 * known lists of them. PushFeature.initialize calls create to set the static instance, then
 * restoreChannels with its config bundle, which registers groups, then channels, then a default
 * channel. Each create method registers with the system NotificationManager, which is fetched once
 * and cached. It then replaces the matching public list with what the system reports, so the lists
 * hold every channel or group the app has, not only those just passed. The channel classes used
 * here exist only on Android O and later.
 */
package mobi.ixtevan.framework.feature.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.framework.Resources;

/**
 * Extends ContextWrapper so getString and getSystemService resolve through the context given to
 * the constructor.
 */
public class NotificationChannelManager extends ContextWrapper {

    public static final String DEFAULT_CHANNEL_ID = "mobi.ixtevan.framework.notification";

    /**
     * Set only by create, so getInstance returns null before the first create and the most recent
     * manager after it.
     */
    public static NotificationChannelManager instance;

    public NotificationManager notificationManager;
    public NotificationChannel defaultChannel;
    public List<NotificationChannel> channels;
    public List<NotificationChannelGroup> channelGroups;

    public NotificationChannelManager(Context context) {
        super(context);
    }

    public static NotificationChannelManager create(Context context) {
        instance = new NotificationChannelManager(context);
        return instance;
    }

    /**
     * Does nothing below O. A null bundle creates only the built-in default channel. Otherwise it
     * creates groups, then the channels in them, then the bundled default channel or the built-in
     * one.
     */
    public void restoreChannels(Bundle data) {
        if (data == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createDefaultChannel();
        else if (data != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Groups are created first so that channels naming a group id are registered after
            // that group exists.
            if (data.containsKey("notification_groups")) {
                channelGroups = data.getParcelableArrayList("notification_groups");
                createChannelGroups((ArrayList<NotificationChannelGroup>) channelGroups);
            }
            if (data.containsKey("notification_channels")) {
                channels = data.getParcelableArrayList("notification_channels");
                createChannels((ArrayList<NotificationChannel>) channels);
            }

            // A bundled default channel is created in place of the built-in one, and the built-in
            // one is made only when the bundle has none.
            if (data.containsKey("default_notification")) {
                defaultChannel = data.getParcelable("default_notification");
                createChannel(defaultChannel);
            } else
                createDefaultChannel();
        }
    }

    /**
     * Builds the channel with id DEFAULT_CHANNEL_ID, the localized notifications string as its
     * name and default importance, and keeps it in defaultChannel before registering it.
     */
    public void createDefaultChannel() {
        NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID, getString(Resources.StringIds.notifications),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setShowBadge(true);
        defaultChannel = channel;
        createChannel(channel);
    }

    public void createChannels(ArrayList<NotificationChannel> notificationChannels) {
        getNotificationManager().createNotificationChannels(notificationChannels);
        // Re-reads the full list from the system, so after this call channels also holds channels
        // created earlier or elsewhere.
        channels = getNotificationManager().getNotificationChannels();
    }

    public void createChannelGroups(ArrayList<NotificationChannelGroup> notificationChannelGroups) {
        getNotificationManager().createNotificationChannelGroups(notificationChannelGroups);
        channelGroups = getNotificationManager().getNotificationChannelGroups();
    }

    public void createChannel(NotificationChannel notificationChannel) {
        // Register the channel with the system.
        getNotificationManager().createNotificationChannel(notificationChannel);
        channels = getNotificationManager().getNotificationChannels();
    }

    /**
     * Looks up the system service on first use and reuses the cached manager afterwards.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public static NotificationChannelManager getInstance() {
        return instance;
    }
}
