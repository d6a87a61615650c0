/*
 * Applies a server sync batch of audit items to the local database. Newly created items are
 * written straight into the auditItem table in one SQLite transaction. Along the way, list-valued
 * fields are flattened into comma-separated text columns. Updates, matched by each item's
 * identifiers, and deletes, matched by the local auditItem__id column, are collected as
 * content-provider operations and applied in one batch. After that, observers of the audit-item
 * and facility-audit-item URIs are notified. Whether a remote item should replace a local row is
 * decided by comparing updatedAt timestamps.
 */
package com.belmenix.audit.sync.synchronizers;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.NMKApplication;
import app.database.tables.AuditDatabase;
import com.belmenix.audit.logging.LoggingUtils;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.providers.NMKContentProvider;
import app.util.DateUtils;
import com.belmenix.audit.utils.SyncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AuditItemSynchronizer extends BaseSynchronizer<RemoteAuditItem> {

    public AuditItemSynchronizer(Context context) {
        super(context);
    }


    /**
     * Inserts every given audit item as a new row and returns the row IDs in input order. A null
     * list gives null, and an empty list writes nothing. All rows share one transaction, so an
     * exception on any item rolls back every insert from this call. Null fields are not bound.
     */
    public static List<Long> doBulkInsertOptimised(List<RemoteAuditItem> remoteEntities) {
        if(remoteEntities == null) {
            return null;
        }


        SQLiteDatabase db = AuditDatabase.getInstance(NMKApplication.getContext()).getWritableDatabase();

        final DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "auditItem");


        List<Long> processedIds = new ArrayList<Long>();

        db.beginTransaction();

        try{
            for(int i=0;i<remoteEntities.size();i++) {
                // Resets the helper's bindings so values bound for the previous item do not carry
                // over into this row.
                ih.prepareForInsert();
                RemoteAuditItem mrAuditItem = remoteEntities.get(i);


                // Joins the integer list in order, e.g. [3, 7, 12] becomes "3,7,12". An empty list
                // binds an empty string, while a null list leaves the column unbound.
                if(mrAuditItem.getmListOfCheckRemietAsset() != null){
                    StringBuilder sb = new StringBuilder();
                    int cpt = 0;
                    for (Integer assets : mrAuditItem.getmListOfCheckRemietAsset()) {
                        sb.append(String.valueOf(assets));
                        cpt = cpt + 1;
                        // Counts the elements written so far so that a comma goes only between
                        // elements, never after the last one.
                        if (cpt < mrAuditItem.getmListOfCheckRemietAsset().size()) {
                            sb.append(",");
                        }
                    }

                    ih.bind(ih.getColumnIndex("auditItem_assets"), sb.toString());

                }


                if(mrAuditItem.getAuth() != null){
                    ih.bind(ih.getColumnIndex("auditItem_auth"), mrAuditItem.getAuth().toInt());
                }
                if(mrAuditItem.getCreatedAt() != null){
                    ih.bind(ih.getColumnIndex("auditItem_createdAt"), mrAuditItem.getCreatedAt());
                }
                if(mrAuditItem.getUpdatedAt() != null){
                    ih.bind(ih.getColumnIndex("auditItem_updatedAt"), mrAuditItem.getUpdatedAt());
                }
                if(mrAuditItem.getSyncStatus() != null){
                    // Stored as the enum's ordinal, so reordering the enum constants changes the
                    // meaning of rows already stored.
                    ih.bind(ih.getColumnIndex("auditItem_syncStatus"), mrAuditItem.getSyncStatus().ordinal());
                }
                if(mrAuditItem.getIsDeleted() != null){
                    ih.bind(ih.getColumnIndex("auditItem_isDeleted"), mrAuditItem.getIsDeleted().booleanValue());
                }

                if(mrAuditItem.getLocalAuditId() != null){
                    ih.bind(ih.getColumnIndex("auditItem_localAuditId"), mrAuditItem.getLocalAuditId().longValue());
                }
                if(mrAuditItem.getAuditItemId() != null){
                    ih.bind(ih.getColumnIndex("auditItem_checklistItemId"), mrAuditItem.getAuditItemId().longValue());
                }

                if(mrAuditItem.getName() != null){
                    ih.bind(ih.getColumnIndex("auditItem_name"), mrAuditItem.getName());
                }
                if(mrAuditItem.getStatus() != null){
                    ih.bind(ih.getColumnIndex("auditItem_status"), mrAuditItem.getStatus());
                }
                if(mrAuditItem.getStatusValue() != null){
                    ih.bind(ih.getColumnIndex("auditItem_statusValue"), mrAuditItem.getStatusValue().intValue());
                }
                if(mrAuditItem.getNotes() != null){
                    ih.bind(ih.getColumnIndex("auditItem_notes"), mrAuditItem.getNotes());
                }
                if(mrAuditItem.getRequirement() != null){
                    ih.bind(ih.getColumnIndex("auditItem_requirement"), mrAuditItem.getRequirement());
                }
                if(mrAuditItem.getWeight() != null){
                    ih.bind(ih.getColumnIndex("auditItem_weight"), mrAuditItem.getWeight().intValue());
                }
                if(mrAuditItem.getGrouping() != null){
                    ih.bind(ih.getColumnIndex("auditItem_grouping"), mrAuditItem.getGrouping());
                }

                if(mrAuditItem.getPosition() != null){
                    ih.bind(ih.getColumnIndex("auditItem_position"), mrAuditItem.getPosition().intValue());
                }
                if(mrAuditItem.getDetails() != null){
                    ih.bind(ih.getColumnIndex("auditItem_details"), mrAuditItem.getDetails());
                }
                if(mrAuditItem.getDetailsWithLinks() != null){
                    ih.bind(ih.getColumnIndex("auditItem_detailsWithLinks"), mrAuditItem.getDetailsWithLinks());
                }


                if(mrAuditItem.getAdditionalInfo() != null){
                    ih.bind(ih.getColumnIndex("auditItem_additionalInfo"), mrAuditItem.getAdditionalInfo());
                }
                if(mrAuditItem.getFilesUpdatedAt() != null){
                    ih.bind(ih.getColumnIndex("auditItem_filesUpdatedAt"), mrAuditItem.getFilesUpdatedAt());
                }
                if(mrAuditItem.getUrl() != null){
                    ih.bind(ih.getColumnIndex("auditItem_url"), mrAuditItem.getUrl());
                }

                if(mrAuditItem.getmJumpCode() != null){
                    ih.bind(ih.getColumnIndex("auditItem_jumpcode"), mrAuditItem.getmJumpCode());
                }
                if(mrAuditItem.getmJumpIndicator() != null){
                    ih.bind(ih.getColumnIndex("auditItem_jumpindicator"), mrAuditItem.getmJumpIndicator());


                }
                if(mrAuditItem.getmQuestionCode() != null){
                    ih.bind(ih.getColumnIndex("auditItem_questioncode"), mrAuditItem.getmQuestionCode());


                }


                if(mrAuditItem.getmStatusColor() != null){
                    ih.bind(ih.getColumnIndex("auditItem_statuscolorserver"), mrAuditItem.getmStatusColor());


                }


                if(mrAuditItem.getItemStatuses() != null){
                    // Status identifiers and colours are stored as comma-separated lists
                    StringBuffer statusColorBuffer = new StringBuffer();
                    StringBuffer statusTextBuffer = new StringBuffer();

                    // Each entry is read by position, with index 0 as the identifier and index 1
                    // as the colour. An entry with fewer than two elements throws
                    // IndexOutOfBoundsException, which rolls back the whole insert batch.
                    for (int j = 0; j < mrAuditItem.getItemStatuses().size(); j++) {
                        List<String> item = mrAuditItem.getItemStatuses().get(j);
                        String identifier = item.get(0);
                        String colorList = item.get(1);

                        // The comma goes in only once the buffer already holds text. For example,
                        // [["A","red"],["B","green"]] yields statustext "A,B" and statuscolor
                        // "red,green".
                        if (statusTextBuffer.toString().equals("")) {
                            statusTextBuffer.append(identifier);
                        } else {
                            statusTextBuffer.append(",");
                            statusTextBuffer.append(identifier);
                        }
                        if (statusColorBuffer.toString().equals("")) {
                            statusColorBuffer.append(colorList);
                        } else {
                            statusColorBuffer.append(",");
                            statusColorBuffer.append(colorList);
                        }

                        // Both columns are rebound on every pass, and each later binding replaces
                        // the earlier one, so the row gets the text built from all entries. An
                        // empty status list binds neither column.
                        ih.bind(ih.getColumnIndex("auditItem_statuscolor"), statusColorBuffer.toString());

                        ih.bind(ih.getColumnIndex("auditItem_statustext"), statusTextBuffer.toString());
                    }
                }

                // Gives the new row ID, or -1 if the insert failed; either value goes into the
                // result.
                long newId = ih.execute();
                processedIds.add(newId);
            }

            // Without this mark, endTransaction below rolls back every insert from this call.
            db.setTransactionSuccessful();

        }finally{
            db.endTransaction();
            ih.close();
        }

        return processedIds;
    }


    @Override
    protected void performSynchronizationOperations(Context context, List<RemoteAuditItem> remoteCreatedEntities, List<RemoteAuditItem> remoteUpdatedEntities, List<Long> remoteDeletedEntitiesIds) {

        // Holds only updates and deletes; created items are inserted directly just below and never
        // enter this batch.
        ArrayList<ContentProviderOperation> allOperations = new ArrayList<ContentProviderOperation>();

        if(remoteCreatedEntities.size() > 0){
            for (int i = 0; i < remoteCreatedEntities.size(); i++) {
                LoggingUtils.updateLog("Create Audit item synchro with id " + remoteCreatedEntities.get(i).getAuditItemId(), "Create Synchronisation", AuditItemSynchronizer.class.getCanonicalName());
            }
            doBulkInsertOptimised(remoteCreatedEntities);
        }
        for (RemoteAuditItem rEntity : remoteUpdatedEntities) {

            LoggingUtils.updateLog("Update Audit item synchro "+rEntity.getAuditItemId(), "Update Synchronisation", AuditItemSynchronizer.class.getCanonicalName());

            // The selection matches the local row through the item's identifiers, so an update
            // with no matching row changes nothing.
            SyncUtil.Selection changes = SyncUtil.buildSelection(rEntity.getIdentifiers());


            allOperations.add(ContentProviderOperation
                    .newUpdate(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI)
                    .withSelection(changes.getQuery(), changes.getValues())
                    .withValues(getContentValuesForRemoteEntity(rEntity))
                    .build()
            );

        }

        for (Long deletedId : remoteDeletedEntitiesIds) {
            LoggingUtils.updateLog("Detete Audit item synchro " + deletedId, "Delete Synchronisation", AuditItemSynchronizer.class.getCanonicalName());

            // Deletes are keyed on the local auditItem__id column, using the ID exactly as
            // received.
            allOperations.add(ContentProviderOperation
                    .newDelete(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI)
                    .withSelection("auditItem__id =?", new String[]{String.valueOf(deletedId)})
                    .build());
        }

        try {
            // Created entities are counted too, so observers are notified even when only the
            // direct inserts happened and the batch is empty.
            if (remoteCreatedEntities.size() > 0 || allOperations.size() > 0) {

                context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", allOperations);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null, false);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, false);

            }
        } catch (Exception e) {
            // applyBatch declares checked exceptions; wrapping them means any batch failure aborts
            // the sync with an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean isRemoteEntityNewerThanLocal(RemoteAuditItem remoteEntity, Cursor localEntityCursor){

        // A missing updatedAt on either side counts as the remote being newer, so the remote item
        // wins.
        if(localEntityCursor.isNull(localEntityCursor.getColumnIndex("auditItem_updatedAt"))) {
            return true;

        }
        else if(remoteEntity.getUpdatedAt() == null){
            return true;
        }

        else{


            Calendar remoteUpdateAt = DateUtils.toCalendar(remoteEntity.getUpdatedAt());

            Calendar localUpdateAt = DateUtils.toCalendar(localEntityCursor.getString(localEntityCursor.getColumnIndex("auditItem_updatedAt")));


            // Strictly greater: if both timestamps parse to the same millisecond, the result is
            // false and the local row is kept.
            return (remoteUpdateAt.getTimeInMillis() > localUpdateAt.getTimeInMillis());
        }
    }
}
