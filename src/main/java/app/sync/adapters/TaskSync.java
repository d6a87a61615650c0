/*
 * Applies a sync round's server task changes to the local store. New tasks are inserted straight
 * into SQLite inside one transaction, together with their tags and task–tag links. Updates and
 * deletions are queued as ContentProviderOperations and applied as a single batch. The tag links
 * of updated tasks are then rebuilt, and observers of the task URI are notified. The three nested
 * helper classes each wrap one compiled statement on the same writable database, so they are
 * created per call and reused for every row.
 */
package app.sync.adapters;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.models.remote.containers.tasks.RemoteNotification;
import com.belmenix.audit.models.remote.containers.tasks.RemoteOriginal;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import app.logging.LogManager;
import app.support.AppUtils;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskSync extends SyncHandler {

    /**
     * Holds one compiled statement and rebinds it for every tag, so it avoids recompiling SQL for
     * each tag in a sync batch.
     */
    public static class TagInserter {

        private final SQLiteStatement statement;

        public TagInserter(SQLiteDatabase database) {
            // With INSERT OR IGNORE, a row that breaks a uniqueness constraint on tag is skipped
            // silently instead of aborting the transaction. This lets the same server tag be fed
            // through again for every task that carries it.
            statement = database.compileStatement("INSERT OR IGNORE INTO tag (" +
                    "tag_createdAt, " +
                    "tag_updatedAt, " +
                    "tag_tagId, " +
                    "tag_name" +
                    ")" +
                    "VALUES (?, ?, ?, ?)");
        }

        /**
         * All four parameters are rebound on each call, so no value carries over between tags.
         * bindString throws IllegalArgumentException when given null, so every string field of the
         * tag has to be present.
         */
        public void insert(RemoteTag tag) {
            statement.bindString(1, tag.getCreatedAt());
            statement.bindString(2, tag.getUpdatedAt());
            statement.bindLong(3, tag.getTagId());
            statement.bindString(4, tag.getName());
            statement.execute();
        }
    }

    public static class TaskTagLinker {

        private final SQLiteStatement statement;

        public TaskTagLinker(SQLiteDatabase database) {
            // The INSERT … SELECT turns the server tag id into the local tag row id inside the
            // insert. If no tag row has that tagId, no link is written. Each matching tag row
            // yields one link row.
            statement = database.compileStatement("INSERT INTO taskTag (" +
                    "taskTag_localTaskId, " +
                    "taskTag_localTagId" +
                    ") " +
                    "SELECT ?, tag__id FROM tag WHERE tag_tagId = ?");
        }

        /**
         * This has to run after the tag row exists in the same database. Otherwise the SELECT
         * matches nothing and the link is dropped without any error.
         */
        public void link(long localTaskId, long tagId) {
            statement.bindLong(1, localTaskId);
            statement.bindLong(2, tagId);
            statement.execute();
        }
    }

    public static class TaskTagRemover {
        private final SQLiteStatement statement;

        public TaskTagRemover(SQLiteDatabase database) {
            this.statement = database.compileStatement("DELETE FROM taskTag WHERE taskTag_localTaskId = ?");
        }

        /**
         * Deletes every link of one task, so the links added afterwards match the latest server
         * tag list exactly.
         */
        public void removeByTask(long localTaskId) {
            statement.bindLong(1, localTaskId);
            statement.execute();
        }
    }

    /**
     * Returns true, meaning the server copy should be applied, when the local timestamp is NULL or
     * the server sends none. Otherwise only a strictly newer server time wins. For example, a
     * server time of 12:00:01 against a local 12:00:00 gives true, while equal times give false.
     */
    @SuppressLint("Range")
    @Override
    public boolean needsSync(RemoteObject serverResult, Cursor cursor) {
        RemoteNotification notification = (RemoteNotification)serverResult;
        boolean isColumnNull = cursor.isNull(cursor.getColumnIndex("tasks_updatedAt"));
        boolean response = true;
        if (!isColumnNull && notification.getUpdatedAt()!=null) {
            Calendar serverCal = DateUtils.toCalendar(notification.getUpdatedAt());

            // Get the existing update time
            Calendar localCal = AppUtils.getCalendarColumn(cursor, "tasks_updatedAt");

            // Don't update if the server's version is older or equal
            response =  serverCal.getTimeInMillis() > localCal.getTimeInMillis();
        }

        return response;

    }

    @Override
    public void applyChanges(Context ctx, List creations, List updates, List deletions) {
        List<ContentProviderOperation> operations = new ArrayList<>();

        // Creations skip the content provider and go through a direct database insert. They are
        // therefore handled before any batched operation is queued.
        if (creations.size()>0) {

            for (int i=0;i<creations.size();i++) {
                String message = "Create tasks  synchro " + ((RemoteNotification) creations.get(i)).getFacilityId();
                LogManager.logAction(message, "Create Synchronisation", TaskSync.class.getCanonicalName());
            }


            SQLiteDatabase db = AppUtils.openWritableDatabase();
            // The helper reads the layout of the tasks table, so getColumnIndex can map each
            // column name to its bind position.
            DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, "tasks");
            TagInserter tagInserter = new TagInserter(db);
            TaskTagLinker linker = new TaskTagLinker(db);


            // The returned list collects each new row id. The try/finally ends the transaction on
            // this database, and it commits only if setTransactionSuccessful was reached. Any
            // exception therefore rolls back every task, tag and link of this batch.
            List<Long> createdIDs = AppUtils.beginTransactionList(db);
            try {
                for(int i=0; i<creations.size(); i++) {
                    // prepareForInsert clears the previous bindings. A field skipped below because
                    // it is null is therefore stored as SQL NULL and does not inherit the previous
                    // task's value.
                    helper.prepareForInsert();
                    RemoteNotification newNotification = (RemoteNotification) creations.get(i);

                    if (newNotification.getCreatedAt()!=null) {
                        helper.bind(helper.getColumnIndex("tasks_createdAt"), newNotification.getCreatedAt());
                    }

                    if (newNotification.getUpdatedAt()!=null) {
                        helper.bind(helper.getColumnIndex("tasks_updatedAt"), newNotification.getUpdatedAt());
                    }

                    if (newNotification.getSyncStatus()!=null) {
                        // The enum is stored as its ordinal, so reordering the SyncStatus
                        // constants would change the meaning of rows already saved.
                        helper.bind(helper.getColumnIndex("tasks_syncStatus"), newNotification.getSyncStatus().ordinal());
                    }

                    if (newNotification.getIsDeleted()!=null) {
                        helper.bind(helper.getColumnIndex("tasks_isDeleted"), newNotification.getIsDeleted());
                    }

                    if (newNotification.getmTaskID()!=null) {
                        helper.bind(helper.getColumnIndex("tasks_taskId"), newNotification.getmTaskID());
                    }

                    if (newNotification.getItemType()!=null) {
                        helper.bind(helper.getColumnIndex("tasks_type"), newNotification.getItemType());
                    }

                    if (newNotification.getFacilityId()!=null) {
                        helper.bind(helper.getColumnIndex("tasks_facilityId"), newNotification.getFacilityId());
                    }

                    if (newNotification.getDate()!=null) {
                        helper.bind(helper.getColumnIndex("tasks_date"), newNotification.getDate());
                    }

                    if (newNotification.getTitle()!=null) {
                        helper.bind(helper.getColumnIndex("tasks_title"), newNotification.getTitle());
                    }

                    if (newNotification.getCompleted()!=null) {
                        helper.bind(helper.getColumnIndex("tasks_completed"), newNotification.getCompleted());
                    }

                    if (newNotification.getResponsibleUserId()!=null) {
                        helper.bind(helper.getColumnIndex("tasks_personResponsibleId"), newNotification.getResponsibleUserId());
                    }


                    // The original block fills the original-prefixed columns. When a notification
                    // has no original, those columns stay NULL and no tags are linked.
                    RemoteOriginal original = newNotification.getOriginal();

                    if (original!=null) {
                        if (original.getCompleted()!=null) {
                            helper.bind(helper.getColumnIndex("tasks_originalcompleted"), original.getCompleted());
                        }
                        if (original.getId()!=null) {
                            helper.bind(helper.getColumnIndex("tasks_originalid"), original.getId());
                        }
                        if (original.getTemplateId()!=null) {
                            helper.bind(helper.getColumnIndex("tasks_originaltemplate_id"), original.getTemplateId());
                        }
                        if (original.getAction()!=null) {
                            helper.bind(helper.getColumnIndex("tasks_originalaction"), original.getAction());
                        }
                        if (original.getDueDate()!=null) {
                            helper.bind(helper.getColumnIndex("tasks_originalduedate"), original.getDueDate());
                        }
                        if (original.getDescription()!=null) {
                            helper.bind(helper.getColumnIndex("tasks_originaldescription"), original.getDescription());
                        }
                        if (original.getIncidentId()!=null) {
                            helper.bind(helper.getColumnIndex("tasks_originalincident_id"), original.getIncidentId());
                        }
                        if (original.getmNoteRequired()!=null) {
                            helper.bind(helper.getColumnIndex("tasks_originalnoterequired"), original.getmNoteRequired());
                        }
                    }


                    // execute returns the new row id, or -1 if the insert failed. The tag links
                    // below point to this local task id.
                    long newId = helper.execute();
                    createdIDs.add(newId);

                    // Each tag is inserted before it is linked, because the linker looks up the
                    // local tag row by server tagId.
                    if (original!=null && original.getTags()!=null) {
                        for (RemoteTag tag : original.getTags()) {
                            tagInserter.insert(tag);
                            linker.link(newId, tag.getTagId());
                        }
                    }
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                helper.close();
            }
        }

        // Each update finds its row through the selection built from the server identifiers. The
        // row is overwritten with the values from the inherited toContentValues.
        for (RemoteNotification notification: (List<RemoteNotification>)updates) {
            String message = "Update task  synchro " + notification.getFacilityId();
            LogManager.logAction(message, "Update Synchronisation", TaskSync.class.getCanonicalName());

            SyncIdentifiers.Selection selection = SyncIdentifiers.fromIdentifiers(notification.getIdentifiers());
            operations.add(ContentProviderOperation.newUpdate(ProviderUris.TASK_URI)
                    .withSelection(selection.getSelection(), selection.getSelectionArgs())
                            .withValues(this.<RemoteNotification>toContentValues(notification))
                            .build());
        }

        // Deletions arrive as local row ids and are matched on tasks__id.
        for (Long identifier: (List<Long>)deletions) {
            String message = "Delete task synchro " + identifier;
            LogManager.logAction(message, "Delete Synchronisation", TaskSync.class.getCanonicalName());

            operations.add(ContentProviderOperation.newDelete(ProviderUris.TASK_URI)
                    .withSelection("tasks__id =?", new String[] {String.valueOf(identifier)})
                    .build());
        }


        try {
            // creations is checked too because direct inserts bypass the resolver. Without it, a
            // sync that only creates tasks would never send the change notification.
            if (creations.size()>0 || operations.size()>0) {
                ctx.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", (ArrayList<ContentProviderOperation>) operations);
                // This runs after the batch, so the updated task rows are in place before their
                // links are rebuilt. It uses each notification's getId as the local task id.
                replaceTaskTags(updates);
                // Passing false for syncToNetwork tells observers to refresh without requesting an
                // upload sync.
                ctx.getContentResolver().notifyChange(ProviderUris.TASK_URI, null, false);
            }
        } catch (Exception e) {
            // Any failure from the batch or the tag rebuild, checked or not, reaches the caller as
            // an unchecked exception.
            throw new RuntimeException(e);
        }

    }

    public TaskSync(Context ctx) {
        super(ctx);
    }

    /**
     * Removes and then re-creates the links of each task inside one transaction. A failure partway
     * through rolls back all tasks, so every previous link set is kept. An empty list commits a
     * transaction that does nothing.
     */
    public final void replaceTaskTags(List<RemoteNotification> notifications) {
        SQLiteDatabase db = AppUtils.openWritableDatabase();

        TagInserter tagInserter = new TagInserter(db);
        TaskTagLinker taskTagLinker = new TaskTagLinker(db);
        TaskTagRemover remover = new TaskTagRemover(db);

        db.beginTransaction();

        try {
            for (RemoteNotification notification : notifications) {
                remover.removeByTask(notification.getId());
                if (notification.getOriginal() != null && notification.getOriginal().getTags() != null) {
                    for (RemoteTag tag : notification.getOriginal().getTags()) {
                        tagInserter.insert(tag);
                        taskTagLinker.link(notification.getId(), tag.getTagId());
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
