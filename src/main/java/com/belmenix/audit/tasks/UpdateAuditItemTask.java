/*
 * Saves one audit item by stamping a new updated-at time and writing its fields to the row
 * matching its local id. It queues an upload when the sync status is QUEUED_TO_SYNC, then notifies
 * both audit item URIs. Returns the item, or null after any exception.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.utils.DateUtil;

/**
 * Task to update an audit item in the database.
 * 
 */
public class UpdateAuditItemTask extends
		AsyncTask<RemoteAuditItem, Void, RemoteAuditItem> {

	@Override
	protected RemoteAuditItem doInBackground(RemoteAuditItem... array) {

		Context context = NMKApplication.getContext();
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();

		try {

			RemoteAuditItem item = array[0];

			// Stamped first so the written values carry the new time.
			item.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
			item.populateContentValues(values);
			// auditItem_checklistItemId is left out of the update, so the stored link in that
			// column stays as it is.
			values.remove("auditItem_checklistItemId");

			String where = "auditItem__id = ?";

			resolver.update(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, values,
					where, new String[] { String.valueOf(item.getId()) });

			// Queued only after the update has run without throwing; other statuses are not
			// queued.
			if (item.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
				UploadQueue.addAuditItem(context, item.getId());
			}

			resolver.notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null);
			// Observers of the facility audit items URI are notified too, so views on that URI
			// also reload.
			resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);

			return item;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null tells the caller nothing was saved.
		return null;
	}

}
