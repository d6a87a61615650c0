/*
 * Applies a server sync batch of groups to the local "groups" table. Inserts are written directly
 * through a bulk insert helper in one SQLite transaction. Updates and deletes go through the
 * content resolver as a single batch, after which observers of the groups URI are notified.
 * needsSync does no timestamp comparison.
 */
package app.sync.adapters;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.support.AppUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.List;

public class GroupSync extends SyncHandler {


    public GroupSync(Context mContext) {
        super(mContext);
    }

    /**
     * Takes raw lists: inserts and updates must hold RemoteGroup objects and deletes must hold
     * Long local row ids. Inserts are committed before the batch runs, so a batch failure does not
     * undo them.
     */
    @Override
    public void applyChanges(Context context, List inserts, List updates, List deletes) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (inserts.size() > 0) {
            SQLiteDatabase database = AppUtils.openWritableDatabase();

            DatabaseUtils.InsertHelper insertHelperGroup = new DatabaseUtils.InsertHelper(database, "groups");

            // The finally block ends the transaction this call is relied on to open. If a bind or
            // cast throws before setTransactionSuccessful, every group inserted in this call is
            // rolled back.
            List<Long> groupsIds = AppUtils.beginTransactionList(database);

            try {
                for (int i = 0; i < inserts.size(); i++) {

                    // Clears the previous row's bindings, so a null field here is stored as NULL
                    // instead of the last group's value.
                    insertHelperGroup.prepareForInsert();
                    final RemoteGroup group = (RemoteGroup) inserts.get(i);

                    if (group.getCreatedAt() != null) {
                        insertHelperGroup.bind(insertHelperGroup.getColumnIndex("groups_createdAt"), group.getCreatedAt());
                    }

                    if (group.getUpdatedAt() != null) {
                        insertHelperGroup.bind(insertHelperGroup.getColumnIndex("groups_updatedAt"), group.getUpdatedAt());
                    }

                    if (group.getSyncStatus() != null) {
                        // Stored as the enum ordinal, so the order of the enum's constants is part
                        // of the stored format.
                        insertHelperGroup.bind(insertHelperGroup.getColumnIndex("groups_syncStatus"), group.getSyncStatus().ordinal());
                    }

                    if (group.getIsDeleted() != null) {
                        insertHelperGroup.bind(insertHelperGroup.getColumnIndex("groups_isDeleted"), group.getIsDeleted());
                    }

                    if (group.getmGroupId() != null) {
                        insertHelperGroup.bind(insertHelperGroup.getColumnIndex("groups_groupId"), group.getmGroupId());
                    }

                    if (group.getmName() != null) {
                        insertHelperGroup.bind(insertHelperGroup.getColumnIndex("groups_name"), group.getmName());
                    }

                    if (group.ismVirtualGroup() != null) {
                        insertHelperGroup.bind(insertHelperGroup.getColumnIndex("groups_virtual_group"), group.ismVirtualGroup());
                    }

                    // Returns -1 rather than throwing if the row cannot be inserted, so the loop
                    // carries on with the next group.
                    long groupId = insertHelperGroup.execute();

                    groupsIds.add(groupId);
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                insertHelperGroup.close();
            }
        }

        for (RemoteGroup updateGroup : (List<RemoteGroup>) updates) {
            // The selection and its arguments come from the server record's identifiers, so the
            // update targets the existing local row.
            SyncIdentifiers.Selection selection = SyncIdentifiers.fromIdentifiers(updateGroup.getIdentifiers());
            operations.add(ContentProviderOperation
                    .newUpdate(NMKContentProvider.ProviderUris.GROUPS_URI)
                    .withSelection(selection.getSelection(), selection.getSelectionArgs())
                    .withValues(toContentValues(updateGroup))
                    .build());
        }

        for (Long deleteGroupId : (List<Long>) deletes) {
            operations.add(ContentProviderOperation
                    .newDelete(NMKContentProvider.ProviderUris.GROUPS_URI)
                    .withSelection("groups__id =?", new String[]{String.valueOf(deleteGroupId)})
                    .build());
        }

        try {
            // This runs even when the only changes were inserts, because those were written
            // through SQLiteDatabase directly and observers of the groups URI still need the
            // notification.
            if (inserts.size() > 0 || operations.size() > 0) {
                context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.GROUPS_URI, null, false);
            }
        } catch (Exception e) {
            // Wraps the batch's checked exceptions, and any other failure, keeping the original as
            // the cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean needsSync(final RemoteObject inServer, // Server groups are always accepted.
                               Cursor inLocal) {
        return isEnabled();
    }

    /**
     * Returns true in every case, so needsSync never compares timestamps for groups.
     */
    public boolean isEnabled() {
        return true;
    }
}
