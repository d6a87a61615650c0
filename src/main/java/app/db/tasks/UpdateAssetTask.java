/*
 * Saves an edited asset to its local row on a worker thread, refreshing updatedAt, and enqueues an
 * asset sync when its status is queued for sync. It returns the same RemoteAsset on success and
 * null if any step inside the try throws.
 */
package app.db.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import app.sync.SyncHelpers;
import app.util.DateUtils;

public class UpdateAssetTask extends AsyncTask
{

    @Override
    public Object doInBackground(Object[] os)
    {
        // A non-RemoteAsset argument throws ArrayStoreException here, outside the try, so the
        // caller sees the exception rather than null.
        RemoteAsset[] params = java.util.Arrays.copyOf(os, os.length, RemoteAsset[].class);
        // --- grab application reference ---//
        Context context = NMKApplication.getInstance();
        // --- grab resolver ---//
        ContentResolver contentResolver = context.getContentResolver();
        // --- content values ---//
        ContentValues cv = new ContentValues();
        // --- create on-the-fly ---//
        RemoteAsset remoteAsset = null;

        // Removing assets_assetsID from cv keeps the update from writing that column, and the row
        // is matched by the local id through a bound argument; any status other than
        // QUEUED_TO_SYNC is only saved locally.
        try
        {

            // --- grab first ---//
            remoteAsset = params[0];

            // --- update updatedAt ---//
            remoteAsset.setUpdatedAt(DateUtils.now());

            // --- populate content values ---//
            remoteAsset.populateContentValues(cv);

            // --- remove non required ---//
            cv.remove("assets_assetsID");

            // --- update ---//
            contentResolver.update(ProviderUris.ASSETS_URI, cv, "assets__id = ?",
                    new String[]{String.valueOf(remoteAsset.getId())});

            // --- enqueue sync if queued ---//
            if (remoteAsset.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC)
            {
                // --- update the asset on the server ---//
                SyncHelpers.enqueueAssetSync(context, remoteAsset.getId());
            }

            // --- notify on data updates ---//
            contentResolver.notifyChange(ProviderUris.ASSETS_URI, null);
        }
        catch (Exception ex)
        {
            // A failure after the update leaves the new values stored even though null is
            // returned.
            ex.printStackTrace();
            // --- failed ---//
            remoteAsset = null;
        }

        // --- done ---//
        return remoteAsset;
    }

}
