/*
 * Applies a server sync batch of internal actions to the local store. insertInternalActions writes
 * each new action to the "internalaction" table and stores its template and department tag id
 * lists as JSON arrays. It also writes the action's company custom fields as child rows linked by
 * the action's server id, all within one SQLite transaction. applyChanges logs each change, runs
 * that insert directly, then sends updates and deletes through the content resolver as one batch
 * and notifies the internal-action URI. needsSync picks which server records replace local rows by
 * comparing updatedAt timestamps.
 */
package app.sync.adapters;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.belmenix.audit.models.remote.InternalActionCompanyCustomField;
import com.belmenix.audit.models.remote.RemoteInternalActionsItems;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.logging.LogManager;
import app.support.AppUtils;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InternalActionSync extends SyncHandler {

    /**
     * Passes a null context to SyncHandler. applyChanges takes its Context as a parameter and uses
     * that one instead.
     */
    protected InternalActionSync() {
        super(null);
    }

    /**
     * Returns true when the local row has no updatedAt, when the server record has none, or when
     * the server time is strictly later in milliseconds. For example, server 09:30:00.500 against
     * local 09:30:00.000 gives true, while equal instants give false.
     */
    @Override
    public boolean needsSync(final RemoteObject inServer, Cursor inLocal) {
        // The index is looked up by name, so the cursor's projection must include
        // internalaction_updatedAt for isNull and getCalendarColumn to read it.
        int timestampIndex = inLocal.getColumnIndex("internalaction_updatedAt");

        if (inLocal.isNull(timestampIndex) || inServer.getUpdatedAt() == null) {
            return true;
        }

        Calendar calServer = DateUtils.toCalendar(inServer.getUpdatedAt());
        Calendar calLocal = AppUtils.getCalendarColumn(inLocal, "internalaction_updatedAt");

        long tsServer = calServer.getTimeInMillis();
        long tsLocal = calLocal.getTimeInMillis();

        return tsServer > tsLocal;
    }

    /**
     * Inserts every action and its custom fields in one transaction. It returns the new local row
     * ids of the actions only, in input order; custom field row ids are not collected.
     */
    public static List<Long> insertInternalActions(List<RemoteInternalActionsItems> internalActionToInsert) {
        SQLiteDatabase database = AppUtils.openWritableDatabase();

        DatabaseUtils.InsertHelper insertHelperInternalActionItems = new DatabaseUtils.InsertHelper(database, "internalaction");
        // Both helpers work on the same database and so share one transaction: the first writes
        // action rows, the second writes their custom field rows.
        DatabaseUtils.InsertHelper insertHelperInternalActionCompanyCustomFields = new DatabaseUtils.InsertHelper(database, "internalActionCompanyCustomField");

        // The list collects action row ids. The finally block ends the transaction, so this call
        // is relied on to open it.
        List<Long> internalActionsIds = AppUtils.beginTransactionList(database);

        try {
            for (int i = 0; i < internalActionToInsert.size(); i++) {

                // Clears the previous action's bindings, so any field left unbound below is stored
                // as NULL.
                insertHelperInternalActionItems.prepareForInsert();

                final RemoteInternalActionsItems internalActionItems = internalActionToInsert.get(i);

                // Auth is stored as the int returned by toInt().
                if (internalActionItems.getAuth() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_auth"), internalActionItems.getAuth().toInt());
                }

                if (internalActionItems.getCreatedAt() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_createdAt"), internalActionItems.getCreatedAt());
                }

                if (internalActionItems.getUpdatedAt() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_updatedAt"), internalActionItems.getUpdatedAt());
                }

                if (internalActionItems.getSyncStatus() != null) {
                    // Stored as the enum ordinal, so reordering the enum's constants would change
                    // what existing rows mean.
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_syncStatus"), internalActionItems.getSyncStatus().ordinal());
                }

                if (internalActionItems.getIsDeleted() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_isDeleted"), internalActionItems.getIsDeleted());
                }

                if (internalActionItems.getmCompanyId() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_companyId"), internalActionItems.getmCompanyId());
                }

                if (internalActionItems.getmTitle() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_title"), internalActionItems.getmTitle());
                }

                if (internalActionItems.getmActionId() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_actionId"), internalActionItems.getmActionId());
                }

                if (internalActionItems.getmDueDate() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_dueDate"), internalActionItems.getmDueDate());
                }

                if (internalActionItems.getmNote() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_note"), internalActionItems.getmNote());
                }

                if (internalActionItems.getmResponsibleGroupId() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_responsibleGroupId"), internalActionItems.getmResponsibleGroupId());
                }

                if (internalActionItems.getmCreatedById() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_createdById"), internalActionItems.getmCreatedById());
                }

                if (internalActionItems.getmFacilityId() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_facilityId"), internalActionItems.getmFacilityId());
                }

                if (internalActionItems.getmFacilityAssetId() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_facilityAssetId"), internalActionItems.getmFacilityAssetId());
                }

                if (internalActionItems.getmFrequencyCount() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_frequencyCount"), internalActionItems.getmFrequencyCount());
                }

                if (internalActionItems.getmFrequencyUnit() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_frequencyUnit"), internalActionItems.getmFrequencyUnit());
                }

                if (internalActionItems.getmRecurrenceEndDate() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_recurrenceEndDate"), internalActionItems.getmRecurrenceEndDate());
                }

                if (internalActionItems.getmOriginalType() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_originalType"), internalActionItems.getmOriginalType());
                }

                if (internalActionItems.getmAssignedById() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_assignedById"), internalActionItems.getmAssignedById());
                }

                if (internalActionItems.getmCompleted() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_completed"), internalActionItems.getmCompleted());
                }

                if (internalActionItems.getmCompletedAt() != null) {
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_completedAt"), internalActionItems.getmCompletedAt());
                }

                if (internalActionItems.getmFrequencyUnit() != null) {

                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_frequencyUnit"), internalActionItems.getmFrequencyUnit());
                }

                if (internalActionItems.getmNoteRequired() != null) {

                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_noterequired"), internalActionItems.getmNoteRequired());
                }

                // Template ids are copied into a new ArrayList and stored as a JSON array string;
                // ids 4 and 9 become "[4,9]". A null or empty list leaves the column NULL rather
                // than storing "[]".
                if (internalActionItems.getCompanyTemplateIds() != null && internalActionItems.getCompanyTemplateIds().size() > 0) {
                    List<Long> verificationIdList = new ArrayList<>();
                    verificationIdList.addAll(internalActionItems.getCompanyTemplateIds());

                    Gson gson = new Gson();
                    String json = gson.toJson(verificationIdList);
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_templatesIds"), json);

                }

                // Department tag ids follow the same rule into the internalaction_tagsTds column:
                // ids 12 and 30 become "[12,30]", and a null or empty list leaves the column NULL.
                if (internalActionItems.getmDepartmentTagIds() != null && internalActionItems.getmDepartmentTagIds().size() > 0) {
                    List<Long> verificationTagIdList = new ArrayList<>();
                    verificationTagIdList.addAll(internalActionItems.getmDepartmentTagIds());

                    Gson gson = new Gson();
                    String tagJson = gson.toJson(verificationTagIdList);
                    insertHelperInternalActionItems.bind(insertHelperInternalActionItems.getColumnIndex("internalaction_tagsTds"), tagJson);

                }

                // InsertHelper reports a failed insert by returning -1 rather than throwing. The
                // loop continues, and -1 is added to the list like any other id.
                long internalActionId = insertHelperInternalActionItems.execute();

                internalActionsIds.add(internalActionId);

                // Custom field rows are written only after their parent action row, one row per
                // field. A null list writes none.
                if (internalActionItems.getCompanyCustomFields() != null) {
                    for (InternalActionCompanyCustomField internalActionCompanyCustomField : internalActionItems.getCompanyCustomFields()) {
                        // Clears the previous custom field's bindings, so optional columns left
                        // unbound here are stored as NULL.
                        insertHelperInternalActionCompanyCustomFields.prepareForInsert();
                        // Each child row is linked to its action by the server action id from
                        // getmActionId(), not by the local row id just returned.
                        insertHelperInternalActionCompanyCustomFields.bind(insertHelperInternalActionCompanyCustomFields.getColumnIndex("internalActionCompanyCustomField_internalActionId"), internalActionItems.getmActionId());

                        if (internalActionCompanyCustomField.getCheckListCompanyFieldId() != null) {
                            insertHelperInternalActionCompanyCustomFields.bind(insertHelperInternalActionCompanyCustomFields.getColumnIndex("internalActionCompanyCustomField_templateCustomFieldID"), internalActionCompanyCustomField.getCheckListCompanyFieldId());
                        }

                        if (internalActionCompanyCustomField.getInternalActionId() != null) {
                            insertHelperInternalActionCompanyCustomFields.bind(insertHelperInternalActionCompanyCustomFields.getColumnIndex("internalActionCompanyCustomField_customFieldID"), internalActionCompanyCustomField.getInternalActionId());
                        }

                        if (internalActionCompanyCustomField.getFieldType() != null) {
                            insertHelperInternalActionCompanyCustomFields.bind(insertHelperInternalActionCompanyCustomFields.getColumnIndex("internalActionCompanyCustomField_fieldType"), internalActionCompanyCustomField.getFieldType());
                        }

                        // Name, date and value are bound for every custom field, whereas the three
                        // fields above are bound only when present.
                        insertHelperInternalActionCompanyCustomFields.bind(insertHelperInternalActionCompanyCustomFields.getColumnIndex("internalActionCompanyCustomField_name"), internalActionCompanyCustomField.getName());
                        insertHelperInternalActionCompanyCustomFields.bind(insertHelperInternalActionCompanyCustomFields.getColumnIndex("internalActionCompanyCustomField_date"), internalActionCompanyCustomField.getDate());
                        insertHelperInternalActionCompanyCustomFields.bind(insertHelperInternalActionCompanyCustomFields.getColumnIndex("internalActionCompanyCustomField_value"), internalActionCompanyCustomField.getValue());

                        // The custom field's own row id is not kept.
                        insertHelperInternalActionCompanyCustomFields.execute();
                    }
                }

            }
            // Commits action rows and custom field rows together. An exception thrown before this
            // point rolls back both.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            insertHelperInternalActionItems.close();
        }
        return internalActionsIds;
    }

    /**
     * Takes raw lists: inserts and updates must hold RemoteInternalActionsItems objects and
     * deletes must hold Long local row ids, or the casts throw ClassCastException.
     * insertInternalActions commits the inserts before the batch is built, so a failure in
     * applyBatch leaves them stored.
     */
    @Override
    public void applyChanges(Context context, List inserts, List updates, List deletes) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (inserts.size() > 0) {

            for (int i = 0; i < inserts.size(); i++) {
                // Writes one log entry per action, keyed by getId(), before any row is written.
                LogManager.logAction(AppUtils.newBuilderWith("Create Internal Action  synchro ").append(((RemoteInternalActionsItems) inserts.get(i)).getId()).toString(), "Create Synchronisation", InternalActionSync.class.getCanonicalName());
            }

            insertInternalActions(inserts);
        }

        for (RemoteInternalActionsItems internalActionUpdate : (List<RemoteInternalActionsItems>) updates) {

            LogManager.logAction(AppUtils.newBuilderWith("Update Internal Action synchro ").append(internalActionUpdate.getId()).toString(), "Update Synchronisation", InternalActionSync.class.getCanonicalName());

            // The selection and its arguments come from the record's identifiers, so the update
            // changes the existing local row in place.
            SyncIdentifiers.Selection selection = SyncIdentifiers.fromIdentifiers(internalActionUpdate.getIdentifiers());

            // Updates and deletes go through INTERNAL_ACTION_TO_COMPLETE_URI, the same URI that is
            // notified after the batch.
            operations.add(ContentProviderOperation
                    .newUpdate(NMKContentProvider.ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI)
                    .withSelection(selection.getSelection(), selection.getSelectionArgs())
                    .withValues(toContentValues(internalActionUpdate))
                    .build());

        }

        for (Long deleteLocalId : (List<Long>) deletes) { // Deletes match the local row id.

            LogManager.logAction("Delete Internal Action synchro " + deleteLocalId, "Delete Synchronisation", InternalActionSync.class.getCanonicalName());

            operations.add(ContentProviderOperation
                    .newDelete(NMKContentProvider.ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI)
                    .withSelection("internalaction__id =?", new String[]{String.valueOf(deleteLocalId)})
                    .build());
        }

        try {
            // This also runs when the only changes were inserts. The batch is empty then, but the
            // notification is still needed because the direct SQLite inserts bypass the provider.
            if (inserts.size() > 0 || operations.size() > 0) {
                context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
                // Only this URI is notified, and the false flag asks for no network sync.
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI, null, false);
            }
        } catch (Exception e) {
            // Any failure, including the batch's checked RemoteException or
            // OperationApplicationException, is rethrown unchecked with the original as its cause.
            throw new RuntimeException(e);
        }

    }
}
