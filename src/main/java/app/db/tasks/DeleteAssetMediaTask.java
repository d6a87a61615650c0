/*
 * Deletes one asset media row by its local id in the background and reports success as a Boolean.
 * The row is removed with a direct delete on the asset media table URI, and then observers of that
 * URI are notified. Any exception yields false.
 */
package app.db.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;

public class DeleteAssetMediaTask extends AsyncTask<Long, Void, Boolean> {

	@Override
	public Boolean doInBackground(Long... params) {

		boolean isSuccess = false;

		try {
			final Long assetMediaId = params[0];
			
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			
		    final Context mContext = NMKApplication.getAppContext();
			ContentResolver cr = mContext.getContentResolver();		
			
		    final Uri ASSET_MEDIA_URI = NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI;
		    
				
			// The id is bound as a selection argument. Success is reported even if no row matched,
			// because the count of deleted rows is not checked.
			cr.delete(ASSET_MEDIA_URI, "assetmedia__id=?", new String[]{""+assetMediaId});
			cr.applyBatch("com.belmenix.audit.providers.NMKContentProvider", ops);

			cr.notifyChange(ASSET_MEDIA_URI, null);
					
			isSuccess = true;
	
		}
		catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;
	}

}
