package com.belmenix.audit.sync;

import android.content.Context;

import app.sync.FullSyncManager;
import app.sync.SyncHelpers;

/**
 * Starts the full sync when it can work: the user is signed in, sync is on and the device is online
 * (on Wi-Fi if the user syncs on Wi-Fi only). Called at sign-in and by SyncTriggerReceiver.
 */
public final class FullSyncTrigger {

    private FullSyncTrigger() {
    }

    public static void trigger(Context context) {
        // When sync cannot work, nothing starts; the next trigger checks again.
        if (SyncHelpers.canSync(context)) {
            // the upload queue runs first: the full sync waits until it has sent what was waiting
            SyncHelpers.onConnectivityChanged(context);
            FullSyncManager.startSync();
        }
    }
}
