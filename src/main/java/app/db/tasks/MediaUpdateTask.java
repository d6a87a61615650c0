/*
 * Saves one edited media record to the local corrective-action media table on a background thread,
 * then queues it for sync when its status is QUEUED_TO_SYNC. The record is stamped with the
 * current time, turned into column values, and updated by its local row id. Returns the same media
 * object on success and null if any step throws, including the sync enqueue or the change
 * notification.
 */
package app.db.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.sync.SyncHelpers;

import app.util.DateUtils;

public class MediaUpdateTask extends AsyncTask<RemoteMedia, Void, RemoteMedia> {
    @Override
    public RemoteMedia doInBackground(RemoteMedia... params) {

        Context context = NMKApplication.getAppContext();

        ContentResolver contentResolver = context.getContentResolver();

        ContentValues contentValues = new ContentValues();

        RemoteMedia remoteMedia = null;

        try {
            // Only the first argument is used; an empty call throws and gives a null result.
            RemoteMedia media = params[0];

            media.setUpdatedAt(DateUtils.now());
            media.populateContentValues(contentValues);
            // the remote media id is left unchanged by the local update
            contentValues.remove("camedia_mediaId");

            Uri uri = NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI;

            contentResolver.update(
                    uri,
                    contentValues,
                    "camedia__id = ?",
                    new String[]{String.valueOf(media.getId())});

            if (media.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
                SyncHelpers.enqueueCorrectiveActionMediaSync(context, media.getId());
            }

            contentResolver.notifyChange(uri, null);

            remoteMedia = media;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return remoteMedia;
    }
}
