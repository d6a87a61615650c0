/*
 * Starts a full sync through FullSyncTrigger for every broadcast it receives while the device is
 * online; broadcasts that arrive while offline are ignored.
 */
package app.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmenix.audit.sync.FullSyncTrigger;

import app.util.NetworkUtils;

public class SyncTriggerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isOffline(context)) {
            FullSyncTrigger.trigger(context);
        }
    }
}
