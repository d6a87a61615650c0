/*
 * Deletes a set of corrective-action rows on a worker thread by queuing one delete per id into a
 * single content-provider batch, then notifies observers of the corrective-action table. The first
 * argument must be a List of Long ids; the result is true on success and false if anything inside
 * the try throws.
 */
package app.db.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import java.util.ArrayList;
import java.util.List;

public class DeleteCorrectiveActionsTask extends AsyncTask
{

    @Override
    public Object doInBackground(Object[] os)
    {
        // A non-List argument makes this copy throw ArrayStoreException before the try, so the
        // caller gets the exception, not false.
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
                // Each id is passed as a bound selection argument rather than written into the SQL
                // text; String.valueOf turns a null id into "null".
                String selectionClause = "corrective_action__id = ?";
                String [] selectionArgs = {String.valueOf(id)};

                // --- add delete operation ---//
                ops.add(ContentProviderOperation.newDelete(ProviderUris.CORRECTIVE_ACTION_URI)
                        .withSelection(selectionClause, selectionArgs)
                        .build());
            }

            // --- apply ops ---//
            resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", ops);
            // The two-argument notifyChange leaves syncToNetwork at its default of true, unlike
            // the audit and facility delete tasks that pass false.
            resolver.notifyChange(ProviderUris.CORRECTIVE_ACTION_URI, null);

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
