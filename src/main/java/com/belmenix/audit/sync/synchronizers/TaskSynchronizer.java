/*
 * Copies server task records into the local tasks table, keeping local rows in step with the
 * server. The base synchronizer supplies three lists: tasks to insert, tasks to update and local
 * ids to delete. New tasks are written straight to the database by doBulkInsertOptimised in a
 * single transaction, which commits before anything else runs. Updates and deletes are collected
 * as content provider operations and applied afterwards in one batch. isRemoteEntityNewerThanLocal
 * compares the two updatedAt timestamps to decide whether a remote task should replace the local
 * row.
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
import com.belmenix.audit.models.remote.containers.tasks.RemoteNotification;
import com.belmenix.audit.models.remote.containers.tasks.RemoteOriginal;
import com.belmenix.audit.providers.NMKContentProvider;
import app.util.DateUtils;
import com.belmenix.audit.utils.SyncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Class will run synchronization for tasks
 */
public class TaskSynchronizer
        extends BaseSynchronizer<RemoteNotification> {

    /**
     * Instantiates a new Task synchronizer.
     *
     * @param context the context
     */
    public TaskSynchronizer(final Context context) {
        super(context);
    }

    /**
     * Bulk insert tasks to the database and return the list
     * of new IDs of inserted items.
     *
     * @param remoteNotifications the remote notifications
     * @return list of new IDs of inserted items
     */
    public static List<Long> doBulkInsertOptimised(
            final List<RemoteNotification> remoteNotifications) {

        // A null list returns null rather than an empty list, so callers that use the result must
        // check for null. An empty list opens and ends an empty transaction and returns an empty
        // list.
        if (remoteNotifications == null) {
            return null;
        }

        DatabaseUtils.InsertHelper ih;
        // The database comes from the application context, not from a caller's context, so this
        // static method can run without a synchronizer instance.
        final SQLiteDatabase db =
                AuditDatabase.getInstance(
                        NMKApplication.getContext()).getWritableDatabase();

        // use insertHelper for faster insertion
        ih = new DatabaseUtils.InsertHelper(db, "tasks");

        final List<Long> ids =
                new ArrayList<Long>();

        // Every row in the list is written in one transaction, so either all tasks are stored or,
        // if any insert throws, none are.
        db.beginTransaction();
        try {
            for (int i = 0; i < remoteNotifications.size(); i++) {
                // prepareForInsert clears the bindings left from the previous row. Without it, a
                // field that is null in this task would keep the previous task's value instead of
                // being stored as NULL.
                ih.prepareForInsert();

                final RemoteNotification remoteNotification = remoteNotifications.get(i);

                // Every field is bound only when it is non-null. A column that is never bound is
                // inserted as NULL, not as the column default.
                if (remoteNotification.getCreatedAt() != null) {
                    ih.bind(ih.getColumnIndex("tasks_createdAt"), remoteNotification.getCreatedAt());
                }
                if (remoteNotification.getUpdatedAt() != null) {
                    ih.bind(ih.getColumnIndex("tasks_updatedAt"), remoteNotification.getUpdatedAt());
                }
                if (remoteNotification.getSyncStatus() != null) {
                    // The sync status is stored as its enum ordinal, so reordering the enum
                    // constants would change the meaning of rows already stored.
                    ih.bind(ih.getColumnIndex("tasks_syncStatus"), remoteNotification.getSyncStatus().ordinal());
                }
                if (remoteNotification.getIsDeleted() != null) {
                    ih.bind(ih.getColumnIndex("tasks_isDeleted"), remoteNotification.getIsDeleted().booleanValue());
                }
                if (remoteNotification.getmTaskID() != null) {
                    ih.bind(ih.getColumnIndex("tasks_taskId"), remoteNotification.getmTaskID().longValue());
                }
                if (remoteNotification.getItemType() != null) {
                    ih.bind(ih.getColumnIndex("tasks_type"), remoteNotification.getItemType());
                }
                if (remoteNotification.getFacilityId() != null) {
                    ih.bind(ih.getColumnIndex("tasks_facilityId"), remoteNotification.getFacilityId().longValue());
                }
                if (remoteNotification.getDate() != null) {
                    ih.bind(ih.getColumnIndex("tasks_date"), remoteNotification.getDate());
                }
                if (remoteNotification.getTitle() != null) {
                    ih.bind(ih.getColumnIndex("tasks_title"), remoteNotification.getTitle());
                }
                if (remoteNotification.getCompleted() != null) {
                    ih.bind(ih.getColumnIndex("tasks_completed"), remoteNotification.getCompleted().booleanValue());
                }
                if (remoteNotification.getResponsibleUserId() != null) {
                    ih.bind(ih.getColumnIndex("tasks_personResponsibleId"), remoteNotification.getResponsibleUserId().longValue());
                }
                // The nested original object is flattened into the tasks_original* columns of the
                // same row. When a task has no original, all of those columns stay NULL.
                final RemoteOriginal remoteOriginal = remoteNotification.getOriginal();
                if (remoteOriginal != null) {
                    if (remoteOriginal.getCompleted() != null) {
                        ih.bind(ih.getColumnIndex("tasks_originalcompleted"), remoteOriginal.getCompleted().booleanValue());
                    }
                    if (remoteOriginal.getId() != null) {
                        ih.bind(ih.getColumnIndex("tasks_originalid"), remoteOriginal.getId().longValue());
                    }
                    if (remoteOriginal.getTemplateId() != null) {
                        ih.bind(ih.getColumnIndex("tasks_originaltemplate_id"), remoteOriginal.getTemplateId().longValue());
                    }
                    if (remoteOriginal.getAction() != null) {
                        ih.bind(ih.getColumnIndex("tasks_originalaction"), remoteOriginal.getAction());
                    }
                    if (remoteOriginal.getDueDate() != null) {
                        ih.bind(ih.getColumnIndex("tasks_originalduedate"), remoteOriginal.getDueDate());
                    }
                    if (remoteOriginal.getDescription() != null) {
                        ih.bind(ih.getColumnIndex("tasks_originaldescription"), remoteOriginal.getDescription());
                    }
                    if (remoteOriginal.getIncidentId() != null) {
                        ih.bind(ih.getColumnIndex("tasks_originalincident_id"), remoteOriginal.getIncidentId().longValue());
                    }
                }
                // execute insertion query
                final long newlyCreatedTabletId = ih.execute();

                // add new id to the list
                ids.add(newlyCreatedTabletId);

            }
            // Marks the transaction for commit. If an exception skips this line, endTransaction
            // rolls back every row inserted so far.
            db.setTransactionSuccessful();
        } finally {
            // The finally block ends the transaction and closes the helper whether the loop
            // finished or threw.
            db.endTransaction();
            ih.close();
        }

        // The ids follow the order of the input list. For a row that failed, InsertHelper.execute
        // returns -1.
        return ids;

    }

    /**
     * Inserts run first and commit on their own, before the batch is built and applied. If the
     * later batch fails, the new tasks stay in the database.
     */
    @Override
    protected void performSynchronizationOperations(
            final Context context,
            final List<RemoteNotification> notificationsToInsert,
            final List<RemoteNotification> notificationsToUpdate,
            final List<Long> identifiersToDelete) {


        final ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();

        // One log entry is written per task to insert, tagged with its facility id. The list of
        // ids returned by the bulk insert is not used here.
        if (notificationsToInsert.size()>0){
            for(int i=0; i< notificationsToInsert.size(); i++){
                LoggingUtils.updateLog("Create tasks  synchro " + notificationsToInsert.get(i).getFacilityId(), "Create Synchronisation",TaskSynchronizer.class.getCanonicalName());
            }
            doBulkInsertOptimised(notificationsToInsert);
        }
        for (final RemoteNotification r : notificationsToUpdate) {
            LoggingUtils.updateLog("Update task  synchro " + r.getFacilityId(), "Update Synchronisation",TaskSynchronizer.class.getCanonicalName());
            // The selection built from the task's identifiers picks the local row to overwrite.
            // The new column values come from the inherited getContentValuesForRemoteEntity.
            final SyncUtil.Selection selection =
                    SyncUtil.buildSelection(
                            r.getIdentifiers());
            operations.add(
                    ContentProviderOperation
                            .newUpdate(NMKContentProvider.ProviderUris.TASK_URI)
                            .withSelection(selection.getQuery(), selection.getValues())
                            .withValues(
                                    getContentValuesForRemoteEntity(r))
                            .build());
        }

        // Deletes are matched on the local primary key column tasks__id, one operation per id.
        for (final Long id : identifiersToDelete) {

            LoggingUtils.updateLog("Delete task synchro " + id, "Delete Synchronisation",TaskSynchronizer.class.getCanonicalName());
            operations.add(
                    ContentProviderOperation
                            .newDelete(NMKContentProvider.ProviderUris.TASK_URI)
                            .withSelection(
                                    "tasks__id =?",
                                    new String[]{String.valueOf(id)})
                            .build());
        }

        try {
            // Inserts count toward the guard, so observers are still notified when a sync only
            // inserted tasks. In that case applyBatch runs with an empty operation list. When all
            // three lists are empty, nothing is applied and no one is notified.
            if (notificationsToInsert.size()>0 || operations.size()>0){
                context.getContentResolver().applyBatch(
                        "com.belmenix.audit.providers.NMKContentProvider",
                        operations);
                // A single notification for the task URI covers inserts, updates and deletes
                // alike. syncToNetwork is false.
                context.getContentResolver().notifyChange(
                        NMKContentProvider.ProviderUris.TASK_URI, null, false);
            }

        } catch (Exception e) {
            // Checked exceptions from applyBatch are rethrown unchecked. Tasks inserted before the
            // batch are not rolled back.
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns true unless both sides have an updatedAt value and the remote one is not strictly
     * later. If either timestamp is missing, the remote task always wins.
     */
    @Override
    protected boolean isRemoteEntityNewerThanLocal(
            final RemoteNotification remoteNotification,
            final Cursor cursorForLocalEntityToSync) {

        // assume that local != null, but still need to compare with remote
        boolean isRemoteNewer = true;

        // we can compare only if local has updated date for comparison
        // (otherwise assume it is newer since local doesn't have
        // date to compare updates)
        if (
                !cursorForLocalEntityToSync.isNull(
                        cursorForLocalEntityToSync.getColumnIndex("tasks_updatedAt"))
                        && remoteNotification.getUpdatedAt() != null) {

            final Calendar remoteUpdatedAt =
                    DateUtils.toCalendar(
                            remoteNotification.getUpdatedAt());

            final Calendar localUpdatedAt =
                    DateUtils.toCalendar(
                            cursorForLocalEntityToSync.getString(
                                    cursorForLocalEntityToSync.getColumnIndex(
                                            "tasks_updatedAt")));

            // The remote task counts as newer only when its time is strictly later. For example,
            // both at 1000 ms gives false, while remote 1001 and local 1000 gives true.
            if (remoteUpdatedAt.getTimeInMillis()
                <= localUpdatedAt.getTimeInMillis()) {

                isRemoteNewer = false;

            }

        }

        return isRemoteNewer;

    }

}
