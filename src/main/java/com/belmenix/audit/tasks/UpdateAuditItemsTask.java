/*
 * Saves a list of audit items in one content-provider batch, giving each a fresh updated-at time
 * and an update keyed by its local id. After the batch succeeds, items with sync status
 * QUEUED_TO_SYNC are added to the upload queue and both audit item URIs are notified. Returns true
 * on success and false if building or applying the batch throws.
 */
package com.belmenix.audit.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Task to update audit items in the database.
 * 
 */
public class UpdateAuditItemsTask extends
		AsyncTask<List<RemoteAuditItem>, Void, Boolean> {

	@Override
	protected Boolean doInBackground(List<RemoteAuditItem>... items) {

		Context context = NMKApplication.getContext();
		ContentResolver resolver = context.getContentResolver();
		// A single ContentValues is refilled for each item in the loop below.
		ContentValues values = new ContentValues();

		try {

			// Only the first list is read; an empty list applies an empty batch and returns true.
			List<RemoteAuditItem> auditItems = items[0];

			ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();

			for (RemoteAuditItem item : auditItems) {

				// Each item is stamped separately, so the times can differ slightly between items.
				item.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
				item.populateContentValues(values);
				// The checklist item id column is removed so the batch does not write it.
				values.remove("auditItem_checklistItemId");

				batchOperation.add(ContentProviderOperation
						.newUpdate(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI)
						.withSelection(
								"auditItem__id = ?",
								new String[] { String.valueOf(item.getId()) })
						.withValues(values).build());
			}

			try {

				resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider",
						batchOperation);
				
				// Queueing waits until the whole batch has applied, so a failed batch enqueues
				// nothing.
				for (RemoteAuditItem item : auditItems) {
					if (item.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
						UploadQueue.addAuditItem(context, item.getId());
					}
				}
				
				resolver.notifyChange(
						NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null);
				resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI,
						null);

			} catch (RemoteException e) {
				// A remote failure returns false without queueing anything or notifying observers.
				e.printStackTrace();
				return false;
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				return false;
			}

			return true;

		} catch (Exception e) {
			// Other failures, such as a null list or an error while building operations, end here
			// and return false.
			e.printStackTrace();
		}

		return false;
	}

}
