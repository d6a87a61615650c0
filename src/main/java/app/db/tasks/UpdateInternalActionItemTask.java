/*
 * Updates an internal action item in the background and queues it for sync when its status is
 * queued. Unlike the other update tasks here, the row is matched by the action id rather than by a
 * local row id, and that same action id is what gets queued. No change notification is sent after
 * the update. Returns null if any step throws.
 */
package app.db.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteInternalActionsItems;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.database.tables.AuditDatabase;
import app.sync.SyncHelpers;
import app.util.DateUtils;

public class UpdateInternalActionItemTask extends AsyncTask<RemoteInternalActionsItems, Void, RemoteInternalActionsItems> {

	@Override
	public RemoteInternalActionsItems doInBackground(RemoteInternalActionsItems... params) {

		RemoteInternalActionsItems updateInternalActionItems = null;
		Context mContext = NMKApplication.getAppContext();
		AuditDatabase.getInstance(mContext).getWritableDatabase();

		ContentResolver cr = mContext.getContentResolver();
		
		ContentValues values = new ContentValues();
		
		try {
			
			updateInternalActionItems = params[0];
			updateInternalActionItems.setUpdatedAt(DateUtils.now());
			updateInternalActionItems.populateContentValues(values);
			// The action id column is removed from the values but is still used in the selection
			// below, so the key column itself is never rewritten.
			values.remove("internalaction_actionId");
			
			final Uri UPDATE_ALL_AUDIT_ITEMS_URI =	NMKContentProvider.ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI;
					
			// The selection argument comes from getmActionId(); every row with that action id is
			// updated.
			cr.update(UPDATE_ALL_AUDIT_ITEMS_URI, values, "internalaction_actionId = ?", new String[] {String.valueOf(updateInternalActionItems.getmActionId())});			

			// The sync queue receives the action id here, not a local row id, so it matches the
			// key used in the update.
			if (updateInternalActionItems.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
				SyncHelpers.enqueueInternalActionSync(mContext, updateInternalActionItems.getmActionId());
			}
			
		}
		catch(Exception e) {
			updateInternalActionItems = null;
			e.printStackTrace();
		}

		return updateInternalActionItems;
	}

}
