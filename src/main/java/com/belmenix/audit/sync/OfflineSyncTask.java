/*
 * Runs the offline sync on the AsyncTask background thread. It acquires a client for the app's
 * content provider, runs the sync runnable synchronously on this thread with that client, then
 * releases the client.
 */
package com.belmenix.audit.sync;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

public class OfflineSyncTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    
    public OfflineSyncTask(Context c) {
        this.mContext = c;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        ContentProviderClient contentProviderClient = mContext.getContentResolver()
                .acquireContentProviderClient(Uri.parse("content://com.belmenix.audit.providers.NMKContentProvider"));

        new OfflineSyncRunnable(mContext, contentProviderClient, mContext.getContentResolver()
                ,false
                ).run();
        
        // The client is held for the whole run and is given back here once run returns.
        contentProviderClient.release();
        return null;
    }

}
