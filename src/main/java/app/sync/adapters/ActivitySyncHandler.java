/*
 * Reconciles remote activity records with the local activity table. needsSync decides for each
 * record whether the remote copy replaces the local row by comparing update timestamps.
 * applyChanges then writes the three change lists. New records go straight into the database
 * through an InsertHelper inside one transaction. Updates and deletes are queued as content
 * provider operations and sent afterwards in one batch, so the insert transaction is committed
 * before the batch runs and is not undone if the batch fails.
 */
package app.sync.adapters;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteActivity;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import app.logging.LogManager;
import app.support.AppUtils;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivitySyncHandler extends SyncHandler {
    public ActivitySyncHandler(Context context) {
        super(context);
    }

    /**
     * Returns true when either side lacks an update timestamp, otherwise only when the remote
     * timestamp is strictly later. For example, remote and local both at 1000 ms give false, while
     * remote at 1001 ms gives true. The cursor must be positioned on a row whose projection
     * includes activity_updatedAt.
     */
    @Override
    public boolean needsSync(RemoteObject remote, Cursor local) {
        RemoteActivity remoteActivity = (RemoteActivity) remote;

        boolean isUpdatedAtNull = local.isNull(local.getColumnIndex("activity_updatedAt"));
        boolean isRemoteUpdatedAtNull = (remoteActivity.getUpdatedAt() == null);
        // Without both timestamps there is nothing to compare, so the record is treated as
        // changed.
        if (isUpdatedAtNull || isRemoteUpdatedAtNull) return true;

        Calendar remoteUpdatedAt = DateUtils.toCalendar(remoteActivity.getUpdatedAt());
        Calendar localUpdatedAt = AppUtils.getCalendarColumn(local,
                "activity_updatedAt");

        return (remoteUpdatedAt.getTimeInMillis() > localUpdatedAt.getTimeInMillis());
    }
    /**
     * inserts and updates hold RemoteActivity objects, and deletes holds Long local row ids. The
     * raw lists are cast without checks, so a wrong element type fails with ClassCastException.
     * toContentValues, used for the update values, comes from the SyncHandler hierarchy.
     */
    @Override
    public void applyChanges(Context context, List inserts, List updates, List deletes) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        if (inserts.size() > 0) {
            for (int i = 0; i < inserts.size(); i++) {
                LogManager.logAction("Create Activity synchro with id " + ((RemoteActivity) inserts.get(i)).getActivityId(), "Create Synchronisation", ActivitySyncHandler.class.getCanonicalName());
            }
            // The finally block calls endTransaction, so beginTransactionList must leave a
            // transaction open on db. The list it returns collects the new row ids.
            SQLiteDatabase db = AppUtils.openWritableDatabase();
            DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "activity");
            List<Long> ids = AppUtils.beginTransactionList(db);
            try {
                for (int i = 0; i < inserts.size(); i++) {
                    // Bindings are reset for each row, so a field that is null on this record
                    // leaves its column unbound instead of reusing the previous record's value.
                    ih.prepareForInsert();
                    RemoteActivity remoteActivity = (RemoteActivity) inserts.get(i);
                    if (remoteActivity.getCreatedAt() != null) {
                        ih.bind(ih.getColumnIndex("activity_createdAt"), remoteActivity.getCreatedAt());
                    }
                    if (remoteActivity.getUpdatedAt() != null) {
                        ih.bind(ih.getColumnIndex("activity_updatedAt"), remoteActivity.getUpdatedAt());
                    }
                    if (remoteActivity.getSyncStatus() != null) {
                        // The sync status is stored as its enum ordinal, so the stored numbers
                        // depend on the declaration order of the enum constants.
                        ih.bind(ih.getColumnIndex("activity_syncStatus"), remoteActivity.getSyncStatus().ordinal());
                    }
                    if (remoteActivity.getIsDeleted() != null) {
                        ih.bind(ih.getColumnIndex("activity_isDeleted"), remoteActivity.getIsDeleted().booleanValue());
                    }
                    if (remoteActivity.getName() != null) {
                        ih.bind(ih.getColumnIndex("activity_name"), remoteActivity.getName());
                    }
                    if (remoteActivity.getTitle_or_legislation_info_title() != null) {
                        ih.bind(ih.getColumnIndex("activity_titleOrLegislationInfoTitle"), remoteActivity.getTitle_or_legislation_info_title());
                    }
                    if (remoteActivity.getSub_activity() != null) {
                        ih.bind(ih.getColumnIndex("activity_subActivity"), remoteActivity.getSub_activity());
                    }
                    if (remoteActivity.getNotes() != null) {
                        ih.bind(ih.getColumnIndex("activity_notes"), remoteActivity.getNotes());
                    }
                    if (remoteActivity.getLegislation_info_id() != null) {
                        ih.bind(ih.getColumnIndex("activity_legislationInfoID"), remoteActivity.getLegislation_info_id().longValue());
                    }
                    if (remoteActivity.getLegislation_id() != null) {
                        ih.bind(ih.getColumnIndex("activity_legislationID"), remoteActivity.getLegislation_id().longValue());
                    }
                    if (remoteActivity.getRegister_id() != null) {
                        ih.bind(ih.getColumnIndex("activity_registerId"), remoteActivity.getRegister_id().longValue());
                    }
                    if (remoteActivity.getActivityId() != null) {
                        ih.bind(ih.getColumnIndex("activity_activityID"), remoteActivity.getActivityId().longValue());
                    }
                    // InsertHelper.execute returns the new row id, or -1 when the insert fails.
                    long val = ih.execute();
                    ids.add(val);
                }
                // Reached only when every row was executed without throwing; otherwise
                // endTransaction rolls back all inserts of this call.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                ih.close();
            }

        }
        for (RemoteActivity remoteActivity : (List<RemoteActivity>) updates) {
            LogManager.logAction("Update Activity item synchro " + remoteActivity.getActivityId(), "Update Synchronisation", ActivitySyncHandler.class.getCanonicalName());
            // The selection for the existing local row is built from the remote record's
            // identifiers, so an update touches whichever rows those identifiers select, possibly
            // none.
            SyncIdentifiers.Selection sel =
                    SyncIdentifiers.fromIdentifiers(remoteActivity.getIdentifiers());
            batch.add(ContentProviderOperation.newUpdate(
                    ProviderUris.ACTIVITY_URI)
                    .withSelection(sel.getSelection(), sel.getSelectionArgs())
                    .withValues(toContentValues(remoteActivity))
                    .build());
        }
        // Deletes match the local primary key column activity__id, so these ids are local row ids,
        // not remote activity ids.
        for (Long activityDateId : (List<Long>) deletes) {
            LogManager.logAction("Detete Activity item synchro " + activityDateId, "Delete Synchronisation", ActivitySyncHandler.class.getCanonicalName());
            batch.add(ContentProviderOperation.newDelete(ProviderUris.ACTIVITY_URI)
                    .withSelection("activity__id =?", new String[]{String.valueOf(activityDateId)})
                    .build());
        }
        try {
            // Inserted rows bypass the content provider, so the inserts check is needed to send
            // the change notification even when the batch is empty.
            if (inserts.size() > 0 || batch.size() > 0) {
                // The authority string must match the registered provider. The batch is applied in
                // list order, with updates before deletes.
                context.getContentResolver()
                        .applyBatch("com.belmenix.audit.providers.NMKContentProvider", batch);
                context.getContentResolver().notifyChange(ProviderUris.ACTIVITY_URI, null, false);

            }
        } catch (Exception e) {
            // Checked exceptions from applyBatch, such as RemoteException or
            // OperationApplicationException, are rethrown unchecked, and rows inserted earlier
            // stay committed.
            throw new RuntimeException(e);

        }
    }
}
