/*
 * Writes an edited RemoteMedia to the facility audit item media table on a background thread and
 * returns it, or null if any step throws. It stamps a fresh updated-at time, updates the row
 * matched on the local id, and notifies observers of that URI. It does not add anything to the
 * upload queue.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.utils.DateUtil;

public class UpdateMediaTask extends AsyncTask<RemoteMedia, Void, RemoteMedia> {

    @Override
    protected RemoteMedia doInBackground(RemoteMedia... params) {
        ContentResolver resolver = NMKApplication.getContext()
            .getContentResolver();
        ContentValues values = new ContentValues();

        try {
            RemoteMedia media = params[0];
            media.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            media.populateContentValues(values);
            // Removing media_mediaId keeps that column out of the update.
            values.remove("media_mediaId");

            resolver.update(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, values,
                "media__id = ?", new String[] {
                    String.valueOf(media.getId())
                });

            resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI,
                null);

            return media;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
