/*
 * Saves a list of audits in one batch, giving each audit a fresh updated-at time and an update of
 * its fields keyed by local id, without the audit_auditId column. Once the batch applies, audits
 * whose sync status is QUEUED_TO_SYNC join the upload queue and observers of the audit and
 * facility audit URIs are notified. Returns true on success and false otherwise.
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
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Task to update audits in the database.
 * 
 */
public class UpdateAuditsTask extends AsyncTask<List<RemoteAudit>, Void, Boolean> {

	@Override
	protected Boolean doInBackground(List<RemoteAudit>... audits) {

		Context context = NMKApplication.getContext();
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();

		try {

			// Only the first list is read; an empty list applies an empty batch and still returns
			// true.
			List<RemoteAudit> auditList = audits[0];

			ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();

			for (RemoteAudit audit : auditList) {

				// Each audit is stamped on its own, so the times may differ slightly across the
				// list.
				audit.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
				audit.populateContentValues(values);
				// audit_auditId is removed so its stored value is kept.
				values.remove("audit_auditId");

				// One update per audit, selecting its audit__id, so a list of five audits yields
				// five operations.
				batchOperation.add(ContentProviderOperation
						.newUpdate(NMKContentProvider.ProviderUris.AUDITS_URI)
						.withSelection(
								"audit__id = ?",
								new String[] { String.valueOf(audit.getId()) })
						.withValues(values).build());

			}

			try {

				resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider",
						batchOperation);
				
				// Queueing happens only after the whole batch has applied, so a failed batch
				// leaves the upload queue untouched.
				for (RemoteAudit audit : auditList) {
					if (audit.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
						UploadQueue.addAudit(context, audit.getId());
					}
				}
				
				
				resolver.notifyChange(NMKContentProvider.ProviderUris.AUDITS_URI, null);
				resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null);
				resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI,
						null);
				resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI,
						null);

			} catch (RemoteException e) {
				// A remote failure returns false before any queueing or notification.
				e.printStackTrace();
				return false;
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				return false;
			}

			return true;

		} catch (Exception e) {
			// Other failures, such as a null list, are logged and return false.
			e.printStackTrace();
		}

		return false;
	}

}
