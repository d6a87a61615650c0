/*
 * Deletes one corrective-action media row by id on a worker thread through the content resolver,
 * then notifies observers of the media table, returning true on success and false if anything
 * throws.
 */
package app.db.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import java.util.ArrayList;

public class DeleteCorrectiveActionMediaTask extends AsyncTask
{
    @Override
    public Object doInBackground(Object[] os)
    {
        // Arguments must be Long values; this copy runs outside the try, so a wrong type escapes
        // as ArrayStoreException rather than a false result.
        Long[] params = java.util.Arrays.copyOf(os, os.length, Long[].class);
        try
        {
            // --- grab first arg ---//
            Long id = params[0];
            // --- create operations array ---//
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // --- grab content resolver ----//
            ContentResolver resolver = NMKApplication.getInstance().getContentResolver();

            // --- delete data ----//
            resolver.delete(
                        ProviderUris.CA_MEDIA_TABLE_URI
                        , "camedia__id=?"
                        , new String[]{ id+"" } );

            // --- apply ops ---//
            resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", ops);
            // The count of deleted rows is not checked, so an id that matches nothing still
            // returns true; a null id becomes the text "null" in the selection.
            resolver.notifyChange(ProviderUris.CA_MEDIA_TABLE_URI, null);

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
