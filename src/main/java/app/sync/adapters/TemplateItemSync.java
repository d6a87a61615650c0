/*
 * Applies server changes for template items to the local store. New items are inserted directly
 * into SQLite in one transaction. Their status answer and colour pairs are flattened into two
 * comma-separated columns. Updates are queued as provider operations. Before each item deletion is
 * queued, its template media rows are deleted at once. One batch is then applied and the template
 * item URI is notified.
 */
package app.sync.adapters;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTemplateItem;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import app.database.tables.AuditDatabase;
import app.logging.LogManager;
import app.support.AppUtils;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemplateItemSync extends SyncHandler {

    /**
     * Uses the same rule as TaskSync.needsSync, applied to templateItem_updatedAt. A NULL on
     * either side accepts the server copy; otherwise only a strictly later server time does.
     */
    @SuppressLint("Range")
    @Override
    public boolean needsSync(RemoteObject serverResult, Cursor cursor) {
        RemoteTemplateItem remoteTemplateItem = (RemoteTemplateItem)serverResult;
        boolean isColumnNull = cursor.isNull(cursor.getColumnIndex("templateItem_updatedAt"));
        boolean response = true;
        if (!isColumnNull && remoteTemplateItem.getUpdatedAt()!=null) {
            Calendar serverCal = DateUtils.toCalendar(remoteTemplateItem.getUpdatedAt());

            // Get the existing update time
            Calendar localCal = AppUtils.getCalendarColumn(cursor, "templateItem_updatedAt");

            // Don't update if the server's version is older or equal
            response =  serverCal.getTimeInMillis() > localCal.getTimeInMillis();
        }

        return response;

    }

    @Override
    public void applyChanges(Context ctx, List creations, List updates, List deletions) {
        List<ContentProviderOperation> operations = new ArrayList<>();

        // Creations are inserted directly rather than through the provider, so they need the
        // separate check on the notification step below.
        if (creations.size()>0) {

            for (int i=0;i<creations.size();i++) {
                String message = "Create Template Item synchro";
                LogManager.logAction(message, "Create Synchronisation", TemplateItemSync.class.getCanonicalName());
            }

            SQLiteDatabase db = AppUtils.openWritableDatabase();
            DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, "templateItem");

            // The returned list collects each new row id. The finally block ends the transaction,
            // so an exception on any item rolls back the whole set of creations.
            List<Long> createdIDs = AppUtils.beginTransactionList(db);
            try {
                for(int i=0; i<creations.size(); i++) {
                    // Clearing the bindings here makes every null field of this item NULL and
                    // prevents leftovers from the previous item.
                    helper.prepareForInsert();
                    RemoteTemplateItem newNotification = (RemoteTemplateItem) creations.get(i);

                    if (newNotification.getCreatedAt()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_createdAt"), newNotification.getCreatedAt());
                    }

                    if (newNotification.getUpdatedAt()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_updatedAt"), newNotification.getUpdatedAt());
                    }

                    if (newNotification.getSyncStatus()!=null) {
                        // The enum is stored as its ordinal, so the order of the SyncStatus
                        // constants is part of the stored format.
                        helper.bind(helper.getColumnIndex("templateItem_syncStatus"), newNotification.getSyncStatus().ordinal());
                    }

                    if (newNotification.getIsDeleted()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_isDeleted"), newNotification.getIsDeleted());
                    }

                    if (newNotification.getLocalTemplateId()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_localTemplateId"), newNotification.getLocalTemplateId());
                    }

                    if (newNotification.getTemplateItemId()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_templateItemId"), newNotification.getTemplateItemId());
                    }

                    if (newNotification.getName()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_name"), newNotification.getName());
                    }

                    if (newNotification.getRequirement()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_requirement"), newNotification.getRequirement());
                    }

                    if (newNotification.getWeight()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_weight"), newNotification.getWeight());
                    }

                    if (newNotification.getGrouping()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_grouping"), newNotification.getGrouping());
                    }

                    if (newNotification.getPosition()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_position"), newNotification.getPosition());
                    }

                    if (newNotification.getDetails()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_details"), newNotification.getDetails());
                    }

                    // The getDetails text is written to templateItem_detailsWithLinks as well as
                    // to templateItem_details.
                    if (newNotification.getDetails()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_detailsWithLinks"), newNotification.getDetails());
                    }

                    if (newNotification.getAdditionalInfo()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_additionalInfo"), newNotification.getAdditionalInfo());
                    }

                    if (newNotification.getmJumpCode()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_jumpcode"), newNotification.getmJumpCode());
                    }
                    if (newNotification.getmJumpIndicator()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_jumpindicator"), newNotification.getmJumpIndicator());
                    }
                    if (newNotification.getmQuestionCode()!=null) {
                        helper.bind(helper.getColumnIndex("templateItem_questioncode"), newNotification.getmQuestionCode());
                    }

                    // Each status entry must be a list whose index 0 is the answer text and index
                    // 1 is the colour. A shorter entry throws IndexOutOfBoundsException and rolls
                    // back the transaction.
                    if (newNotification.getItemStatuses()!=null) {
                        StringBuffer answers = new StringBuffer();
                        StringBuffer colors = new StringBuffer();

                        // The answers and colours are joined with commas and kept in matching
                        // order. For example, [["Yes","green"],["No","red"]] gives statustext
                        // "Yes,No" and statuscolor "green,red".
                        for (int k=0;k<newNotification.getItemStatuses().size();k++) {
                            List<String> itemStatus = newNotification.getItemStatuses().get(k);
                            String answer = itemStatus.get(0);
                            String color = itemStatus.get(1);

                            if (!answers.toString().equals(""))
                                answers.append(",");
                            answers.append(answer);

                            if (!colors.toString().equals(""))
                                colors.append(",");
                            colors.append(color);
                            // The columns are rebound on each pass, so after the last entry they
                            // hold the complete joined strings.
                            helper.bind(helper.getColumnIndex("templateItem_statuscolor"), colors.toString());
                            helper.bind(helper.getColumnIndex("templateItem_statustext"), answers.toString());
                        }
                    }
                    // The value is -1 if the insert failed, and it is added to the list like any
                    // other id.
                    long newId = helper.execute();
                    createdIDs.add(newId);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                helper.close();
            }

        }

        for (RemoteTemplateItem templateItem: (List<RemoteTemplateItem>)updates) {
            String message = "Update Template Item synchro ";
            LogManager.logAction(message, "Update Synchronisation", TemplateItemSync.class.getCanonicalName());
            SyncIdentifiers.Selection selection = SyncIdentifiers.fromIdentifiers(templateItem.getIdentifiers());
            operations.add(ContentProviderOperation.newUpdate(ProviderUris.TEMPLATE_ITEMS_URI)
                    .withSelection(selection.getSelection(), selection.getSelectionArgs())
                    .withValues(this.<RemoteTemplateItem>toContentValues(templateItem))
                    .build());
        }

        // Deletions are local row ids, which the media table references through
        // templatemedia_fkTemplateItemId.
        for (Long identifier: (List<Long>)deletions) {
            String id = String.valueOf(identifier);

            SQLiteDatabase database = AuditDatabase.getInstance(ctx).getReadableDatabase();
            String deletedMedie = "DELETE FROM templatemedia WHERE templatemedia_fkTemplateItemId = "+ id;
            // This runs at once and outside the batch, so the media rows are already gone even if
            // applyBatch later throws.
            database.execSQL(deletedMedie);
            String message = "Delete Template Item synchro ";
            LogManager.logAction(message, "Delete Synchronisation", TemplateItemSync.class.getCanonicalName());

            // The template item row itself is removed only when the queued batch is applied.
            operations.add(ContentProviderOperation.newDelete(ProviderUris.TEMPLATE_ITEMS_URI)
                    .withSelection("templateItem__id =?", new String[] {String.valueOf(identifier)})
                    .build());
        }

        try {
            // Including creations ensures that a run with only direct inserts still notifies
            // observers.
            if (creations.size()>0 || operations.size()>0) {
                ctx.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", (ArrayList<ContentProviderOperation>) operations);
                // Passing false for syncToNetwork refreshes observers of the template item URI
                // without asking for an upload sync.
                ctx.getContentResolver().notifyChange(ProviderUris.TEMPLATE_ITEMS_URI, null, false);
            }
        } catch (Exception e) {
            // Checked batch exceptions are rethrown unchecked, so the caller sees any failure.
            throw new RuntimeException(e);
        }
    }

    public TemplateItemSync(Context ctx) {
        super(ctx);
    }

}
