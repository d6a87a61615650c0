/*
 * Saves an edited asset media record to its local row on a worker thread, stamping a fresh
 * updatedAt first, and enqueues a server sync when the record is marked queued for sync. The
 * caller gets the same RemoteMedia back on success and null if any step inside the try throws.
 */
package app.db.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import app.sync.SyncHelpers;
import app.util.DateUtils;

public class UpdateAssetMediaTask extends AsyncTask
{

    @Override
    public Object doInBackground(Object[] os)
    {
        // Arguments must be RemoteMedia; a wrong type throws ArrayStoreException here, before the
        // try, and reaches the caller.
        RemoteMedia[] params = java.util.Arrays.copyOf(os, os.length, RemoteMedia[].class);
        // --- grab application reference ---//
        Context context = NMKApplication.getInstance();
        // --- grab resolver ---//
        ContentResolver contentResolver = context.getContentResolver();
        // --- content values ---//
        ContentValues cv = new ContentValues();
        // --- create on-the-fly ---//
        RemoteMedia remoteMedia = null;

        // Order inside: updatedAt is set, the record's values are copied into cv,
        // assetmedia_mediaId is removed so the update leaves that stored column untouched, the row
        // matching the local id is updated, sync is enqueued only for QUEUED_TO_SYNC, and
        // observers are notified last.
        try
        {

            // --- grab first ---//
            remoteMedia = params[0];

            // --- update updatedAt ---//
            remoteMedia.setUpdatedAt(DateUtils.now());

            // --- populate content values ---//
            remoteMedia.populateContentValues(cv);

            // --- remove non required ---//
            cv.remove("assetmedia_mediaId");

            // --- update ---//
            contentResolver.update(ProviderUris.ASSETS_MEDIA_TABLE_URI, cv, "assetmedia__id = ?",
                    new String[]{String.valueOf(remoteMedia.getId())});

            // --- enqueue sync if queued ---//
            if (remoteMedia.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC)
            {
                // --- update the asset media on the server ---//
                SyncHelpers.enqueueAssetMediaSync(context, remoteMedia.getId());
            }

            // --- notify on data updates ---//
            contentResolver.notifyChange(ProviderUris.ASSETS_MEDIA_TABLE_URI, null);
        }
        catch (Exception ex)
        {
            // If the update succeeds but a later step throws, the row stays changed while the
            // caller still receives null.
            ex.printStackTrace();
            // --- failed ---//
            remoteMedia = null;
        }

        // --- done ---//
        return remoteMedia;
    }

}
