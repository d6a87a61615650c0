/*
 * Stores downloaded corrective actions in the local corrective_action table. needsSync compares
 * update timestamps. applyChanges first records the server's note-required flag in a preference,
 * then writes created actions directly through insertCorrectiveActions. Updates and deletes are
 * gathered into one content provider batch, after which observers of the corrective action and
 * audit item URIs are notified. Corrective actions carry no child rows here, so each remote object
 * maps to a single row.
 */
package app.sync.adapters;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.providers.NMKContentProvider;

import app.logging.LogManager;
import app.session.CorrectiveActionPrefs;
import app.support.AppUtils;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CorrectiveActionSync extends SyncHandler<RemoteCorrectiveAction> {


    public CorrectiveActionSync(Context context) {
        super(context);
    }

    /**
     * The Range lint check warns that getColumnIndex may return -1. The cursor is expected to
     * select corrective_action_updatedAt.
     */
    @SuppressLint("Range")
    @Override
    public boolean needsSync(RemoteCorrectiveAction correctiveActionObject,
                             Cursor cursor) {
        final int indexUpdatedAt = cursor
                .getColumnIndex("corrective_action_updatedAt");
        // There is no sync-status fallback: if either timestamp is missing, the remote action is
        // always taken. With remote 09:30 and local 09:00 the result stays true; equal or older
        // remote times give false.
        boolean needSync = true;
        // Skip the remote corrective action unless it is newer than the local one
        if (!cursor.isNull(indexUpdatedAt)
                && correctiveActionObject.getUpdatedAt() != null) {
            Calendar updatedAt = DateUtils.toCalendar(correctiveActionObject
                    .getUpdatedAt());
            Calendar localCalendar = AppUtils.getCalendarColumn(cursor, "corrective_action_updatedAt");
            if (updatedAt.getTimeInMillis() <= localCalendar.getTimeInMillis()) {
                needSync = false;
            }
        }
        return needSync;
    }

    /**
     * Inserts RemoteCorrectiveAction objects into the database table corrective_action.
     *
     * @param corrective_actions the list of RemoteCorrectiveAction objects to insert, not nullable
     * @return the List of ids generated for each inserted corrective action
     */
    public static List<Long> insertCorrectiveActions(
            List<RemoteCorrectiveAction> corrective_actions) {
        // All inserts run in one transaction on this database. Ids are appended in input order, so
        // index i of the returned list belongs to corrective_actions.get(i).
        SQLiteDatabase db = AppUtils.openWritableDatabase();
        DatabaseUtils.InsertHelper correctiveActionHelper = new DatabaseUtils.InsertHelper(db,
                "corrective_action");

        List<Long> lstCorrectiveActionID = AppUtils.beginTransactionList(db);

        try {
            for (int i = 0; i < corrective_actions.size(); i++) {
                // prepareForInsert clears the previous row's bindings. Each field skipped below
                // because its getter returns null is therefore stored as NULL instead of the prior
                // action's value.
                correctiveActionHelper.prepareForInsert();

                RemoteCorrectiveAction correctiveAction = corrective_actions.get(i);

                if (correctiveAction.getAuth() != null)
                    correctiveActionHelper.bind(
                            correctiveActionHelper
                                    .getColumnIndex("corrective_action_auth"),
                            correctiveAction.getAuth().toInt());

                if (correctiveAction.getCreatedAt() != null)
                    correctiveActionHelper.bind(correctiveActionHelper
                                    .getColumnIndex("corrective_action_createdAt"),
                            correctiveAction.getCreatedAt());

                if (correctiveAction.getUpdatedAt() != null)
                    correctiveActionHelper.bind(correctiveActionHelper
                                    .getColumnIndex("corrective_action_updatedAt"),
                            correctiveAction.getUpdatedAt());

                // Stored as the enum ordinal, so the position of each SyncStatus constant is what
                // the column records.
                if (correctiveAction.getSyncStatus() != null)
                    correctiveActionHelper.bind(
                            correctiveActionHelper
                                    .getColumnIndex("corrective_action_syncStatus"),
                            correctiveAction.getSyncStatus().ordinal());

                if (correctiveAction.getIsDeleted() != null)
                    correctiveActionHelper.bind(
                            correctiveActionHelper
                                    .getColumnIndex("corrective_action_isDeleted"),
                            correctiveAction.getIsDeleted());


                // Column names must match the table exactly, including the double underscores in
                // corrective_action__action and corrective_action__dueDate.
                // InsertHelper.getColumnIndex throws IllegalArgumentException for a name the table
                // lacks.
                if (correctiveAction.getmCAItemId() != null)
                    correctiveActionHelper
                            .bind(correctiveActionHelper
                                            .getColumnIndex("corrective_action_correctiveActionItemId"),
                                    correctiveAction.getmCAItemId());

                if (correctiveAction.getmLocalAuditItemId() != null)
                    correctiveActionHelper
                            .bind(correctiveActionHelper
                                            .getColumnIndex("corrective_action_localItemAuditId"),
                                    correctiveAction.getmLocalAuditItemId());


                if (correctiveAction.getmAction() != null)
                    correctiveActionHelper.bind(
                            correctiveActionHelper
                                    .getColumnIndex("corrective_action__action"),
                            correctiveAction.getmAction());

                if (correctiveAction.getmDueDate() != null)
                    correctiveActionHelper
                            .bind(correctiveActionHelper
                                            .getColumnIndex("corrective_action__dueDate"),
                                    correctiveAction.getmDueDate());

                if (correctiveAction.getmPersonReposnsableID() != null)
                    correctiveActionHelper
                            .bind(correctiveActionHelper
                                            .getColumnIndex("corrective_action_personResponsibleId"),
                                    correctiveAction.getmPersonReposnsableID());
                if (correctiveAction.getmCompleted() != null)
                    correctiveActionHelper
                            .bind(correctiveActionHelper
                                            .getColumnIndex("corrective_action_completed"),
                                    correctiveAction.getmCompleted());
                if (correctiveAction.getmCompletionNote() != null)
                    correctiveActionHelper
                            .bind(correctiveActionHelper
                                            .getColumnIndex("corrective_action_completionNote"),
                                    correctiveAction.getmCompletionNote());
                if (correctiveAction.getmUrl() != null)
                    correctiveActionHelper.bind(
                            correctiveActionHelper
                                    .getColumnIndex("corrective_action_url"),
                            correctiveAction.getmUrl());
                // The same note-required value that applyChanges copies into the preference is
                // also kept on each row.
                if (correctiveAction.getmNoteRequired() != null)
                    correctiveActionHelper.bind(
                            correctiveActionHelper
                                    .getColumnIndex("corrective_action_note_required"),
                            correctiveAction.getmNoteRequired());


                // execute returns the new row id, or -1 if the insert failed. The id is added to
                // the list either way.
                long correctiveActionlocalId = correctiveActionHelper.execute();

                lstCorrectiveActionID.add(correctiveActionlocalId);
            }

            // If any insert throws before this point, endTransaction rolls back every row of the
            // call and the exception reaches the caller. The helper is closed in both cases.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            correctiveActionHelper.close();
        }

        return lstCorrectiveActionID;
    }

    @Override
    public void applyChanges(Context context,
                             List<RemoteCorrectiveAction> remoteCreated,
                             List<RemoteCorrectiveAction> remoteUpdated,
                             List<Long> remoteDeletedIds) {
        ArrayList<ContentProviderOperation> operationsList;

        // Generate the correct Content Provider operations for this model
        operationsList = new ArrayList<ContentProviderOperation>();

        // The server's "note required" is read from the preference (RemoteCorrectiveAction(Cursor), AuditItemFragment)
        List<RemoteCorrectiveAction> downloaded = new ArrayList<>(remoteCreated);
        // Created actions come first and updated ones after, so when several carry the flag the
        // last non-null value wins. For example, created A with true followed by updated B with
        // false leaves the preference false.
        downloaded.addAll(remoteUpdated);
        for (RemoteCorrectiveAction action : downloaded) {
            if (action.getmNoteRequired() != null) {
                // The preference is written before any database change, so it keeps the new value
                // even if the inserts or the batch later fail.
                CorrectiveActionPrefs.INSTANCE.setNoteRequired(context, action.getmNoteRequired());
            }
        }

        // Insert the corrective actions in remoteCreated directly into the database

        if (remoteCreated.size() > 0) {
            for (int i = 0; i < remoteCreated.size(); i++) {
                LogManager.logAction(
                        AppUtils.newBuilderWith("Create Corrective Action  synchro ")
                                .append(remoteCreated.get(i).getmCAItemId())
                                .toString(), "Create Synchronisation",
                        CorrectiveActionSync.class.getCanonicalName());
            }
            // insertCorrectiveActions commits created rows in its own transaction before the batch
            // below runs.
            insertCorrectiveActions(remoteCreated);
        }

        for (RemoteCorrectiveAction update : remoteUpdated) {
            LogManager.logAction(
                    AppUtils.newBuilderWith("Update Corrective Action  synchro ")
                            .append(update.getmCAItemId()).toString(),
                    "Update Synchronisation",
                    CorrectiveActionSync.class.getCanonicalName());

            // Updates find their row through a selection built from the action's identifiers,
            // whereas deletes below match on the local corrective_action__id.
            final SyncIdentifiers.Selection selection =
                    SyncIdentifiers.fromIdentifiers(update.getIdentifiers());
            operationsList
                    .add(ContentProviderOperation
                            .newUpdate(
                                    NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI)
                            .withSelection(selection.getSelection(), selection.getSelectionArgs())
                            .withValues(toContentValues(update)).build());

        }

        // Add a DELETE for each corrective action in remoteDeleted
        for (Long deleted : remoteDeletedIds) {
            LogManager.logAction(
                    "Delete Corrective Action  synchro " + deleted,
                    "Delete Synchronisation",
                    CorrectiveActionSync.class.getCanonicalName());
            operationsList.add(ContentProviderOperation
                    .newDelete(
                            NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI)
                    .withSelection(
                            "corrective_action__id =?",
                            new String[]{String.valueOf(deleted)}).build());
        }

        try {
            // remoteCreated is checked as well because direct inserts leave operationsList empty,
            // and observers still need the notifications. In that case an empty batch is passed to
            // applyBatch.
            if (remoteCreated.size() > 0 || operationsList.size() > 0) {

                // Apply the batch
                context.getContentResolver()
                        .applyBatch(
                                "com.belmenix.audit.providers.NMKContentProvider",
                                operationsList);
                // Notify for CORRECTIVE_ACTION_URI
                context.getContentResolver().notifyChange(
                        NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI,
                        null, false);
                // Notify for AUDIT_ITEMS_URI
                context.getContentResolver().notifyChange(
                        NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null,
                        false);
            }
        } catch (Exception e) {
            // applyBatch declares checked exceptions. Every exception from the batch or the
            // notifications is rethrown unchecked with the original as its cause.
            throw new RuntimeException(e);
        }
    }

}
