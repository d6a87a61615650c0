/*
 * Deletes corrective actions by local id in a single batch and notifies observers of the
 * corrective action URI; returns true on success and false when anything throws.
 */
package com.belmenix.audit.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

public class DeleteCorrectiveActionTask extends
		AsyncTask<List<Long>, Void, Boolean> {

	@Override
	protected Boolean doInBackground(List<Long>... id) {

		try {

			// Only the first list argument is read; an empty list applies an empty batch and still
			// reports true.
			List<Long> correctiveActions = id[0];

			ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();

			ContentResolver resolver = NMKApplication.getContext()
					.getContentResolver();

			// One delete per id, selecting on corrective_action__id; a duplicate id simply adds a
			// repeated operation.
			for (Long ca : correctiveActions) {

				batchOperation.add(ContentProviderOperation
						.newDelete(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI)
						.withSelection(
								"corrective_action__id = ?",
								new String[] { String.valueOf(ca) }).build());
			}

			resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", batchOperation);
			resolver.notifyChange(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI,
					null);

			return true;

		} catch (Exception e) {
			// Remote and operation-application failures from applyBatch land here as well and lead
			// to false.
			e.printStackTrace();
		}

		return false;
	}
}
