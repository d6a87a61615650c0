/*
 * Deletes a single facility row by local id, then notifies observers of the facilities URI and the
 * facility audit, audit item and audit user URIs; returns true unless something throws.
 */
package com.belmenix.audit.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;

/**
 * Task to delete facility from database
 * 
 */
public class DeleteFacilityTask extends AsyncTask<Long, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Long... ids) {

		try {

			// Only the first id is read; executing with no arguments throws and returns false.
			Long id = ids[0];

			ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();

			ContentResolver resolver = NMKApplication.getContext()
					.getContentResolver();

			String where = "facility__id=?";

			// The id is converted to a string for the facility__id selection; the number of rows
			// removed is not checked, so a missing row still reports true.
			resolver.delete(NMKContentProvider.ProviderUris.FACILITIES_URI, where, new String[] { ""+id});

			resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", batchOperation);
			resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITIES_URI,
					null);
			resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI,
					null);
			resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI,
					null);
			resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI,
					null);

			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

}
