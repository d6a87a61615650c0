/*
 * Inserts one new facility locally in the background, sets its creation time and assigned row id,
 * and queues it for sync. On success it notifies the facility list and the facility audit, audit
 * item and audit user URIs, so screens that show data grouped under facilities refresh too. If the
 * insert returns no id or any exception occurs, null is returned and nothing is queued.
 */
package app.db.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.providers.NMKContentProvider;

import app.sync.SyncHelpers;
import app.sync.adapters.FacilitySync;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateFacilityTask extends AsyncTask<RemoteFacility, Void, RemoteFacility> {

	@Override
	public RemoteFacility doInBackground(RemoteFacility... params) {

	   	RemoteFacility localFacility = null;
		
	   	Context mContext = NMKApplication.getAppContext();
		
		ContentResolver cr = mContext.getContentResolver();		

		try {
					
			// Only the first facility passed in is created; it is updated in place and returned to
			// the caller.
			localFacility = params[0];
			localFacility.setCreatedAt(DateUtils.now());
			
			List <RemoteFacility> facilities = new ArrayList<RemoteFacility>();
			facilities.add(localFacility);
			
			List<Long> insertedIds = FacilitySync.insertFacilities(facilities);
			
			// Index 0 is the id of the single facility inserted, and it is set before the sync
			// call uses getId().
			if (insertedIds != null && insertedIds.size() > 0) {
				
				localFacility.setId(insertedIds.get(0));
				
				SyncHelpers.enqueueFacilitySync(mContext, localFacility.getId());
				
				cr.notifyChange(NMKContentProvider.ProviderUris.FACILITIES_URI, null);
				cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null);
				cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
				cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null);
				
			}
			else {
				localFacility = null;
			}
						
		} 
		catch(Exception e) {
			localFacility = null;
			e.printStackTrace();
		}
		
		return localFacility;
	}

}
