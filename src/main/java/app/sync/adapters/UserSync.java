/*
 * Writes a batch of remote user changes into local storage. New users are inserted directly into
 * the user table inside one database transaction, while updates and deletes are queued as content
 * provider operations and applied as one batch, after which observers of the users URI are
 * notified. needsSync reports every user as changed because it returns isSyncable(), which is
 * always true, so the local cursor row is never compared.
 */
package app.sync.adapters;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;

import app.support.AppUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.List;

public class UserSync extends SyncHandler {

    public UserSync(Context context) {
        super(context);
    }

    @Override
    public boolean needsSync(RemoteObject newObject, Cursor cursor) {
        RemoteUser newUser = (RemoteUser) newObject;
        return isSyncable();
    }

    /**
     * Follows the same flow as the template handler but with no child rows: inserts bypass the
     * content provider, and each new row id is collected in the list returned when the transaction
     * is opened.
     */
    @Override
    public void applyChanges(Context context, List insertedObjects, List updatedObjects, List deletedObjectIDs) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (insertedObjects.size() > 0) {
            SQLiteDatabase db = AppUtils.openWritableDatabase();

            DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(db, "user");

            ArrayList<Long> insertIDs = AppUtils.beginTransactionList(db);

            try {
                for (int i = 0; i < insertedObjects.size(); i++) {
                    // Clears the previous user's bindings, so a null field is not copied from the
                    // prior row.
                    insertHelper.prepareForInsert();

                    RemoteUser newUser = (RemoteUser) insertedObjects.get(i);

                    if (newUser.getCreatedAt() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("user_createdAt"), newUser.getCreatedAt());
                    }
                    if (newUser.getUpdatedAt() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("user_updatedAt"), newUser.getUpdatedAt());
                    }
                    if (newUser.getSyncStatus() != null) {
                        // The ordinal of the sync status enum is stored, so the order of its
                        // constants matters.
                        insertHelper.bind(insertHelper.getColumnIndex("user_syncStatus"), newUser.getSyncStatus().ordinal());
                    }
                    if (newUser.getIsDeleted() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("user_isDeleted"), newUser.getIsDeleted());
                    }
                    if (newUser.getUserId() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("user_userId"), newUser.getUserId());
                    }
                    if (newUser.getEmail() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("user_email"), newUser.getEmail());
                    }
                    if (newUser.getFirstName() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("user_firstName"), newUser.getFirstName());
                    }
                    if (newUser.getLastName() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("user_lastName"), newUser.getLastName());
                    }

                    long id = insertHelper.execute();
                    insertIDs.add(id);
                }

                // If any insert throws first, endTransaction rolls back all users of this batch,
                // and the finally block still closes the helper.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                insertHelper.close();
            }
        }

        for (Object updatedObject : updatedObjects) {
            RemoteUser updatedUser = (RemoteUser) updatedObject;

            // Rows to update are chosen by the user's identifiers. If the selection matches
            // nothing, the update changes no rows and the batch continues.
            SyncIdentifiers.Selection selection = SyncIdentifiers.fromIdentifiers(updatedUser.getIdentifiers());
            ContentProviderOperation update = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.USERS_URI)
                    .withSelection(selection.getSelection(), selection.getSelectionArgs())
                    .withValues(toContentValues(updatedUser))
                    .build();
            operations.add(update);
        }

        // Each id is matched against user__id. The raw list is cast, so a non-Long element fails
        // with ClassCastException.
        for (Long id : (List<Long>) deletedObjectIDs) {
            operations.add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.USERS_URI).withSelection("user__id =?", new String[]{String.valueOf(id)}).build());
        }

        try {
            // Inserts alone still trigger the notification, in which case applyBatch gets an empty
            // list.
            if (insertedObjects.size() > 0 || operations.size() > 0) {
                context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.USERS_URI, null, false);
            }
        } catch (Exception e) {
            // Checked exceptions from applyBatch are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true unconditionally, which makes needsSync true for every user.
     */
    public boolean isSyncable() {
        return true;
    }
}
