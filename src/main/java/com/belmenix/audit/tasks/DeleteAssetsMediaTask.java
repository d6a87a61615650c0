/*
 * Deletes one asset media row by its local id through the content provider and notifies the asset
 * media URI. The result is true when nothing threw and false otherwise, after the stack trace is
 * printed.
 */
package com.belmenix.audit.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;

/**
 * Async task used to delete asset media from the local database
 */
public class DeleteAssetsMediaTask extends AsyncTask<Long, Void, Boolean> {

    public DeleteAssetsMediaTask() {
    }

    @Override
    protected Boolean doInBackground(Long... longs) {
        try {
            // Only the first id is read, so one call removes at most the row with that id.
            Long assetMediaIds = longs[0];
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            ContentResolver resolver = NMKApplication.getContext().getContentResolver();

            // The id is passed as a separate selection argument and matched against the asset
            // media primary key.
            resolver.delete(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI,
                    "assetmedia__id=?",
                    new String[]{"" + assetMediaIds});

            // apply the batch of operations
            resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);

            // notify
            resolver.notifyChange(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI, null);

            // True means only that nothing threw. The row count returned by the delete is not
            // checked, so an id that matched nothing still gives true.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
