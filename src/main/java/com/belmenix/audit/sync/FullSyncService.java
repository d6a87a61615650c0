/*
 * Keeps a foreground notification, low in importance, with an indeterminate progress bar and no
 * timestamp, for as long as the service runs. Each start command makes sure the channel exists,
 * builds the notification and promotes the service to the foreground. The service offers no
 * binding, so it is only ever started and stopped.
 */
package com.belmenix.audit.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.belmenix.audit.R;

/**
 * Runs in the foreground, with its notification, while the full sync thread works, so that the
 * system keeps the app alive. FullSyncManager starts and stops it.
 */
public class FullSyncService extends Service {

    private static final String NOTIFICATION_CHANNEL_ID = "Sync";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Channels exist only from Android 8.0; creating one again with the same id changes
        // nothing, so it is simply repeated on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.synchronization), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_sync)
                .setShowWhen(false)
                .setProgress(0, 0, true)
                .setContentTitle(getString(R.string.synchronizing))
                .build();
        // A fixed id, so each start replaces the one notification instead of adding another.
        startForeground(NOTIFICATION_ID, notification);
        // If the system kills the process, the service is not recreated on its own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
