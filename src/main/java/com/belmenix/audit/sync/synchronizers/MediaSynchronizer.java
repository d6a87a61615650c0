/*
 * Keeps the local media table, reached through FACILITY_AUDIT_ITEM_MEDIA_URI, in step with media
 * records from the server. performSynchronizationOperations takes records already split into new,
 * updated and deleted lists. It stores new ones with the static single-transaction bulk insert,
 * then applies updates and deletes together as one content-provider batch, followed by a single
 * change notification. isRemoteEntityNewerThanLocal compares updatedAt times to decide whether a
 * remote record should replace the local row under a cursor.
 */
package com.belmenix.audit.sync.synchronizers;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.NMKApplication;
import app.database.tables.AuditDatabase;
import com.belmenix.audit.logging.LoggingUtils;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.providers.NMKContentProvider;
import app.util.DateUtils;
import com.belmenix.audit.utils.SyncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles RemoteMedia records attached to audit items, stored in the media table.
 */
public class MediaSynchronizer extends BaseSynchronizer<RemoteMedia> {

    public MediaSynchronizer(Context context) {
        super(context);
    }

    @Override
    protected void performSynchronizationOperations(Context context, List<RemoteMedia> newObjects, List<RemoteMedia> updatedObjects,
                                                    List<Long> deletedObjectIds) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Only the creation log and bulk insert depend on this; updates and deletes below are
        // queued regardless.
        if (newObjects.size() > 0) {
            for (int i = 0; i < newObjects.size(); i++) {
                LoggingUtils.updateLog("Create Media  synchro " + newObjects.get(i).getMediaId(), "Create Synchronisation", MediaSynchronizer.class.getCanonicalName());
            }
            // Inserts are written and committed directly, outside the provider batch, and always
            // before the queued updates and deletes run.
            doBulkInsertOptimised(newObjects);
        }

        for (RemoteMedia object : updatedObjects) {
            LoggingUtils.updateLog("Update Media  synchro " + object.getMediaId(), "Update Synchronisation", MediaSynchronizer.class.getCanonicalName());
            // The selection is built from the record's own identifiers, so an update can touch
            // more than one row if several match them.
            SyncUtil.Selection selection = SyncUtil.buildSelection(object.getIdentifiers());
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI)
                    .withSelection(selection.getQuery(), selection.getValues()).withValues(getContentValuesForRemoteEntity(object))
                    .build();
            operations.add(operation);
        }

        for (Long objectId : deletedObjectIds) {
            LoggingUtils.updateLog("Delete Media  synchro " + objectId, "Delete Synchronisation", MediaSynchronizer.class.getCanonicalName());
            // Removal matches each given id against the media__id column, one delete operation per
            // id.
            ContentProviderOperation operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI)
                    .withSelection("media__id =?", new String[]{String.valueOf(objectId)}).build();
            operations.add(operation);
        }
        // finally, push the changes into the ContentProvider
        try {
            // Inserts alone are enough to trigger the notification, because they never pass
            // through the provider that would otherwise report them.
            if (newObjects.size() > 0 || operations.size() > 0) {
                // Operations run in the order added, so every update is applied before any delete
                // in the same batch.
                context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, null, false);
            }
        } catch (Exception e) {
            // Checked batch failures become unchecked, stopping the sync; the bulk-inserted rows
            // are not undone by this.
            throw new RuntimeException(e);
        }
    }

    /**
     * Bulk insert the medias into the database within a single transaction.
     *
     * @param objects list of medias to insert.
     * @return a list of the local ids of the inserted items
     */
    public static List<Long> doBulkInsertOptimised(List<RemoteMedia> objects) {
        // A null list returns null; an empty list returns an empty list after an empty
        // transaction.
        if (objects == null) return null;
        SQLiteDatabase db = AuditDatabase
                .getInstance(NMKApplication.getContext()).getWritableDatabase();
        // Targets the media table with a statement compiled once and reused for each row.
        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, "media");
        List<Long> insertedIds = new ArrayList<>();

        // A single transaction makes the batch all-or-nothing: one failing insert rolls back every
        // earlier row in this call.
        db.beginTransaction();

        try {
            for (int i = 0; i < objects.size(); i++) {
                // Clears the previous row's bindings so skipped null fields do not carry over from
                // the record before.
                inserter.prepareForInsert();

                RemoteMedia object = objects.get(i);
                if (object.getAuth() != null)
                    inserter.bind(inserter.getColumnIndex("media_auth"), object.getAuth().toInt());
                if (object.getCreatedAt() != null)
                    inserter.bind(inserter.getColumnIndex("media_createdAt"), object.getCreatedAt());
                if (object.getUpdatedAt() != null)
                    inserter.bind(inserter.getColumnIndex("media_updatedAt"), object.getUpdatedAt());
                if (object.getSyncStatus() != null)
                    inserter.bind(inserter.getColumnIndex("media_syncStatus"), object.getSyncStatus().ordinal());
                if (object.getIsDeleted() != null)
                    inserter.bind(inserter.getColumnIndex("media_isDeleted"), object.getIsDeleted());
                if (object.getFkAuditItemId() != null)
                    inserter.bind(inserter.getColumnIndex("media_fkAuditItemId"), object.getFkAuditItemId());
                if (object.getMediaId() != null)
                    inserter.bind(inserter.getColumnIndex("media_mediaId"), object.getMediaId());
                if (object.getName() != null)
                    inserter.bind(inserter.getColumnIndex("media_name"), object.getName());
                if (object.getContentType() != null)
                    inserter.bind(inserter.getColumnIndex("media_contentType"), object.getContentType());
                if (object.getContent() != null)
                    inserter.bind(inserter.getColumnIndex("media_content"), object.getContent());
                if (object.isDestroy() != null)
                    inserter.bind(inserter.getColumnIndex("media_isDestroy"), object.isDestroy());
                // Original, thumbnail and big thumbnail URLs come from the nested file; without a
                // container and file none of them is written.
                if (object.getFileContainer() != null && object.getFileContainer().getFile() != null) {
                    inserter.bind(inserter.getColumnIndex("media_originalUrl"), object.getFileContainer().getFile().getOriginalUrl());
                    if (object.getFileContainer().getFile().getThumbnail() != null)
                        inserter.bind(inserter.getColumnIndex("media_thumbnailUrl"), object.getFileContainer().getFile().getThumbnail().getOriginalUrl());
                    if (object.getFileContainer().getFile().getBigThumbnail() != null)
                        inserter.bind(inserter.getColumnIndex("media_bigThumbnailUrl"), object.getFileContainer().getFile().getBigThumbnail().getOriginalUrl());
                }
                if (object.getFileType() != null)
                    inserter.bind(inserter.getColumnIndex("media_fileType"), object.getFileType());
                if (object.getUrl() != null)
                    inserter.bind(inserter.getColumnIndex("media_url"), object.getUrl());
                if (object.getMediaContentId() != null)
                    inserter.bind(inserter.getColumnIndex("media_mediaContentId"), object.getMediaContentId());
                // The returned row id, or -1 on a failed insert, is kept at the same index as its
                // input record.
                long insertedId = inserter.execute();
                insertedIds.add(insertedId);
            }

            // Commits only if every row was bound and executed without an exception.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Releases the compiled statement whether the transaction committed or rolled back.
            inserter.close();
        }

        return insertedIds;
    }

    @Override
    protected boolean isRemoteEntityNewerThanLocal(RemoteMedia object, Cursor queryCursor) {
        // Newer by default: if either timestamp is absent the remote record is accepted.
        boolean isNewer = true;
        if (!queryCursor.isNull(queryCursor.getColumnIndex("media_updatedAt")) && object.getUpdatedAt() != null) {
            Calendar remoteItemTime = DateUtils.toCalendar(object.getUpdatedAt());
            Calendar localItemTime = DateUtils.toCalendar(queryCursor.getString(queryCursor
                    .getColumnIndex("media_updatedAt")));
            // A remote time equal to the local one is not newer; for example a local and a remote
            // time both at 09:30:00.000 keep the local row.
            if (remoteItemTime.getTimeInMillis() <= localItemTime.getTimeInMillis()) {
                isNewer = false;
            }
        }
        return isNewer;
    }
}
