/*
 * Deletes one audit by its local id through the content provider. It then notifies the audits URI
 * and the three facility audit URIs, so views built on any of them reload. It returns true if
 * nothing threw and false otherwise. This code issues no delete for the audit's items or media.
 */
package com.belmenix.audit.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;

/**
 * Async task used to delete audits from the local database
 */
public class DeleteAuditTask extends AsyncTask<Long, Void, Boolean> {

    public DeleteAuditTask() {
    }

    @Override
    protected Boolean doInBackground(Long... longs) {
        try {
            // Only the first id is read. It is passed as a separate argument matched against the
            // audit's local primary key.
            Long auditId = longs[0];
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ContentResolver resolver = NMKApplication.getContext().getContentResolver();

            resolver.delete(NMKContentProvider.ProviderUris.AUDITS_URI,
                    "audit__id=?",
                    new String[]{"" + auditId});

            // apply the batch of operations
            resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);

            // notify the audit changes counters
            resolver.notifyChange(NMKContentProvider.ProviderUris.AUDITS_URI, null);
            resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null);
            resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
            resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null);

            // True means only that nothing threw. An audit id that matched no row still returns
            // true.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
