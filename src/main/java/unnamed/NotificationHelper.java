/*
 * Sets up Android notification channels: one per sender for a custom sound, and any other channel
 * by id when a notification is first built on it. Below Android 8 neither method touches channels.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

/**
 * The app's notifications.
 */
public class NotificationHelper {

    /**
     * Gives the sender's notifications their own sound: on Android 8 and later through a channel
     * of the sender's own, made again since a channel keeps the sound it was made with. No sound
     * means the system's notification sound.
     */
    public static void applyNotificationSound(Activity activity, String address, Uri soundUri) {
        // Before Android 8 there are no channels, so nothing is done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        String channelId = "sender." + address;
        manager.deleteNotificationChannel(channelId);
        NotificationChannel channel = new NotificationChannel(channelId, address, NotificationManager.IMPORTANCE_DEFAULT);
        // The sound is played with notification usage, so it follows the notification volume.
        channel.setSound(soundUri != null ? soundUri : Settings.System.DEFAULT_NOTIFICATION_URI,
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        manager.createNotificationChannel(channel);
    }

    /**
     * A notification on the given channel; on Android 8 and later the channel is made, under its
     * id as name, when it is missing.
     */
    public static class NotificationBuilder extends NotificationCompat.Builder {
        public NotificationBuilder(Context context, String channelId) {
            super(context, channelId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channelId != null) {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                // An existing channel is left as it is, so its settings, including the user's own
                // changes, are kept.
                if (manager.getNotificationChannel(channelId) == null) {
                    manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
                }
            }
        }
    }
}
