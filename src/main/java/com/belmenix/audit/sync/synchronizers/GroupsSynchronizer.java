/*
 * Applies one round of group synchronization. New groups are bulk-inserted straight into the
 * SQLite groups table in one transaction. Updates and deletes are queued as content provider
 * operations and applied in one batch, followed by a change notification on the groups URI. Here
 * isRemoteEntityNewerThanLocal reports the remote group as newer without comparing anything.
 */
package com.belmenix.audit.sync.synchronizers;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.NMKApplication;
import app.database.tables.AuditDatabase;
import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.utils.SyncUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupsSynchronizer extends BaseSynchronizer<RemoteGroup> {

    public GroupsSynchronizer(Context context) {
        super(context);
    }

    /**
     * Inserts all groups in a single transaction and returns their row ids in input order. Null
     * input gives null, and an empty list gives an empty list. An exception on any row rolls every
     * row back, because setTransactionSuccessful is never reached.
     */
    public static List<Long> doBulkInsertOptimised(List<RemoteGroup> groupsList) {

        if (groupsList == null)
            return null;

        SQLiteDatabase db = AuditDatabase.getInstance(NMKApplication.getContext()).getWritableDatabase();

        DatabaseUtils.InsertHelper departmentInserter = new DatabaseUtils.InsertHelper(db, "groups");

        List<Long> departmentIds = new ArrayList<Long>();

        db.beginTransaction();
        try {
            for (int i = 0; i < groupsList.size(); i++) {
                // Bindings are cleared per row, so a null field leaves its column unbound rather
                // than reusing the previous group's value.
                departmentInserter.prepareForInsert();

                // bind values
                final RemoteGroup remoteDepartment = groupsList.get(i);

                if (remoteDepartment.getCreatedAt() != null){
                    departmentInserter.bind(departmentInserter.getColumnIndex("groups_createdAt"), remoteDepartment.getCreatedAt());
                }

                if (remoteDepartment.getUpdatedAt() != null){
                    departmentInserter.bind(departmentInserter.getColumnIndex("groups_updatedAt"), remoteDepartment.getUpdatedAt());
                }

                if (remoteDepartment.getSyncStatus() != null){
                    // Stores the sync status ordinal, which ties saved rows to the enum's
                    // declaration order.
                    departmentInserter.bind(departmentInserter.getColumnIndex("groups_syncStatus"), remoteDepartment.getSyncStatus().ordinal());
                }

                if (remoteDepartment.getIsDeleted() != null){
                    departmentInserter.bind(departmentInserter.getColumnIndex("groups_isDeleted"), remoteDepartment.getIsDeleted());
                }


                if (remoteDepartment.getmGroupId() != null){
                    departmentInserter.bind(departmentInserter.getColumnIndex("groups_groupId"), remoteDepartment.getmGroupId());
                }

                if (remoteDepartment.getmName() != null){
                    departmentInserter.bind(departmentInserter.getColumnIndex("groups_name"), remoteDepartment.getmName());
                }

                if (remoteDepartment.ismVirtualGroup() != null){
                    departmentInserter.bind(departmentInserter.getColumnIndex("groups_virtual_group"), remoteDepartment.ismVirtualGroup());
                }

                long entryId = departmentInserter.execute();
                departmentIds.add(entryId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            departmentInserter.close();
        }

        return departmentIds;
    }

    /**
     * Creates are committed by the bulk insert before any update or delete is queued, so they
     * persist even if applyBatch throws. Unlike the other synchronizers, nothing is logged on this
     * path.
     */
    @Override
    protected void performSynchronizationOperations(Context context, List<RemoteGroup> remoteEntitiesToCreate,
                                                    List<RemoteGroup> remoteEntitiesToUpdate, List<Long> remoteEntitiesToDeleteIds) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (remoteEntitiesToCreate.size() > 0){
            // The returned row ids are discarded.
            doBulkInsertOptimised(remoteEntitiesToCreate);
        }
        for (RemoteGroup eachDepartment : remoteEntitiesToUpdate) {
            // Rows to update are matched by the selection built from the group's identifiers and
            // overwritten with the inherited content-values mapping.
            SyncUtil.Selection selection = SyncUtil.buildSelection(eachDepartment.getIdentifiers());
            operations.add(ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.GROUPS_URI).withSelection(selection.getQuery(),
                    selection.getValues()).withValues(getContentValuesForRemoteEntity(eachDepartment)).build());
        }
        for (Long remoteEntityIdToDelete : remoteEntitiesToDeleteIds) {
            // Each id in the delete list becomes one delete matched on groups__id.
            operations
                    .add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.GROUPS_URI)
                            .withSelection("groups__id =?",
                                    new String[] { String.valueOf(remoteEntityIdToDelete) }).build());

        }
        try {
            // batch and apply all operations if needed
            if (remoteEntitiesToCreate.size() > 0 || operations.size() > 0) {
                // A creates-only round still reaches this call with an empty batch, which keeps
                // the notification below firing for the inserted rows.
                context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.GROUPS_URI, null, false);
            }
        } catch (Exception e) {
            // Any checked provider failure is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Ignores both arguments and returns true, so no timestamp comparison is made for groups.
     */
    @Override
    protected boolean isRemoteEntityNewerThanLocal(RemoteGroup remoteEntityToSynchronize, Cursor cursorPerLocalDepartment) {
        return true;
    }
}
