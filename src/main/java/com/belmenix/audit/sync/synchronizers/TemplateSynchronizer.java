/*
 * Copies server templates into the local template table, together with each template's custom
 * field names, which are stored as separate templateCustomField rows. New templates and their
 * fields are written in one direct transaction by doBulkInsertOptimised. Updates and deletes go
 * through one content provider batch applied afterwards. For each updated template, the batch also
 * deletes its custom field rows and inserts the remote list again. isRemoteEntityNewerThanLocal
 * treats a change in the unlocked flag as newer before it looks at timestamps.
 */
package com.belmenix.audit.sync.synchronizers;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.belmenix.audit.NMKApplication;
import app.database.tables.AuditDatabase;
import com.belmenix.audit.logging.LoggingUtils;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.providers.NMKContentProvider;
import app.util.DateUtils;
import com.belmenix.audit.utils.SyncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemplateSynchronizer
        extends BaseSynchronizer<RemoteTemplate> {

    public TemplateSynchronizer(final Context context) {
        super(context);
    }




    /**
     * Bulk insert templates to the database and return the list
     * of new IDs of inserted items.
     *
     * @param remoteTemplates the remote templates
     * @return list of new IDs of inserted items
     */
    public static List<Long> doBulkInsertOptimised(
            final List<RemoteTemplate> remoteTemplates) {

        // A null list returns null. An empty list returns an empty list and inserts nothing.
        if (remoteTemplates == null) {
            return null;
        }

        DatabaseUtils.InsertHelper ih;
        // The second helper writes custom field rows into the same database and the same
        // transaction as the template rows, so a template and its fields commit or roll back
        // together.
        DatabaseUtils.InsertHelper ih2;
        final SQLiteDatabase db =
                AuditDatabase.getInstance(
                        NMKApplication.getContext()).getWritableDatabase();

        // use insertHelper for faster insertion
        ih = new DatabaseUtils.InsertHelper(db, "template");
        ih2 = new DatabaseUtils.InsertHelper(db, "templateCustomField");

        final List<Long> ids =
                new ArrayList<Long>();

        // One transaction covers every template and every custom field row in the call.
        db.beginTransaction();
        try {
            for (int i = 0; i < remoteTemplates.size(); i++) {
                // Clears the previous template's bindings, so every field skipped for this
                // template is stored as NULL.
                ih.prepareForInsert();

                RemoteTemplate remoteTemplate = remoteTemplates.get(i);

                if (remoteTemplate.getCreatedAt() != null) {
                    ih.bind(ih.getColumnIndex("template_createdAt"), remoteTemplate.getCreatedAt());
                }
                if (remoteTemplate.getUpdatedAt() != null) {
                    ih.bind(ih.getColumnIndex("template_updatedAt"), remoteTemplate.getUpdatedAt());
                }
                if (remoteTemplate.getSyncStatus() != null) {
                    // The sync status is stored as its enum ordinal, so the order of the enum
                    // constants must stay stable.
                    ih.bind(ih.getColumnIndex("template_syncStatus"), remoteTemplate.getSyncStatus().ordinal());
                }
                if (remoteTemplate.getIsDeleted() != null) {
                    ih.bind(ih.getColumnIndex("template_isDeleted"), remoteTemplate.getIsDeleted().booleanValue());
                }
                if (remoteTemplate.getTemplateId() != null) {
                    ih.bind(ih.getColumnIndex("template_templateId"), remoteTemplate.getTemplateId().longValue());
                }
                if (remoteTemplate.getLanguage() != null) {
                    ih.bind(ih.getColumnIndex("template_language"), remoteTemplate.getLanguage());
                }
                if (remoteTemplate.getTitle() != null) {
                    ih.bind(ih.getColumnIndex("template_title"), remoteTemplate.getTitle());
                }
                if (remoteTemplate.getScope() != null) {
                    ih.bind(ih.getColumnIndex("template_scope"), remoteTemplate.getScope());
                }

                if (remoteTemplate.getStatuses() != null) {
                    ih.bind(ih.getColumnIndex("template_statuses"), remoteTemplate.getStatuses());
                }

                if (remoteTemplate.getLinkifyItems() != null) {
                    ih.bind(ih.getColumnIndex("template_linkifyItems"), remoteTemplate.getLinkifyItems().booleanValue());
                }
                if (remoteTemplate.getPriceInCents() != null) {
                    ih.bind(ih.getColumnIndex("template_priceInCents"), remoteTemplate.getPriceInCents().intValue());
                }
                if (remoteTemplate.getApplePuchaseId() != null) {
                    ih.bind(ih.getColumnIndex("template_applePurchaseId"), remoteTemplate.getApplePuchaseId());
                }
                if (remoteTemplate.getUseCount() != null) {
                    ih.bind(ih.getColumnIndex("template_useCount"), remoteTemplate.getUseCount().intValue());
                }
                if (remoteTemplate.getDownloadCount() != null) {
                    ih.bind(ih.getColumnIndex("template_downloadCount"), remoteTemplate.getDownloadCount().intValue());
                }
                if (remoteTemplate.getUnlocked() != null) {
                    ih.bind(ih.getColumnIndex("template_unlocked"), remoteTemplate.getUnlocked().booleanValue());
                }
                if (remoteTemplate.getItemsUpdatedAt() != null) {
                    ih.bind(ih.getColumnIndex("template_itemsUpdatedAt"), remoteTemplate.getItemsUpdatedAt());
                }
                if (remoteTemplate.getUrl() != null) {
                    ih.bind(ih.getColumnIndex("template_url"), remoteTemplate.getUrl());
                }
                // Every inserted template starts with template_page set to 0, whatever the remote
                // data contains.
                ih.bind(ih.getColumnIndex("template_page"), 0);
                if (remoteTemplate.getCompanyId() != null) {
                    ih.bind(ih.getColumnIndex("template_companyId"), remoteTemplate.getCompanyId().longValue());
                }
               if (remoteTemplate.getmRemoteCustomLabel() != null) {
                   // The custom label object is serialized to a JSON string with Gson and stored
                   // in the template_cutom_label text column.
                   Gson gson = new Gson();
                   String customField = gson.toJson(remoteTemplate.getmRemoteCustomLabel());
                   ih.bind(ih.getColumnIndex("template_cutom_label"), customField);
               }

                // The template row must be inserted before its custom fields, because each field
                // row stores the new row id as its localTemplateId.
                final long newlyCreatedTabletId
                        = ih.execute();

                ids.add(newlyCreatedTabletId);

                // Each custom field name becomes one templateCustomField row linked to the new
                // template row. For example, a template with three names produces one template row
                // and three field rows.
                if (remoteTemplate.getCustomFields() != null) {
                    for (final String customField : remoteTemplate.getCustomFields()) {
                        ih2.prepareForInsert();
                        ih2.bind(ih2.getColumnIndex("templateCustomField_localTemplateId"), newlyCreatedTabletId);
                        ih2.bind(ih2.getColumnIndex("templateCustomField_name"), customField);
                        ih2.execute();
                    }
                }
            }
            // Commits templates and custom fields together. If any insert throws before this line,
            // all of them are rolled back.
            db.setTransactionSuccessful();
        } finally {
            // Ends the transaction and closes both helpers, whether the loop finished or threw.
            db.endTransaction();
            ih.close();
            ih2.close();
        }
        return ids;
    }


    /**
     * Inserts commit first and on their own. The operations built below then run as one batch, in
     * the order they were added.
     */
    @Override
    protected void performSynchronizationOperations(
            final Context context,
            final List<RemoteTemplate> templatesToInsert,
            final List<RemoteTemplate> templatesToUpdate,
            final List<Long> identifiersToDelete) {

        final ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();

        // One log entry is written per template to insert, with its template id. The returned ids
        // are not used.
        if (templatesToInsert.size()>0){
            for(int i=0; i<templatesToInsert.size(); i++){
                LoggingUtils.updateLog("Create Template  synchro " + templatesToInsert.get(i).getTemplateId(), "Create Synchronisation",TemplateSynchronizer.class.getCanonicalName());
            }
            doBulkInsertOptimised(templatesToInsert);
        }

        for (final RemoteTemplate r : templatesToUpdate) {
            LoggingUtils.updateLog("Update Template  synchro " + r.getTemplateId(), "Update Synchronisation",TemplateSynchronizer.class.getCanonicalName());
            final SyncUtil.Selection selection =
                    SyncUtil.buildSelection(
                            r.getIdentifiers());
            operations.add(
                    ContentProviderOperation
                            .newUpdate(NMKContentProvider.ProviderUris.TEMPLATES_URI)
                            .withSelection(selection.getQuery(), selection.getValues())
                            .withValues(
                                    getContentValuesForRemoteEntity(r))
                            .build());

            // Custom fields are replaced rather than merged: the delete is queued before the
            // inserts, so the old rows are removed first and the new ones are not. Reversing this
            // order would delete the rows just inserted. The local template id used here is
            // r.getId().
            operations.add(
                    ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.TEMPLATE_CUSTOM_FIELDS_URI)
                            .withSelection("templateCustomField_localTemplateId = ?",
                                    new String[] {String.valueOf(r.getId())})
                            .build());

            // When the remote custom fields are null, the existing rows are still deleted and none
            // are inserted.
            if (r.getCustomFields() != null) {
                for (final String customField : r.getCustomFields()) {
                    operations.add(
                            ContentProviderOperation.newInsert(NMKContentProvider.ProviderUris.TEMPLATE_CUSTOM_FIELDS_URI)
                                    .withValue("templateCustomField_localTemplateId", r.getId())
                                    .withValue("templateCustomField_name", customField)
                                    .build());
                }
            }
        }

        // Templates are deleted by the local primary key column template__id, one operation per
        // id.
        for (final Long id : identifiersToDelete) {
            LoggingUtils.updateLog("Delete Template  synchro " + id, "Delete Synchronisation",TemplateSynchronizer.class.getCanonicalName());
            operations.add(
                    ContentProviderOperation
                            .newDelete(NMKContentProvider.ProviderUris.TEMPLATES_URI)
                            .withSelection(
                                    "template__id = ?",
                                    new String[]{String.valueOf(id)})
                            .build());
        }

        try {
            // Inserts count toward the guard, so the templates URI is notified after an
            // insert-only sync. When all three lists are empty, no batch runs and no one is
            // notified.
            if (templatesToInsert.size()>0 || operations.size()>0){
                context.getContentResolver().applyBatch(
                        "com.belmenix.audit.providers.NMKContentProvider",
                        operations);
                // Only the templates URI is notified, even though the batch also changes custom
                // field rows.
                context.getContentResolver().notifyChange(
                        NMKContentProvider.ProviderUris.TEMPLATES_URI, null, false);
            }
        } catch (Exception e) {
            // Checked exceptions from applyBatch are rethrown unchecked. Templates inserted
            // earlier in this sync stay committed.
            throw new RuntimeException(e);
        }

    }


    /**
     * Three checks run in order. First, an unlocked flag that differs between remote and local
     * returns true. Second, a missing updatedAt on either side returns true. Otherwise the remote
     * template is newer only if its updatedAt is strictly later.
     */
    @Override
    protected boolean isRemoteEntityNewerThanLocal(final RemoteTemplate remoteTemplate,
                                                   final Cursor cursorForLocalEntityToSync) {

        // assume that local != null, but still need to compare with remote
        boolean isRemoteNewer = true;

        // if remote unlocked state differs from the local one, treat remote as newer
        boolean isLocalTemplateHasValueTrueInColumnLocked =
                cursorForLocalEntityToSync.getInt(
                        cursorForLocalEntityToSync.getColumnIndex("template_unlocked"))
                        == 1;

        // A difference in the unlocked flag wins over the timestamps. For example, local 0 with
        // remote true returns true even when the remote updatedAt is older. A null remote flag
        // skips this check.
        if (remoteTemplate.getUnlocked() != null
            &&
            isLocalTemplateHasValueTrueInColumnLocked != remoteTemplate.getUnlocked()) {

            return true;

        }

        // treat template as newer if either side doesn't have a date to compare
        if (cursorForLocalEntityToSync.isNull(
                cursorForLocalEntityToSync.getColumnIndex("template_updatedAt"))
            ||
            remoteTemplate.getUpdatedAt() == null) {

            // Without both timestamps the two records cannot be compared, so the remote template
            // is taken.
            return true;

        }

        final Calendar remoteUpdatedAt =
                DateUtils.toCalendar(
                        remoteTemplate.getUpdatedAt());

        final Calendar localUpdatedAt =
                DateUtils.toCalendar(
                        cursorForLocalEntityToSync.getString(
                                cursorForLocalEntityToSync.getColumnIndex(
                                        "template_updatedAt")));

        // Equal times are not newer. For example, both at 2000 ms gives false, while remote 2001
        // and local 2000 gives true.
        if (remoteUpdatedAt.getTimeInMillis()
            <= localUpdatedAt.getTimeInMillis()) {

            isRemoteNewer = false;

        }

        return isRemoteNewer;

    }

}
