/*
 * Runs the full synchronization as a foreground IntentService with an indeterminate progress
 * notification. Each start command first enters the foreground with the notification and then
 * queues the intent. onHandleIntent, for Intent.ACTION_SYNC, acquires a ContentProviderClient for
 * the app's provider, runs SynchronizeEverythingRunnable on the worker thread and releases the
 * client. SYNC_COMPLETED is broadcast after any intent that is handled without throwing.
 * stopService passes a stop request on to the runnable held from the current sync.
 */
package com.belmenix.audit.sync;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.MainActivity;

public class SynchronizeEverythingService extends IntentService {
    /**********************
     * CLASS MEMBERS
     **********************/
    private static final String TAG = SynchronizeEverythingService.class.getSimpleName();

    private static final String NOTIFICATION_CHANNEL_ID = "Sync";
    /**
     * startForeground rejects id 0, so this id must stay nonzero.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Kept so stopService can signal the running sync; it is assigned only while an ACTION_SYNC
     * intent is handled.
     */
    private SynchronizeEverythingRunnable mSynchronizeEverythingRunnable;
    private boolean mServiceStopped = false;

    /**********************
     * PUBLIC CLASSES
     **********************/
    public static final class ACTIONS {
        public static final String SYNC_COMPLETED = "com.belmenix.audit.services.SYNC_COMPLETED";
    }

    /**********************
     * CONSTRUCTOR
     **********************/
    public SynchronizeEverythingService() {
        super(TAG);
        // If the process dies before onHandleIntent returns, the system redelivers the intent and
        // the full sync starts over.
        setIntentRedelivery(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is posted before the intent is queued, so the service is in the
        // foreground from the first moment of every start.
        showNotification();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String action = intent.getAction();

            // The application context from NMKApplication is used for the provider lookup and for
            // the runnable.
            Context c = NMKApplication.getContext();

            if (Intent.ACTION_SYNC.equals(action)) {
                ContentProviderClient client = c.getContentResolver()
                        .acquireContentProviderClient(Uri.parse("content://com.belmenix.audit.providers.NMKContentProvider"));
                mSynchronizeEverythingRunnable = new SynchronizeEverythingRunnable(c, client, c.getContentResolver());
                // run is called directly, so the sync executes on the IntentService worker thread
                // and blocks until it returns.
                mSynchronizeEverythingRunnable.run();
                client.release();
            }

            // Sent after non-sync actions too, as long as nothing above threw.
            sendBroadcast(new Intent(ACTIONS.SYNC_COMPLETED));
        } catch (Exception e) {
            // On any exception the failure is only printed, and SYNC_COMPLETED is not broadcast.
            e.printStackTrace();
        }
    }

    @Override
    public boolean stopService(Intent name) {
        // Marks the service and the held runnable as stopped before the normal stopService call
        // runs.
        mServiceStopped = true;
        if (mSynchronizeEverythingRunnable != null)
            mSynchronizeEverythingRunnable.setRunnableStopped(true);

        return super.stopService(name);
    }

    private void showNotification() {
        initNotificationChannel();

        startForeground(NOTIFICATION_ID, createNotification());
    }

    private void initNotificationChannel() {
        // Notification channels exist only from API 26; creating a channel with an id that already
        // exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.synchronization), NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }
    }

    private Notification createNotification() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_sync)
                .setShowWhen(false)
                .setProgress(0, 0, true)
                .setContentIntent(createNotificationPendingIntent());

        // From Android N the status alone is the title; older versions show the app name as the
        // title and the status as the body text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setContentTitle(getString(R.string.synchronizing));
        } else {
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(getString(R.string.synchronizing));
        }

        return notificationBuilder.build();
    }

    private PendingIntent createNotificationPendingIntent(){
        Intent intent = new Intent(this, MainActivity.class);

        // Tapping the notification opens MainActivity in a fresh task, clearing any existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(this, 0, intent, 0);
    }
}
