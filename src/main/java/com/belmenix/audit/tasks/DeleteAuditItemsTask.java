/*
 * Deletes a list of audit items by local id in one content provider batch, then notifies the audit
 * items URI once. It returns true when the batch applied without an exception and false otherwise,
 * after printing the stack trace.
 */
package com.belmenix.audit.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task used to delete audit items from the local database
 */
public class DeleteAuditItemsTask extends AsyncTask<List<Long>, Void, Boolean> {

    public DeleteAuditItemsTask() {
    }

    @Override
    protected Boolean doInBackground(List<Long>... lists) {
        try {
            // Only the first list is used. An empty list builds an empty batch, which is still
            // applied and notified. A null list throws and returns false.
            List<Long> toDeleteList = lists[0];
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ContentResolver resolver = NMKApplication.getContext().getContentResolver();

            for (Long localId : toDeleteList) {
                // One delete per id, matched on the local primary key column. A duplicate id adds
                // an operation that matches nothing once the first has removed the row.
                operations.add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI)
                        .withSelection("auditItem__id = ?", new String[]{String.valueOf(localId)})
                        .build());
            }

            // apply the batch of operations
            resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);

            // notify
            resolver.notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null);

            // True means the whole batch ran without an exception. The per-operation results are
            // not checked.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
