/*
 * Deletes one audit by its local id in the background and returns true when no exception is
 * raised. After the delete it notifies the audits URI and the facility audit, audit item and audit
 * user URIs, so lists built on facilities refresh as well.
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

public class DeleteAuditTask extends AsyncTask<Long, Void, Boolean> {

	@Override
	public Boolean doInBackground(Long... params) {

		boolean isSuccess = false;

		try {
			final Long auditId = params[0];
			
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			
		    final Context mContext = NMKApplication.getAppContext();
			ContentResolver cr = mContext.getContentResolver();		
				
			final Uri AUDITS_URI = NMKContentProvider.ProviderUris.AUDITS_URI;
			
			// Only the audit row is targeted here. The delete count is not checked, so an id that
			// matches no row still yields true.
			cr.delete(AUDITS_URI, "audit__id=?", new String[]{""+auditId});
			cr.applyBatch("com.belmenix.audit.providers.NMKContentProvider", ops);

			cr.notifyChange(AUDITS_URI, null);
			cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null);
			cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
			cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null);
			
			
			isSuccess = true;
	
		}
		catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;
	}

}
