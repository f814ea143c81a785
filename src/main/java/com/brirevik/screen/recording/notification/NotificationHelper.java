/*
 * A lazily created singleton that hands out NotificationCompat builders bound to one channel id.
 * On Android 8.0 and later, it creates that channel the first time a builder is requested. Callers
 * finish and post the notification themselves.
 */
package com.brirevik.screen.recording.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brirevik.screen.recording.App;
import com.brirevik.screen.recording.R;

/**
 * Builds notifications on the app's channel, which is created on first use.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "screen_record";
    private static NotificationHelper instance;
    /**
     * A per-instance flag, so with the singleton the channel is created at most once per process.
     */
    private boolean channelCreated;

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public NotificationCompat.Builder buildSystemNotification() {
        App app = App.getInstance();
        // Before Android 8.0 there are no channels, and the builder ignores the channel id.
        if (!channelCreated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    app.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            channelCreated = true;
        }
        // Only the small icon is set; title, text and the rest are left to the caller.
        return new NotificationCompat.Builder(app, CHANNEL_ID).setSmallIcon(R.mipmap.ic_launcher);
    }
}
