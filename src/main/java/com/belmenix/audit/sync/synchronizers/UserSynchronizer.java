/*
 * Applies one round of server-to-device user synchronization to the local user table. New users go
 * straight into the table through one transaction of reused insert statements. Updates and deletes
 * are collected as content provider operations and applied in one batch afterward, followed by a
 * single change notification for the users URI. The public static bulk insert can also be called
 * on its own and returns the new row ids in list order. The newer-than-local check returns true
 * for every pair, so the server copy wins each comparison.
 */
package com.belmenix.audit.sync.synchronizers;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.NMKApplication;
import app.database.tables.AuditDatabase;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.utils.SyncUtil;

import java.util.ArrayList;
import java.util.List;

public class UserSynchronizer extends BaseSynchronizer<RemoteUser> {

    public UserSynchronizer(Context context) {
        super(context);
    }

    /**
     * Inserts never join the batch. The bulk insert commits them before any update or delete runs,
     * so a failure in the batch leaves the new rows in place.
     */
    @Override
    protected void performSynchronizationOperations(Context context, List<RemoteUser> remoteEntitiesToInsert,
                                                    List<RemoteUser> remoteEntitiesToUpdate,
                                                    List<Long> localEntityIdsToDelete) {
        // calculate all the insert, update, delete operations
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // The size check avoids opening a transaction for an empty list of inserts.
        if (remoteEntitiesToInsert.size() > 0) {
            // for the users we can use the bulk insert instead
            doBulkInsertOptimised(remoteEntitiesToInsert);
        }

        // Add update operations
        for (RemoteUser remoteUpd : remoteEntitiesToUpdate) {
            // Each update row is found by the identifiers the remote user carries, which SyncUtil
            // turns into a where clause with separate argument values. The local row id does not
            // need to be known.
            SyncUtil.Selection selection = SyncUtil.buildSelection(remoteUpd.getIdentifiers());
            operations.add(ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.USERS_URI)
                    .withSelection(selection.getQuery(), selection.getValues())
                    .withValues(getContentValuesForRemoteEntity(remoteUpd))
                    .build());
        }

        // Add deletes operations
        for (Long localDel : localEntityIdsToDelete) {
            // Deletes match the local primary key column, so these ids are local row ids.
            operations.add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.USERS_URI)
                    .withSelection("user__id =?", new String[]{String.valueOf(localDel)})
                    .build());
        }

        // perform the local cursor operations
        try {
            // Inserts are already written at this point, so the combined check makes sure
            // listeners still hear about them when there are no updates or deletes. For example, 3
            // inserts with 0 updates and 0 deletes apply an empty batch and still send the
            // notification. The resolver call is skipped only when nothing changed at all.
            if (remoteEntitiesToInsert.size() > 0 || operations.size() > 0) {
                context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
                // The false argument tells the resolver not to request a network sync for this
                // change.
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.USERS_URI, null, false);
            }
        } catch (Exception e) {
            // Any failure from the batch, checked or not, is rethrown unchecked so it reaches the
            // caller of the synchronization instead of being swallowed.
            throw new RuntimeException(e);
        }
    }

    /**
     * Performs a high performant bulk insert.
     * WARNING: make sure to pass only a list of remote objects of the same type
     * @param remoteObjects the users to insert
     * @return the new local ids, or null if the list is null
     */
    public static List<Long> doBulkInsertOptimised(List<RemoteUser> remoteObjects) {
        // A null list returns null. An empty list opens and commits an empty transaction and
        // returns an empty list.
        if (remoteObjects == null) {
            return null;
        }

        DatabaseUtils.InsertHelper inserter = null;
        // optimization technique for high performant bulk inserts
        SQLiteDatabase db = AuditDatabase.getInstance(NMKApplication.getContext()).getWritableDatabase();
        // InsertHelper compiles one insert statement for the user table and reuses it for every
        // row. getColumnIndex resolves the column names against that table.
        inserter = new DatabaseUtils.InsertHelper(db, "user");

        List<Long> resultIds = new ArrayList<Long>();
        // All rows share one transaction, which is what makes the bulk insert fast.
        db.beginTransaction();
        try {
            for (int i = 0; i < remoteObjects.size(); i++) {
                // prepareForInsert clears the previous row's bindings. A field skipped below
                // because it is null is therefore stored as NULL rather than inheriting the
                // earlier user's value.
                inserter.prepareForInsert();

                RemoteUser obj = remoteObjects.get(i);

                if (obj.getCreatedAt() != null) {
                    inserter.bind(inserter.getColumnIndex("user_createdAt"), obj.getCreatedAt());
                }

                if (obj.getUpdatedAt() != null) {
                    inserter.bind(inserter.getColumnIndex("user_updatedAt"), obj.getUpdatedAt());
                }

                if (obj.getSyncStatus() != null) {
                    // Sync status is stored by enum ordinal, so reordering the enum constants
                    // changes the meaning of rows already stored.
                    inserter.bind(inserter.getColumnIndex("user_syncStatus"), obj.getSyncStatus().ordinal());
                }

                if (obj.getIsDeleted() != null) {
                    // bind with a boolean stores 1 for true and 0 for false.
                    inserter.bind(inserter.getColumnIndex("user_isDeleted"), obj.getIsDeleted().booleanValue());
                }

                if (obj.getUserId() != null) {
                    inserter.bind(inserter.getColumnIndex("user_userId"), obj.getUserId().longValue());
                }

                if (obj.getEmail() != null) {
                    inserter.bind(inserter.getColumnIndex("user_email"), obj.getEmail());
                }

                if (obj.getFirstName() != null) {
                    inserter.bind(inserter.getColumnIndex("user_firstName"), obj.getFirstName());
                }

                if (obj.getLastName() != null) {
                    inserter.bind(inserter.getColumnIndex("user_lastName"), obj.getLastName());
                }

                // collect the new local _id value
                resultIds.add(inserter.execute());
            }
            // Success is marked only after the loop. If anything throws earlier, endTransaction
            // discards every row inserted by this call.
            db.setTransactionSuccessful();
        } finally {
            // Ending the transaction and closing the helper in finally means an exception neither
            // leaves the database inside an open transaction nor keeps the compiled statement
            // open.
            db.endTransaction();
            inserter.close();
        }
        return resultIds;
    }

    /**
     * Neither argument is read. Returning true for every pair lets each incoming server user
     * replace its local copy.
     */
    @Override
    protected boolean isRemoteEntityNewerThanLocal(RemoteUser remoteEntity, Cursor localEntity) {
        // for User is the server who is sending updates
        // so it has always priority over the local data
        return true;
    }
}
