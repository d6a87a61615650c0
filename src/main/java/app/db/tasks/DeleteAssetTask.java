/*
 * Deletes a single asset by its local id on a background thread and returns whether the steps
 * completed without throwing. After the delete, only the facility audit items URI is notified.
 */
package app.db.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;

public class DeleteAssetTask extends AsyncTask<Long, Void, Boolean> {

	@Override
	public Boolean doInBackground(Long... params) {

		boolean isSuccess = false;

		try {
			final Long assetId = params[0];
			
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			
		    final Context mContext = NMKApplication.getAppContext();
			ContentResolver cr = mContext.getContentResolver();		
				
			// True is returned whether or not a row matched the id; a delete count of zero is not
			// treated as a failure.
			cr.delete(NMKContentProvider.ProviderUris.ASSETS_URI, "assets__id=?", new String[]{""+assetId});
			cr.applyBatch("com.belmenix.audit.providers.NMKContentProvider", ops);

			cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
					
			isSuccess = true;
	
		}
		catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;
	}

}
