/*
 * Saves an edited asset by stamping a new updated-at time and writing its fields to the row that
 * matches its local id. It then queues the asset for upload if its sync status is QUEUED_TO_SYNC
 * and notifies observers of the assets URI. Returns the asset, or null on failure.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.utils.DateUtil;

/**
 * Task to update an asset in the database.
 * 
 */
public class UpdateAssetTask extends AsyncTask<RemoteAsset, Void, RemoteAsset> {

	@Override
	protected RemoteAsset doInBackground(RemoteAsset... array) {

		Context context = NMKApplication.getContext();
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();

		try {

			RemoteAsset asset = array[0];

			// Stamped before populateContentValues so the new time is included in the written
			// values.
			asset.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
			asset.populateContentValues(values);
			// assets_assetsID is removed so the update does not overwrite that stored column.
			values.remove("assets_assetsID");

			String where = "assets__id = ?";

			resolver.update(NMKContentProvider.ProviderUris.ASSETS_URI, values, where,
					new String[] { String.valueOf(asset.getId()) });

			// Reached only when the update did not throw; assets in any other sync status stay
			// local.
			if (asset.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
				UploadQueue.addAsset(context, asset.getId());
			}

			resolver.notifyChange(NMKContentProvider.ProviderUris.ASSETS_URI, null);

			return asset;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null signals the failure to the caller.
		return null;
	}

}
