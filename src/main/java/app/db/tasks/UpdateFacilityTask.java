/*
 * Writes changes to an existing facility back to the local store in the background, and queues it
 * for sync when its status asks for it. The update time is refreshed before the fields are turned
 * into content values, so the new timestamp is included. The row is matched by local id. The
 * facility URI and the facility-related URIs are then notified. Null is returned on any exception.
 */
package app.db.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.sync.SyncHelpers;
import app.util.DateUtils;

public class UpdateFacilityTask extends AsyncTask<RemoteFacility, Void, RemoteFacility> {

	@Override
	public RemoteFacility doInBackground(RemoteFacility... params) {

		RemoteFacility updateFacility = null;

	   	Context mContext = NMKApplication.getAppContext();
		
		ContentResolver cr = mContext.getContentResolver();		

		ContentValues values = new ContentValues();
		
		try {
			
			updateFacility = params[0];
			updateFacility.setUpdatedAt(DateUtils.now());
			updateFacility.populateContentValues(values);
			// The facility id column is dropped from the values so the update never overwrites it.
			values.remove("facility_facilityId");
	   		   		
			final Uri UPDATE_ALL_FACILITY_URI =	NMKContentProvider.ProviderUris.FACILITIES_URI;
			
			// Matches on the local row id from getId(), not on the removed facility id column; if
			// no row matches, nothing changes and the facility is still returned.
			cr.update(UPDATE_ALL_FACILITY_URI, values, "facility__id = ?", new String[] {String.valueOf(updateFacility.getId())});
			
			// Sync is queued only for QUEUED_TO_SYNC; the local update is kept either way.
			if (updateFacility.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
				SyncHelpers.enqueueFacilitySync(mContext, updateFacility.getId());
			}
			
			cr.notifyChange(UPDATE_ALL_FACILITY_URI, null);
			cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null);
			cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
			cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null);
		} 
		catch(Exception e) {
			updateFacility = null;
			e.printStackTrace();
		}

		return updateFacility;
	}
	
}
