/*
 * Saves edits to an existing corrective action in the background and marks its matching task as
 * completed. The task row is updated with raw SQL on the writable database. The action's values
 * are then written through the content provider, keyed by its local id. When the action's sync
 * status is queued, it is added to the sync queue. The corrective action and audit item URIs are
 * notified. Null is returned if any step throws.
 */
package app.db.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.database.tables.AuditDatabase;
import app.sync.SyncHelpers;
import app.util.DateUtils;

public class UpdateCorrectiveActionTask extends AsyncTask<RemoteCorrectiveAction, Void, RemoteCorrectiveAction> {

	@Override
	public RemoteCorrectiveAction doInBackground(RemoteCorrectiveAction... params) {

		RemoteCorrectiveAction updateCorrectiveAction = null;
		Context mContext = NMKApplication.getAppContext();
		SQLiteDatabase db = AuditDatabase.getInstance(mContext).getWritableDatabase();

		ContentResolver cr = mContext.getContentResolver();		
		
		ContentValues values = new ContentValues();
		
		try {
			
			updateCorrectiveAction = params[0];
			// The update time is set before the values are built so that the new timestamp is part
			// of the update.
			updateCorrectiveAction.setUpdatedAt(DateUtils.now());
			updateCorrectiveAction.populateContentValues(values);
			// The corrective action item id column is removed, so the update leaves that stored
			// value as it is.
			values.remove("corrective_action_correctiveActionItemId");

	   		
			// Any task whose original id equals this action's item id is set to completed. This
			// runs on the database directly, not through the content provider, and comes before
			// the provider update, so it stays applied even if a later step throws.
			String sql = "UPDATE tasks SET tasks_completed = 1 WHERE tasks_originalid = ?";
			db.execSQL(sql, new Object[] {updateCorrectiveAction.getmCAItemId()});
			

			final Uri UPDATE_ALL_AUDIT_ITEMS_URI =	NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI;
					
			cr.update(UPDATE_ALL_AUDIT_ITEMS_URI, values, "corrective_action__id = ?", new String[] {String.valueOf(updateCorrectiveAction.getId())});
			
			// Only actions whose status is already QUEUED_TO_SYNC are queued; actions with other
			// statuses are saved locally without scheduling a sync.
			if (updateCorrectiveAction.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
				SyncHelpers.enqueueCorrectiveActionSync(mContext, updateCorrectiveAction.getId());
			}
			
			cr.notifyChange(UPDATE_ALL_AUDIT_ITEMS_URI, null);
			cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);	
			cr.notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null);	
			
		}
		catch(Exception e) {
			updateCorrectiveAction = null;
			e.printStackTrace();
		}

		return updateCorrectiveAction;
	}

}
