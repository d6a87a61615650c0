/*
 * Creates one asset row locally for the facility given to the constructor, on a background thread,
 * then queues it for sync. The facility is attached to the asset before the insert. The insert
 * handler returns the new row ids, and the first one becomes the asset's id. That id is handed to
 * the sync queue, and then the assets URI is notified. Returns null when nothing was inserted or
 * any exception is thrown.
 */
package app.db.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.providers.NMKContentProvider;

import app.sync.SyncHelpers;
import app.sync.adapters.AssetSyncHandler;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateAssetTask extends AsyncTask<RemoteAsset, Void, RemoteAsset> {

	/**
	 * Facility that every asset created by this task is tied to; it is set once in the
	 * constructor.
	 */
	private final RemoteFacility mFacility;

	public CreateAssetTask(RemoteFacility facility) {
        mFacility = facility;
	}
	
	@Override
	public RemoteAsset doInBackground(RemoteAsset... params) {

		RemoteAsset localAsset = null;
		Context mContext = NMKApplication.getAppContext();
		ContentResolver cr = mContext.getContentResolver();		
		
		try {
					

			// Only the first argument is used, so any further assets passed to execute are
			// ignored; the asset is changed in place and returned.
			localAsset = params[0];
			localAsset.setmFacility(mFacility);
			localAsset.setmLocalFaclity(mFacility.getId());
			localAsset.setCreatedAt(DateUtils.now());
			
			//Need to insert the asset
			List <RemoteAsset> assets = new ArrayList<RemoteAsset>();
			
			assets.add(localAsset);
					
			// The handler takes a list, so the single asset is wrapped in one; index 0 of the
			// returned ids is therefore this asset's new row id.
			List<Long> insertedIds = AssetSyncHandler.insertAssets(assets);
			
			if (insertedIds != null && insertedIds.size() > 0) {
				
				localAsset.setId(insertedIds.get(0));
				localAsset.setmLocalFaclity(mFacility.getId());
				
				// Sync is queued only after the id has been set, because the local row id is what
				// the sync queue receives.
				SyncHelpers.enqueueAssetSync(mContext, localAsset.getId());
				
				cr.notifyChange(NMKContentProvider.ProviderUris.ASSETS_URI, null);
				
			}
			else {
				localAsset = null;
			}
						
		} 
		catch(Exception e) {
			localAsset = null;
			e.printStackTrace();
		}
		
		return localAsset;
	}

}
