/*
 * Copies server template items into the local templateItem table, keeping local rows in step with
 * the server. New items are written straight to the database by doBulkInsertOptimised in one
 * transaction, which commits before the content provider batch runs. Updates and deletes are
 * queued as provider operations and applied together in that batch. Before an item's delete is
 * queued, its template media is cleared through TemplateMediaTable. isRemoteEntityNewerThanLocal
 * compares updatedAt timestamps to decide whether a remote item should replace the local row.
 */
package com.belmenix.audit.sync.synchronizers;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.NMKApplication;
import app.database.tables.AuditDatabase;
import com.belmenix.audit.database.TemplateMediaTable;
import com.belmenix.audit.logging.LoggingUtils;
import com.belmenix.audit.models.remote.RemoteTemplateItem;
import com.belmenix.audit.providers.NMKContentProvider;
import app.util.DateUtils;
import com.belmenix.audit.utils.SyncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemplateItemSynchronizer
        extends BaseSynchronizer<RemoteTemplateItem> {

    public TemplateItemSynchronizer(final Context context) {
        super(context);
    }


    /**
     * Bulk insert template items to the database and return the list
     * of new IDs of inserted items.
     *
     * @param remoteItems the remote template items
     * @return list of new IDs of inserted items
     */
    public static List<Long> doBulkInsertOptimised(
            final List<RemoteTemplateItem> remoteItems) {

        // A null list returns null, so callers must check for it. An empty list returns an empty
        // list after an empty transaction.
        if (remoteItems == null) {
            return null;
        }

        DatabaseUtils.InsertHelper ih;
        // Uses the application-wide database instance, so this static method needs no synchronizer
        // or caller context.
        final SQLiteDatabase db =
                AuditDatabase.getInstance(
                        NMKApplication.getContext()).getWritableDatabase();

        // use insertHelper for faster insertion
        ih = new DatabaseUtils.InsertHelper(db,
                "templateItem");
        final List<Long> ids =
                new ArrayList<Long>();

        // All items are inserted in one transaction. If any row throws, every row in the call is
        // rolled back.
        db.beginTransaction();
        try {
            for (int i = 0; i < remoteItems.size(); i++) {
                // Clears the previous row's bindings, so any field left unbound for this item is
                // stored as NULL and not carried over from the item before.
                ih.prepareForInsert();

                final RemoteTemplateItem remoteTemplateItem = remoteItems.get(i);

                if (remoteTemplateItem.getCreatedAt() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_createdAt"), remoteTemplateItem.getCreatedAt());
                }
                if (remoteTemplateItem.getUpdatedAt() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_updatedAt"), remoteTemplateItem.getUpdatedAt());
                }
                if (remoteTemplateItem.getSyncStatus() != null) {
                    // The sync status is stored as its enum ordinal, so the enum's declaration
                    // order is part of the stored format.
                    ih.bind(ih.getColumnIndex("templateItem_syncStatus"), remoteTemplateItem.getSyncStatus().ordinal());
                }
                if (remoteTemplateItem.getIsDeleted() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_isDeleted"), remoteTemplateItem.getIsDeleted().booleanValue());
                }
                if (remoteTemplateItem.getLocalTemplateId() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_localTemplateId"), remoteTemplateItem.getLocalTemplateId().longValue());
                }
                if (remoteTemplateItem.getTemplateItemId() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_templateItemId"), remoteTemplateItem.getTemplateItemId().longValue());
                }
                if (remoteTemplateItem.getName() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_name"), remoteTemplateItem.getName());
                }
                if (remoteTemplateItem.getRequirement() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_requirement"), remoteTemplateItem.getRequirement());
                }
                if (remoteTemplateItem.getWeight() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_weight"), remoteTemplateItem.getWeight().intValue());
                }
                if (remoteTemplateItem.getGrouping() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_grouping"), remoteTemplateItem.getGrouping());
                }
                if (remoteTemplateItem.getPosition() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_position"), remoteTemplateItem.getPosition().intValue());
                }
                if (remoteTemplateItem.getDetails() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_details"), remoteTemplateItem.getDetails());
                }
                // The same details text is written into both templateItem_details and
                // templateItem_detailsWithLinks when the item is inserted.
                if (remoteTemplateItem.getDetails() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_detailsWithLinks"), remoteTemplateItem.getDetails());
                }
                if (remoteTemplateItem.getAdditionalInfo() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_additionalInfo"), remoteTemplateItem.getAdditionalInfo());
                }
                if (remoteTemplateItem.getmJumpCode() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_jumpcode"), remoteTemplateItem.getmJumpCode());
                }
                if (remoteTemplateItem.getmJumpIndicator() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_jumpindicator"), remoteTemplateItem.getmJumpIndicator());
                }
                if (remoteTemplateItem.getmQuestionCode() != null) {
                    ih.bind(ih.getColumnIndex("templateItem_questioncode"), remoteTemplateItem.getmQuestionCode());
                }
                // Joins the item's status entries into two parallel comma-separated strings. For
                // example, [["Yes","green"],["No","red"]] gives statustext "Yes,No" and
                // statuscolor "green,red". The same position in each string belongs to the same
                // entry.
                if (remoteTemplateItem.getItemStatuses() != null) {
                    StringBuffer  itemStatuscolor = new StringBuffer();
                    StringBuffer  itemStatusText = new StringBuffer();

                    // each status entry holds the text at index 0 and the color at index 1
                    for (int t=0;t<remoteTemplateItem.getItemStatuses().size();t++){
                        // Each entry is cast to a list of strings and must hold at least two
                        // elements. A shorter entry throws IndexOutOfBoundsException, which rolls
                        // back the whole bulk insert.
                        List<String> itemStatus = (List<String>)remoteTemplateItem.getItemStatuses().get(t);
                        String statButton = itemStatus.get(0);
                        String itme1Status = itemStatus.get(1);

                        if (itemStatusText.toString().equals("")){
                            itemStatusText.append(statButton);
                        }else{
                            itemStatusText.append(",");
                            itemStatusText.append(statButton);
                        }

                        if (itemStatuscolor.toString().equals("")){
                            itemStatuscolor.append(itme1Status);
                        }else {
                            itemStatuscolor.append(",");
                            itemStatuscolor.append(itme1Status);
                        }

                        // Both columns are bound again on every pass through the loop. The binding
                        // made on the last pass holds the full joined strings. A null or empty
                        // status list leaves both columns NULL.
                        ih.bind(ih.getColumnIndex("templateItem_statuscolor"), itemStatuscolor.toString());
                        ih.bind(ih.getColumnIndex("templateItem_statustext"), itemStatusText.toString());

                    }
                }

                // execute insertion query
                final long newlyCreatedTabletId
                        = ih.execute();

                // add new id to the list
                ids.add(newlyCreatedTabletId);

            }
            // Commits only after every item has been bound and executed. Skipping this line makes
            // endTransaction roll back.
            db.setTransactionSuccessful();
        } finally {
            // The transaction is ended and the helper closed even when an insert throws.
            db.endTransaction();
            ih.close();
        }

        // Returns the new row ids in input order. A row whose insert failed is reported as -1 by
        // InsertHelper.execute.
        return ids;
    }

    /**
     * Inserts run first and commit on their own. Updates and deletes are collected into one
     * operation list, which is applied as a batch at the end.
     */
    @Override
    protected void performSynchronizationOperations(
            final Context context,
            final List<RemoteTemplateItem> templateItemsToInsert,
            final List<RemoteTemplateItem> templateItemsToUpdate,
            final List<Long> identifiersToDelete) {

        final ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();



        // One generic log line is written per item to insert, with no item id in it. The ids
        // returned by the bulk insert are not kept.
        if (templateItemsToInsert.size()>0){
            for(int i=0; i< templateItemsToInsert.size(); i++){
                LoggingUtils.updateLog("Create Template Item synchro", "Create Synchronisation",TemplateItemSynchronizer.class.getCanonicalName());
            }
            doBulkInsertOptimised(templateItemsToInsert);
        }

        // The update selection comes from the item's identifiers. The values come from the
        // inherited getContentValuesForRemoteEntity.
        for (final RemoteTemplateItem r : templateItemsToUpdate) {
            LoggingUtils.updateLog("Update Template Item synchro ", "Update Synchronisation",TemplateItemSynchronizer.class.getCanonicalName());
            final SyncUtil.Selection selection =
                    SyncUtil.buildSelection(
                            r.getIdentifiers());
            operations.add(
                    ContentProviderOperation
                            .newUpdate(NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI)
                            .withSelection(selection.getQuery(), selection.getValues())
                            .withValues(
                                    getContentValuesForRemoteEntity(r))
                            .build());
        }

        for (final Long id : identifiersToDelete) {
            // The media cleanup is called right away, outside the batch. It has already run even
            // if the batch later fails and the item row itself is not deleted.
            TemplateMediaTable.deletAllContent(context,String.valueOf(id));
            LoggingUtils.updateLog("Delete Template Item synchro ", "Delete Synchronisation",TemplateItemSynchronizer.class.getCanonicalName());
            operations.add(
                    ContentProviderOperation
                            .newDelete(NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI)
                            .withSelection(
                                    "templateItem__id =?",
                                    new String[]{String.valueOf(id)})
                            .build());
        }

        try {
            // Inserts count toward the guard, so the template items URI is notified after an
            // insert-only sync, with an empty batch. When all three lists are empty, nothing is
            // applied or notified.
            if (templateItemsToInsert.size()>0 ||operations.size()>0){
                context.getContentResolver().applyBatch(
                        "com.belmenix.audit.providers.NMKContentProvider",
                        operations);
                // One notification covers every change made in this sync. syncToNetwork is false.
                context.getContentResolver().notifyChange(
                        NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI, null, false);
            }

        } catch (Exception e) {
            // Checked batch exceptions become unchecked. Items inserted earlier in this sync stay
            // committed.
            throw new RuntimeException(e);
        }

    }

    /**
     * The remote item is newer unless both sides have an updatedAt value and the remote time is
     * not strictly later. A missing timestamp on either side means true.
     */
    @Override
    protected boolean isRemoteEntityNewerThanLocal(
            final RemoteTemplateItem remoteTemplateItem,
            final Cursor cursorForLocalEntityToSync) {

        // assume that local != null, but still need to compare with remote
        boolean isRemoteNewer = true;

        // we can compare only if local has updated date for comparison
        // (otherwise assume it is newer since local doesn't have
        // date to compare updates)
        if (
                !cursorForLocalEntityToSync.isNull(
                        cursorForLocalEntityToSync.getColumnIndex("templateItem_updatedAt"))
                        && remoteTemplateItem.getUpdatedAt() != null) {

            final Calendar remoteUpdatedAt =
                    DateUtils.toCalendar(
                            remoteTemplateItem.getUpdatedAt());

            final Calendar localUpdatedAt =
                    DateUtils.toCalendar(
                            cursorForLocalEntityToSync.getString(
                                    cursorForLocalEntityToSync.getColumnIndex(
                                            "templateItem_updatedAt")));

            // Equal times count as not newer. For example, both at 5000 ms gives false, while
            // remote 5001 and local 5000 gives true.
            if (remoteUpdatedAt.getTimeInMillis()
                <= localUpdatedAt.getTimeInMillis()) {

                isRemoteNewer = false;

            }

        }

        return isRemoteNewer;

    }

}
