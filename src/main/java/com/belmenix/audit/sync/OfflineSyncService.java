package com.belmenix.audit.sync;

import android.app.IntentService;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belmenix.audit.NMKApplication;

/**
 * This services can be started programmatically to trigger a sync operation.
 * It runs in a separate thread and stops itself when the work is done.
 */
public class OfflineSyncService extends IntentService {

    private final static String TAG = OfflineSyncService.class.getSimpleName();

    public OfflineSyncService() {
        super(TAG);
        // Without redelivery, an intent lost when the process dies mid-sync is dropped, not
        // retried.
        this.setIntentRedelivery(false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();
        Context c = NMKApplication.getContext();

        // Intents with any other action are ignored.
        if (Intent.ACTION_SYNC.equals(action)) {

        	// Acquire a content provider client and fire the synch
            ContentProviderClient contentProviderClient = c.getContentResolver()
                    .acquireContentProviderClient(Uri.parse("content://com.belmenix.audit.providers.NMKContentProvider"));

            // run() executes on this worker thread, so the client is released only after the sync
            // has returned.
            new OfflineSyncRunnable(c, contentProviderClient, c.getContentResolver()
                    ,false
                    ).run();
            
            contentProviderClient.release();
        }
    }

}
