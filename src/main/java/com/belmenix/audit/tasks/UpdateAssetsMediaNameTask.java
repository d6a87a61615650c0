/*
 * Writes an asset media record back to its row by local id after stamping a new updated-at time.
 * It queues the record for upload when its sync status is QUEUED_TO_SYNC and notifies observers of
 * the asset media table. Returns the record, or null when an exception is thrown.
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

/**
 * Task to update an asset's media name in the database.
 * 
 */
public class UpdateAssetsMediaNameTask extends
		AsyncTask<RemoteMedia, Void, RemoteMedia> {

	@Override
	protected RemoteMedia doInBackground(RemoteMedia... array) {

		Context context = NMKApplication.getContext();
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();

		try {

			RemoteMedia assetMedia = array[0];

			// Done before populating the values so the new timestamp goes into the update.
			assetMedia
					.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
			assetMedia.populateContentValues(values);
			// assetmedia_mediaId is dropped, so the value already stored in that column is kept.
			values.remove("assetmedia_mediaId");

			String where = "assetmedia__id = ?";

			// The selection matches on assetmedia__id; the count of rows updated is not checked,
			// so an unknown id still returns the record.
			resolver.update(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI,
					values, where,
					new String[] { String.valueOf(assetMedia.getId()) });

			if (assetMedia.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
				UploadQueue.addAssetMedia(context, assetMedia.getId());
			}

			resolver.notifyChange(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI, null);

			return assetMedia;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null result is how callers learn the update failed.
		return null;
	}

}
