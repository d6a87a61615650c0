/*
 * Deletes a list of audit items by local id in a single content provider batch, in the background.
 * One delete operation is built per id and all of them are applied together. A single change
 * notification on the audit items URI follows. Returns false if the batch throws.
 */
package app.db.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

public class DeleteAuditItemsTask extends AsyncTask<List<Long>, Void, Boolean> {

	@Override
	public Boolean doInBackground(List<Long>... params) {

		boolean isSuccess = false;

		try {
			
			// Only the first list is used. A null list throws inside the try and gives false,
			// while an empty list applies an empty batch and still returns true.
			final List<Long> auditItemsId = params[0];
			
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			
		    final Context mContext = NMKApplication.getAppContext();
			ContentResolver cr = mContext.getContentResolver();		
			
		    for (Long currentAuditItemId : auditItemsId) {
		    			    
		        // Each id becomes its own delete operation with the id bound as a selection
		        // argument, so the batch holds one operation per list entry.
		        ops.add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI)
		                .withSelection("auditItem__id = ?", new String[]{ String.valueOf(currentAuditItemId)})
		                .build()); 
		    }
		
			cr.applyBatch("com.belmenix.audit.providers.NMKContentProvider", ops);

			cr.notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null);
					
			isSuccess = true;
	
		}
		catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;
	}

}
