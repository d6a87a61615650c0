/*
 * Writes a corrective action's current fields back to its row with a fresh updated-at time. It
 * then queues the action for upload when its sync status is QUEUED_TO_SYNC and notifies the
 * corrective action and both audit item URIs. Returns the same object it was given, or null if
 * anything throws.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.utils.DateUtil;

public class ReopenCorrectiveActionTask extends AsyncTask<RemoteCorrectiveAction, Void, RemoteCorrectiveAction>{
	
	@Override
	protected RemoteCorrectiveAction doInBackground(RemoteCorrectiveAction... arrays) {
		
		Context context = NMKApplication.getContext();
		ContentResolver resolver = context.getContentResolver();
		
		ContentValues values = new ContentValues();
		
		try {
			
			RemoteCorrectiveAction ca = arrays[0];
			
			// The timestamp is set before populating the values so that the written row carries
			// the new time.
			ca.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
			ca.populateContentValues(values);
			// The corrective_action_correctiveActionItemId column is dropped, so this update
			// leaves the stored value in that column unchanged.
			values.remove("corrective_action_correctiveActionItemId");
			
			String where = "corrective_action__id = ?";
			
			resolver.update(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, values, where, new String[]{String.valueOf(ca.getId())});

			// Queueing is reached only if the update did not throw; actions with any other sync
			// status are saved locally only.
			if (ca.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
				UploadQueue.addCorrectiveAction(context, ca.getId());
			}
			
			resolver.notifyChange(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, null);
			resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
			resolver.notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null);
			
			return ca;
			
		} catch (Exception e) {
			
			// Returning null tells the caller the save failed, so callers must check for null
			// before using the result.
			e.printStackTrace();
			
			return null;
		}
	}
	
	
	
}
