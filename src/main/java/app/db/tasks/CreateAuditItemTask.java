/*
 * Inserts a single audit item locally in the background, stamps its creation time and queues it
 * for sync. The first id returned by the insert handler becomes the item's id. On success both the
 * audit item and facility audit item URIs are notified, so observers of either list refresh. Null
 * is returned if no id comes back or any step throws.
 */
package app.db.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.providers.NMKContentProvider;

import app.sync.SyncHelpers;
import app.sync.adapters.AuditItemSyncHandler;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateAuditItemTask extends AsyncTask<RemoteAuditItem, Void, RemoteAuditItem> {

	@Override
	public RemoteAuditItem doInBackground(RemoteAuditItem... params) {

		RemoteAuditItem localAuditItem = null;
		Context mContext = NMKApplication.getAppContext();
		ContentResolver cr = mContext.getContentResolver();		

		try {
					

			// Only params[0] is read; the item is changed in place and returned, so the caller's
			// object receives the new id.
			localAuditItem = params[0];
			localAuditItem.setCreatedAt(DateUtils.now());

			List <RemoteAuditItem> auditItems = new ArrayList<RemoteAuditItem>();
			
			auditItems.add(localAuditItem);
			
			List<Long> insertedIds = AuditItemSyncHandler.insertAuditItems(auditItems);
			
			// A null or empty id list means the insert produced no row; the result is then null
			// and no sync or notification happens.
			if (insertedIds != null && insertedIds.size() > 0) {
								
				localAuditItem.setId(insertedIds.get(0));
				SyncHelpers.enqueueAuditItemSync(mContext, localAuditItem.getId());
				cr.notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null);
				cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
				
			}
			else {
				localAuditItem = null;
			}
						
		}
		catch (Exception e) {
			localAuditItem = null;
			e.printStackTrace();
		}

		
		return localAuditItem;
	}

}
