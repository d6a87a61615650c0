/*
 * Reconciles remote audit items with the local auditItem table. needsSync compares update
 * timestamps. applyChanges logs each insert, writes new items directly through insertAuditItems in
 * their own transaction, and afterwards sends updates and deletes as one content provider batch.
 * insertAuditItems also flattens two list fields into comma-separated text: the asset id list goes
 * into one column, and the status pairs go into parallel text and colour columns. Observers of the
 * audit items URI and the facility audit items URI are notified after the batch.
 */
package app.sync.adapters;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import app.logging.LogManager;
import app.support.AppUtils;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sync handler for audit items
 */
public class AuditItemSyncHandler extends SyncHandler {

    public AuditItemSyncHandler(Context context) {
        super(context);
    }

    /**
     * Returns true when either update timestamp is missing, otherwise only when the remote one is
     * strictly later. For example, remote 5000 ms against local 5000 ms returns false. The cursor
     * must be on a row that includes auditItem_updatedAt.
     */
    @Override
    public boolean needsSync(RemoteObject remote, Cursor local) {
        RemoteAuditItem remoteAuditItem = (RemoteAuditItem) remote;

        boolean isUpdatedAtNull = local.
                isNull(local.getColumnIndex("auditItem_updatedAt"));
        boolean isRemoteUpdatedAtNull = (remoteAuditItem.getUpdatedAt() == null);
        // With a timestamp missing there is nothing to compare, so the item is treated as changed.
        if (isUpdatedAtNull || isRemoteUpdatedAtNull) return true;

        Calendar remoteUpdatedAt = DateUtils.toCalendar(remoteAuditItem.getUpdatedAt());
        Calendar localUpdatedAt = AppUtils.getCalendarColumn(local,
                "auditItem_updatedAt");

        return (remoteUpdatedAt.getTimeInMillis() > localUpdatedAt.getTimeInMillis());
    }

    /**
     * Insert list of audit items to the local database and return their row ids,
     * or null when the list is null.
     */
    public static List<Long> insertAuditItems(List<RemoteAuditItem> remoteAuditItems) {
        // A null list returns before the database is opened, so no transaction is started.
        if (remoteAuditItems == null) {
            return null;
        }
        List<Long> localIds = null;

        // The finally block ends the transaction, so beginTransactionList must leave one open on
        // db. Its returned list collects the new row ids in input order.
        SQLiteDatabase db = AppUtils.openWritableDatabase();
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "auditItem");
        localIds = AppUtils.beginTransactionList(db);
        try {
            for (int i = 0; i < remoteAuditItems.size(); i++) {

                // Bindings are reset for each item, so any null field leaves its column unbound
                // instead of keeping the previous item's value.
                ih.prepareForInsert();

                RemoteAuditItem remoteAuditItem = remoteAuditItems.get(i);

                if (remoteAuditItem.getmListOfCheckRemietAsset() != null) {
                    List<Integer> list = remoteAuditItem
                            .getmListOfCheckRemietAsset();

                    // Joins the asset ids with commas and no spaces: [3, 7, 9] becomes "3,7,9" and
                    // a single id gives "3". An empty list binds an empty string rather than
                    // leaving the column unbound. The count check places a separator after every
                    // element but the last.
                    int count = 0;
                    StringBuilder sb = new StringBuilder();
                    for (Integer i1 : list) {
                        sb.append(i1);
                        count++;
                        if (count < list.size()) {
                            sb.append(",");
                        }
                    }
                    ih.bind(ih.getColumnIndex("auditItem_assets"),
                            sb.toString());
                }

                if (remoteAuditItem.getAuth() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_auth"),
                            remoteAuditItem.getAuth().toInt());
                }
                if (remoteAuditItem.getCreatedAt() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_createdAt"),
                            remoteAuditItem.getCreatedAt());
                }
                if (remoteAuditItem.getUpdatedAt() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_updatedAt"),
                            remoteAuditItem.getUpdatedAt());
                }
                // syncStatus goes in as its enum ordinal, so stored values depend on the enum's
                // declaration order.
                if (remoteAuditItem.getSyncStatus() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_syncStatus"),
                            remoteAuditItem.getSyncStatus().ordinal());
                }
                if (remoteAuditItem.getIsDeleted() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_isDeleted"),
                            remoteAuditItem.getIsDeleted().booleanValue());
                }
                if (remoteAuditItem.getLocalAuditId() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_localAuditId"),
                            remoteAuditItem.getLocalAuditId().longValue());
                }
                // The remote audit item id is stored in the auditItem_checklistItemId column.
                if (remoteAuditItem.getAuditItemId() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_checklistItemId"),
                            remoteAuditItem.getAuditItemId().longValue());
                }
                if (remoteAuditItem.getName() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_name"),
                            remoteAuditItem.getName());
                }
                if (remoteAuditItem.getStatus() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_status"),
                            remoteAuditItem.getStatus());
                }
                // statusValue, weight and position are all bound as int through intValue.
                if (remoteAuditItem.getStatusValue() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_statusValue"),
                            remoteAuditItem.getStatusValue().intValue());
                }
                if (remoteAuditItem.getNotes() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_notes"),
                            remoteAuditItem.getNotes());
                }
                if (remoteAuditItem.getRequirement() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_requirement"),
                            remoteAuditItem.getRequirement());
                }
                if (remoteAuditItem.getWeight() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_weight"),
                            remoteAuditItem.getWeight().intValue());
                }
                if (remoteAuditItem.getGrouping() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_grouping"),
                            remoteAuditItem.getGrouping());
                }
                if (remoteAuditItem.getPosition() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_position"),
                            remoteAuditItem.getPosition().intValue());
                }
                if (remoteAuditItem.getDetails() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_details"),
                            remoteAuditItem.getDetails());
                }
                if (remoteAuditItem.getDetailsWithLinks() != null) {
                    ih.bind(
                            ih.getColumnIndex("auditItem_detailsWithLinks"),
                            remoteAuditItem.getDetailsWithLinks());
                }
                if (remoteAuditItem.getAdditionalInfo() != null) {
                    ih.bind(
                            ih.getColumnIndex("auditItem_additionalInfo"),
                            remoteAuditItem.getAdditionalInfo());
                }
                if (remoteAuditItem.getFilesUpdatedAt() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_filesUpdatedAt"),
                            remoteAuditItem.getFilesUpdatedAt());
                }
                if (remoteAuditItem.getUrl() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_url"),
                            remoteAuditItem.getUrl());
                }

                if (remoteAuditItem.getmJumpCode() != null) {
                    ih.bind(ih.getColumnIndex("auditItem_jumpcode"),
                            remoteAuditItem.getmJumpCode());
                }
                if (remoteAuditItem.getmJumpIndicator() != null) {
                    ih.bind(
                            ih.getColumnIndex("auditItem_jumpindicator"),
                            remoteAuditItem.getmJumpIndicator());
                }
                if (remoteAuditItem.getmQuestionCode() != null) {
                    ih.bind(
                            ih.getColumnIndex("auditItem_questioncode"),
                            remoteAuditItem.getmQuestionCode());
                }
                // The server-sent status colour goes to auditItem_statuscolorserver, separate from
                // the joined per-status colours built below.
                if (remoteAuditItem.getmStatusColor() != null) {
                    ih.bind(
                            ih.getColumnIndex("auditItem_statuscolorserver"),
                            remoteAuditItem.getmStatusColor());
                }
                // Each entry is a title and colour pair and must have at least two elements, or
                // get(1) throws and the whole transaction rolls back. For
                // [["Pass","green"],["Fail","red"]], statustext becomes "Pass,Fail" and
                // statuscolor becomes "green,red", so positions stay aligned between the two
                // columns. An empty statuses list binds neither column.
                if (remoteAuditItem.getItemStatuses() != null) {
                    StringBuffer statusColor = new StringBuffer();
                    StringBuffer statusText = new StringBuffer();
                    for (int j = 0; j < remoteAuditItem.getItemStatuses().size(); j++) {
                        List<String> status = remoteAuditItem.getItemStatuses().get(j);
                        String title = status.get(0);
                        String color = status.get(1);

                        // A separator is added only once the buffer already holds text, so the
                        // first entry gets no leading comma.
                        if (!statusText.toString().equals("")) {
                            statusText.append(",");
                        }
                        statusText.append(title);
                        if (!statusColor.toString().equals("")) {
                            statusColor.append(",");
                        }
                        statusColor.append(color);

                        // Both columns are rebound on every pass with the text joined so far. Only
                        // the binding from the last pass reaches the insert, and that binding
                        // holds all entries.
                        ih.bind(
                                ih.getColumnIndex("auditItem_statuscolor"),
                                statusColor.toString());
                        ih.bind(
                                ih.getColumnIndex("auditItem_statustext"),
                                statusText.toString());
                    }

                }

                // InsertHelper.execute returns the new row id, or -1 when the insert fails.
                long val = ih.execute();
                localIds.add(val);
            }
            // Reached only if every item was inserted without throwing; otherwise endTransaction
            // rolls back all of them.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            ih.close();
        }

        return localIds;
    }


    /**
     * inserts and updates hold RemoteAuditItem objects, and deletes holds Long local row ids. The
     * raw lists are cast unchecked, so a wrong element type fails with ClassCastException.
     */
    @Override
    public void applyChanges(Context context, List inserts, List updates,
                                List deletes) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        if (inserts.size() > 0) {
            for (int i = 0; i < inserts.size(); i++) {
                LogManager.logAction("Create Audit item synchro with id " + ((RemoteAuditItem) inserts.get(i)).getAuditItemId(), "Create Synchronisation", AuditItemSyncHandler.class.getCanonicalName());
            }
            // Runs in its own transaction, committed before the batch below is applied, so a batch
            // failure does not undo these inserts.
            insertAuditItems(inserts);
        }
        for (RemoteAuditItem remoteAuditItem : (List<RemoteAuditItem>) updates) {
            LogManager.logAction("Update Audit item synchro " + remoteAuditItem.getAuditItemId(), "Update Synchronisation", AuditItemSyncHandler.class.getCanonicalName());
            // The update selection comes from the item's identifiers, so an item whose identifiers
            // match no local row changes nothing.
            SyncIdentifiers.Selection sel =
                    SyncIdentifiers.fromIdentifiers(remoteAuditItem.getIdentifiers());
            batch.add(ContentProviderOperation.newUpdate(
                    ProviderUris.AUDIT_ITEMS_URI)
                    .withSelection(sel.getSelection(), sel.getSelectionArgs())
                    .withValues(toContentValues(remoteAuditItem))
                    .build());
        }
        for (Long auditItemId : (List<Long>) deletes) {
            LogManager.logAction("Detete Audit item synchro " + auditItemId, "Delete Synchronisation", AuditItemSyncHandler.class.getCanonicalName());
            // Deletes match the local primary key auditItem__id, so the ids are local row ids.
            batch.add(ContentProviderOperation.newDelete(ProviderUris.AUDIT_ITEMS_URI)
                    .withSelection("auditItem__id =?", new String[]{String.valueOf(auditItemId)})
                    .build());
        }
        try {
            // Direct inserts bypass the provider, so the inserts check keeps notifications going
            // out even when the batch is empty. The batch runs updates before deletes.
            if (inserts.size() > 0 || batch.size() > 0) {
                context.getContentResolver()
                        .applyBatch("com.belmenix.audit.providers.NMKContentProvider", batch);
                context.getContentResolver().notifyChange(ProviderUris.AUDIT_ITEMS_URI, null, false);
                // The facility audit items URI is notified too, so its observers are told the data
                // changed.
                context.getContentResolver().notifyChange(ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, false);

            }
        } catch (Exception e) {
            // Checked exceptions from applyBatch, such as RemoteException or
            // OperationApplicationException, are rethrown unchecked.
            throw new RuntimeException(e);

        }
    }
}
