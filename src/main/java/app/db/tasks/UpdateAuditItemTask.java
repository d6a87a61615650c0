/*
 * Saves one edited audit item to its local row on a worker thread with a fresh updatedAt, enqueues
 * an audit-item sync when it is queued for sync, and notifies both the audit item and facility
 * audit item views. It returns the same RemoteAuditItem on success and null on any failure inside
 * the try.
 */
package app.db.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import app.sync.SyncHelpers;
import app.util.DateUtils;

public class UpdateAuditItemTask extends AsyncTask
{

    @Override
    public Object doInBackground(Object[] os)
    {
        // Arguments must be RemoteAuditItem; a mismatch throws ArrayStoreException before the try
        // and is not turned into null.
        RemoteAuditItem[] params = java.util.Arrays.copyOf(os, os.length, RemoteAuditItem[].class);
        // --- grab application reference ---//
        Context context = NMKApplication.getInstance();
        // --- grab resolver ---//
        ContentResolver contentResolver = context.getContentResolver();
        // --- content values ---//
        ContentValues cv = new ContentValues();
        // --- create on-the-fly ---//
        RemoteAuditItem remoteAuditItem = null;

        // auditItem_checklistItemId is removed from cv, so the update never rewrites that column;
        // the row is found by the local id, and sync is requested only for QUEUED_TO_SYNC.
        try
        {

            // --- grab first ---//
            remoteAuditItem = params[0];

            // --- update updatedAt ---//
            remoteAuditItem.setUpdatedAt(DateUtils.now());

            // --- populate content values ---//
            remoteAuditItem.populateContentValues(cv);

            // --- remove non required ---//
            cv.remove("auditItem_checklistItemId");

            // --- update ---//
            contentResolver.update(ProviderUris.AUDIT_ITEMS_URI, cv, "auditItem__id = ?",
                    new String[]{String.valueOf(remoteAuditItem.getId())});

            // --- enqueue sync if queued ---//
            if (remoteAuditItem.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC)
            {
                // --- update the audit item on the server ---//
                SyncHelpers.enqueueAuditItemSync(context, remoteAuditItem.getId());
            }

            // --- notify on data updates ---//
            contentResolver.notifyChange(ProviderUris.AUDIT_ITEMS_URI, null);
            // The facility audit item view is notified too, so screens observing it reload after
            // an item edit.
            contentResolver.notifyChange(ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
        }
        catch (Exception ex)
        {
            // A throw after the update leaves the row changed while null is returned.
            ex.printStackTrace();
            // --- failed ---//
            remoteAuditItem = null;
        }

        // --- done ---//
        return remoteAuditItem;
    }

}
