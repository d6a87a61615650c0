/*
 * Deletes a set of audit rows by local id in one content-provider batch. It then notifies
 * observers of the audit URI and the three facility-audit URIs so dependent lists reload. Returns
 * true on success and false if any step throws.
 */
package com.belmenix.audit.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Task to delete audits from database
 * 
 */
public class DeleteAuditsTask extends AsyncTask<List<Long>, Void, Boolean> {

	@Override
	protected Boolean doInBackground(List<Long>... id) {

		try {

			// Only the first list passed to execute is read and any further lists are ignored; an
			// empty list builds an empty batch that still sends the notifications and returns
			// true.
			List<Long> facility = id[0];

			ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();

			ContentResolver resolver = NMKApplication.getContext()
					.getContentResolver();

			// Each id becomes its own delete selecting one audit__id, so a list of three ids
			// builds three operations.
			for (Long audit__id : facility) {

				batchOperation.add(ContentProviderOperation
						.newDelete(NMKContentProvider.ProviderUris.AUDITS_URI)
						.withSelection("audit__id = ?",
								new String[] { String.valueOf(audit__id) })
						.build());
			}

			resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", batchOperation);
			// Notifications follow the batch so observers re-query after the rows are gone; the
			// false argument keeps them from requesting a network sync.
			resolver.notifyChange(NMKContentProvider.ProviderUris.AUDITS_URI, null,
					false);
			resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI,
					null, false);
			resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI,
					null, false);
			resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI,
					null, false);

			return true;

		} catch (Exception e) {
			// Any failure, including a missing or null first argument, is logged and falls through
			// to return false.
			e.printStackTrace();
		}

		return false;
	}

}
