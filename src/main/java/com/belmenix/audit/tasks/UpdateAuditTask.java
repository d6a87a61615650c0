/*
 * Saves one audit in three writes: its own fields keyed by local id, each custom field keyed by
 * the audit id and the field name, and then the sync status on its own. After that it queues the
 * audit for upload when the status is QUEUED_TO_SYNC and notifies the audit and facility audit
 * URIs. Returns the audit, or null if any step throws, in which case writes that already ran stay
 * in place.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditCustomField;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.utils.DateUtil;

/**
 * Task to update a single audit in the database.
 * 
 */
public class UpdateAuditTask extends AsyncTask<RemoteAudit, Void, RemoteAudit> {

	@Override
	protected RemoteAudit doInBackground(RemoteAudit... array) {

		Context context = NMKApplication.getContext();
		ContentResolver resolver = context.getContentResolver();

		ContentValues values = new ContentValues();

		try {

			RemoteAudit audit = array[0];

			// Stamped before populating so the first write carries the new time.
			audit.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
			audit.populateContentValues(values);
			// audit_auditId is excluded, so the stored value in that column is kept.
			values.remove("audit_auditId");

			String where = "audit__id = ?";

			resolver.update(NMKContentProvider.ProviderUris.AUDITS_URI, values, where,
					new String[] { String.valueOf(audit.getId()) });

			/** Update Custom Fields */
			if (audit.getCustomFields() != null) {
				for (RemoteAuditCustomField customField : audit.getCustomFields()) {

					// Cleared so that audit columns are not sent to the custom fields table.
					values.clear();
					customField.populateContentValues(values);

					// Custom fields are matched on the owning audit's local id and the field name;
					// an update creates no row, so a field with no existing row is not saved.
					String w = "auditCustomField_localAuditId = ? AND auditCustomField_name = ?";
					resolver.update(
							NMKContentProvider.ProviderUris.AUDIT_CUSTOM_FIELDS_URI,
							values, w,
							new String[] { "" + audit.getId(),
									customField.getName() });
				}
			}

			// Cleared again so the final write touches only audit_syncStatus.
			values.clear();
			// The status is stored as its enum ordinal, or null when unset, so the third constant
			// is stored as 2; reordering the enum constants would change what stored rows mean.
			values.put("audit_syncStatus", audit.getSyncStatus() != null ? Integer.valueOf(audit.getSyncStatus().ordinal()) : null);

			resolver.update(NMKContentProvider.ProviderUris.AUDITS_URI, values, where,
					new String[] { String.valueOf(audit.getId()) });

			// Queued only after all three writes ran without throwing.
			if (audit.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
				UploadQueue.addAudit(context, audit.getId());
			}

			resolver.notifyChange(NMKContentProvider.ProviderUris.AUDITS_URI, null);
			resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI,
					null);
			resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI,
					null);
			resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI,
					null);

			return audit;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null lets the caller tell that the save did not complete.
		return null;
	}

}
