/*
 * Deletes a set of facility rows on a worker thread as one batch of per-id delete operations, then
 * notifies observers of the facility list and of the facility audit, audit item and audit user
 * views. It takes a List of Long ids as its first argument and returns true on success, false when
 * any step inside the try throws.
 */
package app.db.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import java.util.ArrayList;
import java.util.List;

public class DeleteFacilitiesTask extends AsyncTask
{

    @Override
    public Object doInBackground(Object[] os)
    {
        // Arguments that are not Lists throw ArrayStoreException here, outside the try, so they
        // are not reported as false.
        List[] params = java.util.Arrays.copyOf(os, os.length, List[].class);
        try
        {
            // --- grab first arg ---//
            List<Long> ids = params[0];
            // --- create operations array ---//
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // --- content resolver reference ---//
            ContentResolver resolver = NMKApplication.getInstance().getContentResolver();

            // --- loop ids ---//
            for (Long id : ids)
            {
                // With ids 4 and 9 the batch holds two deletes, one bound to "4" and one to "9";
                // an empty list gives an empty batch and still returns true.
                String selectionClause = "facility__id = ?";
                String [] selectionArgs = {String.valueOf(id)};

                // --- add delete operation ---//
                ops.add(ContentProviderOperation.newDelete(ProviderUris.FACILITIES_URI)
                        .withSelection(selectionClause, selectionArgs)
                        .build());
            }

            // --- apply ops ---//
            resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", ops);
            // All four notifications pass false for syncToNetwork, so dependent screens refresh
            // without requesting a sync-adapter upload.
            resolver.notifyChange(ProviderUris.FACILITIES_URI, null, false);
            resolver.notifyChange(ProviderUris.FACILITY_AUDITS_URI, null, false);
            resolver.notifyChange(ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, false);
            resolver.notifyChange(ProviderUris.FACILITY_AUDIT_USER_URI, null, false);

            // --- done ---//
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // --- done ---//
        return false;
    }

}
