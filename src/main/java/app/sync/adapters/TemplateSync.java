/*
 * Applies a batch of remote template changes to the local database and decides which remote
 * templates count as changed. needsSync compares one remote template with its local cursor row.
 * applyChanges writes new templates straight to SQLite inside one transaction, together with their
 * company custom fields and tag links, while updates and deletes are queued as content provider
 * operations and applied as one batch. After that batch, replaceTemplateTags rebuilds the tag
 * links of each updated template in a second transaction, and only then are observers of the
 * templates URI notified. The three nested statement wrappers hold compiled SQL that is reused for
 * each row.
 */
package app.sync.adapters;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteTemplateCompanyCustomField;
import com.belmenix.audit.providers.NMKContentProvider;

import app.support.AppUtils;
import app.logging.LogManager;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemplateSync extends SyncHandler {

    public TemplateSync(Context context) {
        super(context);
    }

    /**
     * Checks in this order: a change of unlock state wins; otherwise, when both sides have an
     * update time, the remote one must be strictly later; otherwise the remote template counts as
     * changed only if it has a title. Example: local updatedAt 10:00 and remote 10:00 gives false,
     * while remote 10:01 gives true. The cursor must be positioned on the local row and must
     * include the template_unlocked and template_updatedAt columns.
     */
    @SuppressLint("Range")
    @Override
    public boolean needsSync(RemoteObject newObject, Cursor localCursor) {
        RemoteTemplate newTemplate = (RemoteTemplate) newObject;

        // Holds the stored unlock state, which is true only when the column equals 1.
        boolean unlockedHasChanged = localCursor.getInt(localCursor.getColumnIndex("template_unlocked")) == 1;

        // A null remote flag skips this test rather than counting as a change. For example, stored
        // 0 and remote true returns true at once, without looking at dates.
        if (newTemplate.getUnlocked() != null && (unlockedHasChanged != newTemplate.getUnlocked())) {
            //Unlock status has changed
            return true;
        } else if (localCursor.isNull(localCursor.getColumnIndex("template_updatedAt")) == false && newTemplate.getUpdatedAt() != null) {
            // Both times are compared in epoch milliseconds, and equal times yield false.
            Calendar remoteUpdatedAt = DateUtils.parseDate(newTemplate.getUpdatedAt());
            Calendar localUpdatedAt = AppUtils.getCalendarColumn(localCursor, "template_updatedAt");
            return (remoteUpdatedAt.getTimeInMillis() > localUpdatedAt.getTimeInMillis());
        } else {
            // Reached when either update time is missing; a template without a title is not
            // treated as needing sync.
            return newTemplate.getTitle() != null;
        }
    }

    /**
     * Inserts go straight to the database, while updates and deletes are queued in operations and
     * applied through the content resolver at the end. The three lists are raw, so each element is
     * cast to RemoteTemplate or Long, and an element of another type fails with
     * ClassCastException.
     */
    @Override
    public void applyChanges(Context context, List insertedObjects, List updatedObjects, List deletedObjectIDs) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (insertedObjects.size() > 0) {
            for (int i = 0; i < insertedObjects.size(); i++) {
                // Logs every new template id before any row is written, so the log lists them even
                // if the insert transaction later rolls back.
                LogManager.logAction("Create Template " + " synchro "+((RemoteTemplate) insertedObjects.get(i)).getTemplateId(), "Create Synchronisation", TemplateSync.class.getCanonicalName());
            }

            SQLiteDatabase db = AppUtils.openWritableDatabase();

            DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(db, "template");
            DatabaseUtils.InsertHelper customFieldInserter = new DatabaseUtils.InsertHelper(db, "templateCompanyCustomFieldTable");
            // Compiled once and reused for every template and tag in this transaction; binding new
            // values replaces the previous ones before each execute.
            TagInserter tagInserter = new TagInserter(db);
            TemplateTagInserter templateTagInserter = new TemplateTagInserter(db);

            // Paired with endTransaction in the finally block; each new row id is appended to this
            // list.
            ArrayList<Long> insertIDs = AppUtils.beginTransactionList(db);

            try {
                for (int i = 0; i < insertedObjects.size(); i++) {
                    // Clears the bindings left from the previous template, so a column whose value
                    // is null here does not receive the prior row's value.
                    insertHelper.prepareForInsert();

                    RemoteTemplate newTemplate = (RemoteTemplate) insertedObjects.get(i);

                    if (newTemplate.getCreatedAt() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_createdAt"), newTemplate.getCreatedAt());
                    }
                    if (newTemplate.getUpdatedAt() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_updatedAt"), newTemplate.getUpdatedAt());
                    }
                    if (newTemplate.getSyncStatus() != null) {
                        // Stored as the enum's ordinal, so reordering the sync status constants
                        // changes the meaning of rows already stored.
                        insertHelper.bind(insertHelper.getColumnIndex("template_syncStatus"), newTemplate.getSyncStatus().ordinal());
                    }
                    if (newTemplate.getIsDeleted() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_isDeleted"), newTemplate.getIsDeleted());
                    }
                    if (newTemplate.getTemplateId() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_templateId"), newTemplate.getTemplateId());
                    }
                    if (newTemplate.getLanguage() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_language"), newTemplate.getLanguage());
                    }
                    if (newTemplate.getTitle() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_title"), newTemplate.getTitle());
                    }
                    if (newTemplate.getScope() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_scope"), newTemplate.getScope());
                    }
                    if (newTemplate.getStatuses() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_statuses"), newTemplate.getStatuses());
                    }

                    if (newTemplate.getLinkifyItems() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_linkifyItems"), newTemplate.getLinkifyItems());
                    }
                    if (newTemplate.getPriceInCents() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_priceInCents"), newTemplate.getPriceInCents());
                    }
                    if (newTemplate.getApplePuchaseId() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_applePurchaseId"), newTemplate.getApplePuchaseId());
                    }
                    if (newTemplate.getUseCount() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_useCount"), newTemplate.getUseCount());
                    }
                    if (newTemplate.getDownloadCount() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_downloadCount"), newTemplate.getDownloadCount());
                    }
                    if (newTemplate.getUnlocked() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_unlocked"), newTemplate.getUnlocked());
                    }
                    if (newTemplate.getItemsUpdatedAt() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_itemsUpdatedAt"), newTemplate.getItemsUpdatedAt());
                    }
                    if (newTemplate.getUrl() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_url"), newTemplate.getUrl());
                    }
                    // Set to 0 for every inserted template, without reading any value from the
                    // remote object.
                    insertHelper.bind(insertHelper.getColumnIndex("template_page"), 0);

                    if (newTemplate.getCompanyId() != null) {
                        insertHelper.bind(insertHelper.getColumnIndex("template_companyId"), newTemplate.getCompanyId());
                    }

                    if (newTemplate.getmRemoteCustomLabel() != null) {
                        // The custom labels are stored as one JSON text column produced by Gson,
                        // not as separate rows.
                        Gson gson = new Gson();
                        String labels = gson.toJson(newTemplate.getmRemoteCustomLabel());
                        insertHelper.bind(insertHelper.getColumnIndex("template_cutom_label"), labels);
                    }

                    // The local row id returned here is the key that the custom field and tag link
                    // rows below point to; InsertHelper returns -1 if an error occurred.
                    long id = insertHelper.execute();
                    insertIDs.add(id);

                    if (newTemplate.getCompanyCustomFields() != null && newTemplate.getCompanyCustomFields().size() > 0) {
                        for (RemoteTemplateCompanyCustomField customField : newTemplate.getCompanyCustomFields()) {
                            // Each custom field row is linked to the template through this local
                            // row id, not through the remote template id.
                            customFieldInserter.prepareForInsert();

                            customFieldInserter.bind(customFieldInserter.getColumnIndex("templateCompanyCustomFieldTable_templateID"), id);
                            customFieldInserter.bind(customFieldInserter.getColumnIndex("templateCompanyCustomFieldTable_customFieldID"), customField.getId());
                            customFieldInserter.bind(customFieldInserter.getColumnIndex("templateCompanyCustomFieldTable_createdAt"), customField.getCreatedAt());
                            customFieldInserter.bind(customFieldInserter.getColumnIndex("templateCompanyCustomFieldTable_updatedAt"), customField.getUpdatedAt());
                            customFieldInserter.bind(customFieldInserter.getColumnIndex("templateCompanyCustomFieldTable_fieldType"), customField.getFieldType());
                            customFieldInserter.bind(customFieldInserter.getColumnIndex("templateCompanyCustomFieldTable_name"), customField.getName());

                            customFieldInserter.execute();
                        }
                    }

                    // Each tag is first ensured in the tag table, then linked to this template by
                    // looking up its local id from the remote tag id. A template with an empty tag
                    // list gets no links.
                    if (newTemplate.getTags() != null) {
                        for (RemoteTag tag : newTemplate.getTags()) {
                            tagInserter.insert(tag);
                            templateTagInserter.insert(id, tag.getTagId());
                        }
                    }
                }

                // Marks the whole batch as committed. If any insert throws before this point,
                // endTransaction rolls back every template, custom field and tag link inserted
                // above.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                insertHelper.close();
                customFieldInserter.close();
            }
        }

        // Each update becomes three kinds of operation in this order: the template row update, a
        // delete of all its custom fields, then one insert per current custom field. The delete
        // must come before the inserts because applyBatch runs operations in list order.
        for (Object updatedObject : updatedObjects) {
            LogManager.logAction("Update Template " + " synchro "+(((RemoteTemplate) updatedObject).getTemplateId()), "Update Synchronisation", TemplateSync.class.getCanonicalName());
            RemoteTemplate updatedTemplate = (RemoteTemplate) updatedObject;

            SyncIdentifiers.Selection selection = SyncIdentifiers.fromIdentifiers(updatedTemplate.getIdentifiers());
            ContentProviderOperation update = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.TEMPLATES_URI)
                    .withSelection(selection.getSelection(), selection.getSelectionArgs())
                    .withValues(toContentValues(updatedTemplate))
                    .build();
            operations.add(update);

            // Custom fields are replaced as a whole instead of diffed. A field absent from the
            // remote list is therefore removed locally, and a null or empty list leaves the
            // template with none.
            operations.add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.TEMPLATE_COMPANY_CUSTOM_FIELDS_URI)
                    .withSelection("templateCompanyCustomFieldTable_templateID = ?", new String[]{String.valueOf(updatedTemplate.getId())})
                    .build());

            if (updatedTemplate.getCompanyCustomFields() != null && updatedTemplate.getCompanyCustomFields().size() > 0) {
                for (RemoteTemplateCompanyCustomField customField : updatedTemplate.getCompanyCustomFields()) {
                    operations.add(ContentProviderOperation.newInsert(NMKContentProvider.ProviderUris.TEMPLATE_COMPANY_CUSTOM_FIELDS_URI)
                            .withValue("templateCompanyCustomFieldTable_templateID", updatedTemplate.getId())
                            .withValue("templateCompanyCustomFieldTable_customFieldID", customField.getId())
                            .withValue("templateCompanyCustomFieldTable_fieldType", customField.getFieldType())
                            .withValue("templateCompanyCustomFieldTable_name", customField.getName())
                            .withValue("templateCompanyCustomFieldTable_createdAt", customField.getCreatedAt())
                            .withValue("templateCompanyCustomFieldTable_updatedAt", customField.getUpdatedAt())
                            .build());
                }
            }
        }

        // The cast is needed because the list is raw. Each id is matched against template__id, and
        // custom field rows with the same template id are deleted alongside the template row.
        for (Long id : (List<Long>) deletedObjectIDs) {
            LogManager.logAction("Delete Template " + " synchro "+id, "Delete Synchronisation", TemplateSync.class.getCanonicalName());
            operations.add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.TEMPLATES_URI).withSelection("template__id = ?", new String[]{String.valueOf(id)}).build());
            operations.add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.TEMPLATE_COMPANY_CUSTOM_FIELDS_URI)
                    .withSelection("templateCompanyCustomFieldTable_templateID = ?", new String[]{String.valueOf(id)})
                    .build());
        }

        try {
            // The inserted-objects check lets a run that has only inserts still reach
            // notifyChange; in that case applyBatch receives an empty list.
            if (insertedObjects.size() > 0 || operations.size() > 0) {
                context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
                // Runs after the batch and outside it, in its own database transaction. A failure
                // here leaves the batch's updates in place but skips the notification.
                replaceTemplateTags(updatedObjects);
                // Observers are told only after both the batch and the tag rebuild have finished;
                // false means no network sync is requested.
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.TEMPLATES_URI, null, false);
            }
        } catch (Exception e) {
            // Wraps the checked exceptions thrown by applyBatch, and any failure from
            // replaceTemplateTags, so callers see an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes every tag link of each template and re-creates one link per current remote tag, all
     * in one transaction. Tag rows themselves are only ever added here, never removed. A template
     * whose tag list is null ends up with no links, and an empty input list commits an empty
     * transaction.
     */
    public final void replaceTemplateTags(List<RemoteTemplate> updatedObject) {
        SQLiteDatabase db = AppUtils.openWritableDatabase();

        TagInserter tagInserter = new TagInserter(db);
        TemplateTagInserter templateTagInserter = new TemplateTagInserter(db);
        TemplateTagDeleter templateTagDeleter = new TemplateTagDeleter(db);

        db.beginTransaction();

        try {
            for (RemoteObject object : updatedObject) {
                RemoteTemplate remoteTemplate = (RemoteTemplate) object;

                // Deletion has to come before the inserts; otherwise the old links would stay next
                // to the new ones and duplicate them.
                templateTagDeleter.delete(remoteTemplate.getId());

                if (remoteTemplate.getTags() != null) {
                    for (RemoteTag tag : remoteTemplate.getTags()) {
                        tagInserter.insert(tag);
                        templateTagInserter.insert(object.getId(), tag.getTagId());
                    }
                }

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * INSERT OR IGNORE skips the row instead of failing when it would break a constraint on the
     * tag table, which leaves any conflicting stored row unchanged and keeps the surrounding
     * transaction alive.
     */
    public static class TagInserter {
        private final SQLiteStatement statement;

        public TagInserter(SQLiteDatabase db) {
            statement = db.compileStatement(
                    "INSERT OR IGNORE INTO tag (tag_createdAt, tag_updatedAt, tag_tagId, tag_name)VALUES (?, ?, ?, ?)");
        }

        /**
         * All four values are bound on every call, overwriting those of the previous tag.
         * bindString rejects null, so the created time, updated time and name must be present.
         */
        public void insert(RemoteTag tag) {
            statement.bindString(1, tag.getCreatedAt());
            statement.bindString(2, tag.getUpdatedAt());
            statement.bindLong(3, tag.getTagId());
            statement.bindString(4, tag.getName());
            statement.execute();
        }
    }

    /**
     * Uses INSERT ... SELECT so the link stores the tag's local tag__id, found by its remote
     * tag_tagId. When no tag row matches, nothing is inserted; when several match, one link is
     * added per match.
     */
    public static class TemplateTagInserter {
        private final SQLiteStatement statement;

        public TemplateTagInserter(SQLiteDatabase db) {
            statement = db.compileStatement(
                    "INSERT INTO templateTag (templateTag_localTemplateId, templateTag_localTagId) SELECT ?, tag__id FROM tag WHERE tag_tagId = ?");
        }

        public void insert(long localTemplateID, long remoteTagID) {
            statement.bindLong(1, localTemplateID);
            statement.bindLong(2, remoteTagID);
            statement.execute();
        }
    }

    public static class TemplateTagDeleter {
        private final SQLiteStatement statement;

        public TemplateTagDeleter(SQLiteDatabase db) {
            statement = db.compileStatement(
                    "DELETE FROM templateTag WHERE templateTag_localTemplateId = ?");
        }

        /**
         * Removes all tag links whose local template id equals the bound value; a delete that
         * matches no rows is not an error.
         */
        public void delete(long remoteTemplateID) {
            statement.bindLong(1, remoteTemplateID);
            statement.execute();
        }
    }
}
