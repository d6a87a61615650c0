/*
 * Arms a one-shot sync launch for when connectivity returns, used while auto sync is on and the
 * device is offline. init registers a runtime receiver that, on connectivity loss, posts a
 * DisableSyncEvent, stops SynchronizeEverythingService and re-evaluates the trigger. Below Android
 * M the trigger is a manifest receiver component toggled through the package manager; from M on it
 * is a persisted JobScheduler job with id 1 whose network constraint follows the wifi-only
 * setting. Both paths end in triggerSync.
 */
package com.belmenix.audit.sync;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import androidx.annotation.RequiresApi;

import com.belmenix.audit.events.DisableSyncEvent;
import com.belmenix.audit.managers.AutoSyncManager;
import com.belmenix.audit.utils.AppUtil;
import com.belmenix.audit.utils.NetworkUtil;

import app.sync.SyncSettings;
import de.greenrobot.event.EventBus;

public class SyncTrigger {
    /**
     * Guards init so the runtime receiver is registered once per process.
     */
    private static boolean initialized = false;

    public static void init(Context context) {
        if (!initialized) {
            registerConnectivityLostReceiver(context);
            updateSyncTrigger(context);

            initialized = true;
        }
    }

    /**
     * Arms the trigger only for auto sync on and offline; any other case cancels it, e.g. online
     * means nothing to wait for, so it is disabled.
     */
    public static void updateSyncTrigger(Context context) {
        if (isAutoSyncEnabled() && !NetworkUtil.isCurrentlyConnected(context)) {
            enableSyncTrigger(context);
        } else {
            disableSyncTrigger(context);
        }
    }

    private static void registerConnectivityLostReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only loss is handled here; a broadcast reporting a connected network is ignored.
                if (!NetworkUtil.isCurrentlyConnected(context)) {
                    EventBus.getDefault().post(new DisableSyncEvent());

                    context.stopService(new Intent(context, SynchronizeEverythingService.class));

                    // Re-arms the trigger if auto sync is still on, so sync restarts on reconnect.
                    updateSyncTrigger(context);
                }
            }
        };

        context.registerReceiver(receiver, filter);
    }

    private static void enableSyncTrigger(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setConnectivityChangeReceiverEnabled(context, true);
        } else {
            final int JOB_ID = 1;

            // Scheduling with an id already pending replaces that job, so repeated calls leave one
            // job; setPersisted keeps it across reboots.
            JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, SyncJobService.class))
                    .setRequiredNetworkType(useWifiOnly(context) ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .build();

            getJobScheduler(context).schedule(jobInfo);
        }
    }

    private static void disableSyncTrigger(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setConnectivityChangeReceiverEnabled(context, false);
        } else {
            // Must match JOB_ID in enableSyncTrigger, or the scheduled job would never be
            // cancelled.
            getJobScheduler(context).cancel(1);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static JobScheduler getJobScheduler(Context context) {
        // Throws instead of returning null, so a missing service surfaces as IllegalStateException
        // from updateSyncTrigger.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null)
            throw new IllegalStateException("Job scheduler not available");

        return jobScheduler;
    }

    private static boolean isAutoSyncEnabled() {
        return AutoSyncManager.INSTANCE.getAutoSync().getIsOnline();
    }

    private static boolean useWifiOnly(Context context) {
        return SyncSettings.isUseWifiOnly();
    }

    private static void setConnectivityChangeReceiverEnabled(Context context, boolean enabled) {
        // DONT_KILL_APP lets the component state change without stopping the running process.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, ConnectivityChangeReceiver.class),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    private static void triggerSync(Context context) {
        AppUtil.laucnhSyncronisatio(context);
    }

    public static class ConnectivityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && NetworkUtil.isCurrentlyConnected(context)) {
                // Disables itself before syncing so later connectivity broadcasts launch nothing
                // until updateSyncTrigger enables it again.
                setConnectivityChangeReceiverEnabled(context, false);
                triggerSync(context);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static class SyncJobService extends JobService {
        @Override
        public boolean onStartJob(JobParameters params) {
            triggerSync(this);
            // False marks the work done on return; the job is not periodic, so it runs once per
            // schedule.
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            // False asks the scheduler not to reschedule a job stopped early.
            return false;
        }
    }
}
