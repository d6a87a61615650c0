/*
 * Marks a corrective action complete on a background thread. It stamps a new updated time and
 * flags the matching tasks rows as completed with direct SQL. It then writes the action's values
 * back through the content provider by local id, and queues the action for upload when its status
 * is queued-to-sync. Observers of the corrective action URI and both audit item URIs are notified.
 * Any exception is printed and turned into a null result, so callers must treat null as failure.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import app.database.tables.AuditDatabase;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.utils.DateUtil;

/**
 * Async task used to complete a corrective action by updating it in the local database
 * and marking its related tasks as completed
 */
public class CompleteCorrectiveActionTask extends AsyncTask<RemoteCorrectiveAction, Void, RemoteCorrectiveAction> {

    public CompleteCorrectiveActionTask() {
    }

    @Override
    protected RemoteCorrectiveAction doInBackground(RemoteCorrectiveAction... remoteCorrectiveActions) {
        Context context = NMKApplication.getContext();
        AuditDatabase db = AuditDatabase.getInstance(context);
        SQLiteDatabase dbw = db.getWritableDatabase();
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();

        try {
            // Only the first argument is used. An empty call throws here and ends in the null
            // result from the catch.
            RemoteCorrectiveAction remoteItem = remoteCorrectiveActions[0];

            // Update Corrective action item updated at
            remoteItem.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

            // Mark related tasks as completed
            remoteItem.populateContentValues(values);
            // The item id column is removed from the values, so the update below leaves that
            // stored link as it is and overwrites the other populated fields.
            values.remove("corrective_action_correctiveActionItemId");
            // This runs on the raw database rather than through the resolver, so it sends no
            // change notification of its own. It shares no transaction with the update that
            // follows, so a later failure leaves the tasks already marked completed.
            dbw.execSQL("UPDATE tasks SET tasks_completed = 1 WHERE tasks_originalid = " +
                    remoteItem.getmCAItemId());

            // Update Corrective action
            resolver.update(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI,
                    values,
                    "corrective_action__id = ?",
                    new String[]{String.valueOf(remoteItem.getId())});

            // The status is set by the caller and is not changed here. Actions with any other
            // status are saved locally but not queued.
            if (remoteItem.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
                UploadQueue.addCorrectiveAction(context, remoteItem.getId());
            }

            // Notify changes
            resolver.notifyChange(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, null);
            resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
            resolver.notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null);

            // The returned object carries the new updated time set above.
            return remoteItem;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
