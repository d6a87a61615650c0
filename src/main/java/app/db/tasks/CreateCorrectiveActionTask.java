/*
 * Creates a corrective action locally in the background, queues it for sync and inserts any media
 * attached to it. The action is inserted first because its new row id is written onto each media
 * object as the foreign key before the media insert. The corrective action URI is notified on
 * success. Null is returned when nothing was inserted or any step throws.
 */
package app.db.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.providers.NMKContentProvider;

import app.sync.SyncHelpers;
import app.sync.adapters.CaMediaSync;
import app.sync.adapters.CorrectiveActionSync;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateCorrectiveActionTask extends AsyncTask<RemoteCorrectiveAction, Void, RemoteCorrectiveAction> {

	@Override
	public RemoteCorrectiveAction doInBackground(
			RemoteCorrectiveAction... params) {

		RemoteCorrectiveAction localCA = null;
		Context mContext = NMKApplication.getAppContext();
		ContentResolver cr = mContext.getContentResolver();		
		
		try {
					

			// Only the first argument is used; it is changed in place and returned, so the
			// caller's object receives the new id.
			localCA = params[0];
			
			localCA.setCreatedAt(DateUtils.now());
		
		
			List<RemoteCorrectiveAction> remoteCAs = new ArrayList<RemoteCorrectiveAction>();
			remoteCAs.add(localCA);
		
			List<Long> insertedIds = CorrectiveActionSync.insertCorrectiveActions(remoteCAs);
		
			// Index 0 holds the id of the single action inserted; a null or empty list gives a
			// null result.
			if (insertedIds != null && insertedIds.size() > 0) {
				
				localCA.setId(insertedIds.get(0));
				
				SyncHelpers.enqueueCorrectiveActionSync(mContext, localCA.getId());
				
				// Files are optional; when the list is null, only the action itself is stored.
				if (localCA.getFiles() != null) {
					
					List<RemoteMedia> medias = localCA.getFiles();
					
					for (RemoteMedia remoteMedia: medias) {
						remoteMedia.setmLocalCAFKId(localCA.getId());
					}
					
					// Runs after the loop above has set the foreign keys, so each media row points
					// at the new action.
					CaMediaSync.insertAll(medias);
				}
				
				cr.notifyChange(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, null);
				
			}
			else {
				localCA = null;
			}
						
		}
		catch (Exception e) {
			localCA = null;
			e.printStackTrace();
		}

		
		return localCA;
	}

}
