/*
 * Saves a list of edited audit items on a worker thread as one batch of update operations, each
 * stamped with a fresh updatedAt and with auditItem_checklistItemId left out of the written
 * columns. Only after the batch is applied are the items with QUEUED_TO_SYNC status enqueued for
 * sync and the audit item views notified. The task returns true on success and false on any
 * failure.
 */
package app.db.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import app.sync.SyncHelpers;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class UpdateAuditItemsTask extends AsyncTask
{

    @Override
    public Object doInBackground(Object[] os)
    {
        // Every argument must be a List; otherwise ArrayStoreException is thrown here, outside
        // both try blocks.
        List[] params = java.util.Arrays.copyOf(os, os.length, List[].class);
        // --- get context ---//
        Context context = NMKApplication.getInstance();
        // --- grab reference to content resolver ---//
        ContentResolver contentResolver = context.getContentResolver();
        // --- content values ---//
        ContentValues cv = new ContentValues();

        // The outer try turns any other failure, such as a null list or a null element, into
        // false; an empty list gives an empty batch and still returns true.
        try
        {
            // --- grab first data ---//
            List<RemoteAuditItem> items = params[0];

            // --- grab references ---//
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // --- build update operations ---//
            for(RemoteAuditItem item : items)
            {
                // DateUtils.now() is called once per item, so each item gets the value from its
                // own call; the same cv is filled for each item and then handed to its update
                // operation.
                item.setUpdatedAt(DateUtils.now());
                // --- populate content values ---//
                item.populateContentValues(cv);
                // --- remove value ---//
                cv.remove("auditItem_checklistItemId");

                // --- populate operations array ---//
                ops.add(ContentProviderOperation.newUpdate(ProviderUris.AUDIT_ITEMS_URI)
                        .withSelection(
                                "auditItem__id = ?",
                                new String[]{String.valueOf(item.getId())})
                        .withValues(cv)
                        .build());
            }

            // --- need rest of this for exception handling ---//
            try
            {
                // --- apply batch update ---//
                contentResolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", ops);

                // --- loop through the audit items ---//
                for(RemoteAuditItem remoteAudit : items)
                {
                    // --- enqueue items queued for sync ---//
                    if(remoteAudit.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC)
                    {
                        // --- enqueue ---//
                        SyncHelpers.enqueueAuditItemSync(context, remoteAudit.getId());
                    }
                }

                // --- notify on data change ---//
                contentResolver.notifyChange(ProviderUris.AUDIT_ITEMS_URI, null);
                // Nothing is enqueued or notified unless applyBatch returned, so a failed batch
                // never starts a sync for these items.
                contentResolver.notifyChange(ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
            }
            // --- handle remote exception ---//
            catch (RemoteException e)
            {
                // --- report ---//
                e.printStackTrace();
                // A RemoteException from applyBatch returns false at once, skipping the sync
                // enqueue and notifications.
                return false;
            }
            // --- handle operation application exception ---//
            catch (OperationApplicationException e)
            {
                // --- report ---//
                e.printStackTrace();
                // An OperationApplicationException from a failing operation in the batch also
                // returns false before anything is enqueued.
                return false;
            }


            // --- done ---//
            return true;
        }
        catch (Exception ex)
        {
            // Any exception not caught by the inner handlers ends up here and falls through to
            // return false.
            ex.printStackTrace();
        }

        // --- done ---//
        return false;
    }

}
