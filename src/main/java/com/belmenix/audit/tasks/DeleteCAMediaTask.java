/*
 * Deletes one corrective-action media row by its local id and notifies observers of that table;
 * returns true unless an exception is thrown.
 */
package com.belmenix.audit.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;

/**
 * Task to delete camedia from database
 * 
 */
public class DeleteCAMediaTask extends AsyncTask<Long, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Long... ids) {

		try {

			// Only the first id is read; calling execute with no arguments throws here and ends in
			// false.
			Long id = ids[0];

			ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();

			ContentResolver resolver = NMKApplication.getContext()
					.getContentResolver();

			String where = "camedia__id=?";

			// The id is turned into a string for the camedia__id selection; the count of deleted
			// rows is not checked, so an id with no row still returns true.
			resolver.delete(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI, where, new String[] { ""+id});

			resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", batchOperation);
			resolver.notifyChange(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI,
					null);

			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

}
