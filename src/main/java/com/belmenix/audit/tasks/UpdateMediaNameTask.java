/*
 * Writes an edited RemoteMedia to the facility audit item media table on a background thread,
 * after stamping it with a fresh updated-at time. The row is matched on the local id, and the
 * media is queued for upload only when its status is QUEUED_TO_SYNC. Observers of that media URI
 * are then notified. The same object is returned, or null if any step throws.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.utils.DateUtil;

public class UpdateMediaNameTask extends AsyncTask<RemoteMedia, Void, RemoteMedia> {

    @Override
    protected RemoteMedia doInBackground(RemoteMedia... params) {
        Context ctx = NMKApplication.getContext();
        ContentResolver resolver = ctx.getContentResolver();
        ContentValues values = new ContentValues();

        try {
            RemoteMedia media = params[0];
            media.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            media.populateContentValues(values);
            // With media_mediaId removed, the update does not write that column and the stored
            // value stays.
            values.remove("media_mediaId");

            resolver.update(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, values,
                "media__id = ?", new String[] {
                    String.valueOf(media.getId())
                });

            // queue any object that needs their sync
            if (media.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
                UploadQueue.addMedia(ctx, media.getId());
            }

            resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI,
                null);

            return media;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
