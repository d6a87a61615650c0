/*
 * Keeps the local camedia table in step with media records received from the server, as one of the
 * synchronizers built on BaseSynchronizer. performSynchronizationOperations receives records
 * already split into new, updated and deleted ones. It writes the new ones straight into the
 * database through the static bulk insert, then queues updates and deletes as
 * ContentProviderOperations applied in one batch, so inserts land first.
 * isRemoteEntityNewerThanLocal decides between a remote record and the local row a cursor points
 * at, by comparing their updatedAt times.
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
 * Works on RemoteMedia records stored in the camedia table and accessed through
 * CA_MEDIA_TABLE_URI.
 */
public class MediaCASynchronizer extends BaseSynchronizer<RemoteMedia> {

    public MediaCASynchronizer(Context context) {
        super(context);
    }

    /**
     * Bulk insert the media into the database within a single transaction.
     *
     * @param objects list of medias to insert.
     * @return a list of the local ids of the inserted items
     */
    public static List<Long> doBulkInsertOptimised(List<RemoteMedia> objects) {
        // Null input gives null rather than an empty list; an empty list still opens and commits
        // an empty transaction and returns an empty list.
        if (objects == null) return null;
        SQLiteDatabase db = AuditDatabase
                .getInstance(NMKApplication.getContext()).getWritableDatabase();
        // One compiled insert statement for camedia is reused for every row instead of building a
        // new statement per record.
        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, "camedia");
        List<Long> insertedIds = new ArrayList<>();

        // All rows share this transaction: either every record is stored or, if any insert throws,
        // none of them are.
        db.beginTransaction();

        try {
            for (int i = 0; i < objects.size(); i++) {
                // Resets the bindings from the previous row, so a field that is null here and
                // skipped below cannot inherit the previous record's value.
                inserter.prepareForInsert();

                RemoteMedia object = objects.get(i);
                if (object.getAuth() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_auth"), object.getAuth().toInt());
                if (object.getCreatedAt() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_createdAt"), object.getCreatedAt());
                if (object.getUpdatedAt() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_updatedAt"), object.getUpdatedAt());
                if (object.getSyncStatus() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_syncStatus"), object.getSyncStatus().ordinal());
                if (object.getIsDeleted() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_isDeleted"), object.getIsDeleted());
                if (object.getMediaId() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_mediaId"), object.getMediaId());
                if (object.getName() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_name"), object.getName());
                if (object.getContentType() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_contentType"), object.getContentType());
                if (object.getContent() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_content"), object.getContent());
                if (object.isDestroy() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_isDestroy"), object.isDestroy());
                // The local foreign key of the parent record goes into camedia_localfkCaId; this
                // table takes no audit item key.
                if (object.getmLocalCAFKId() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_localfkCaId"), object.getmLocalCAFKId());
                // File URLs are written only when both the container and its file exist, and each
                // thumbnail URL also needs its own thumbnail object.
                if (object.getFileContainer() != null && object.getFileContainer().getFile() != null) {
                    inserter.bind(inserter.getColumnIndex("camedia_originalUrl"), object.getFileContainer().getFile().getOriginalUrl());
                    if (object.getFileContainer().getFile().getThumbnail() != null)
                        inserter.bind(inserter.getColumnIndex("camedia_thumbnailUrl"), object.getFileContainer().getFile().getThumbnail().getOriginalUrl());
                    if (object.getFileContainer().getFile().getBigThumbnail() != null)
                        inserter.bind(inserter.getColumnIndex("camedia_bigThumbnailUrl"), object.getFileContainer().getFile().getBigThumbnail().getOriginalUrl());
                }
                if (object.getFileType() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_fileType"), object.getFileType());
                if (object.getUrl() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_url"), object.getUrl());
                if (object.getMediaContentId() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_mediaContentId"), object.getMediaContentId());
                // execute gives the new row id, or -1 if the insert failed; ids are collected in
                // input order, so entry i of the result belongs to objects.get(i).
                long insertedId = inserter.execute();
                insertedIds.add(insertedId);
            }

            // Marking success before endTransaction commits the rows; if the loop throws, this is
            // skipped and endTransaction rolls them all back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Being in finally, the compiled statement is released even when an insert throws.
            inserter.close();
        }

        return insertedIds;
    }

    @Override
    protected void performSynchronizationOperations(Context context, List<RemoteMedia> newObjects, List<RemoteMedia> updatedObjects,
                                                    List<Long> deletedObjectIds) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (newObjects.size() > 0) {
            for (int i = 0; i < newObjects.size(); i++) {
                LoggingUtils.updateLog("Create CA Media  synchro " + newObjects.get(i).getMediaId(), "Create Synchronisation", MediaCASynchronizer.class.getCanonicalName());
            }
            // New records bypass the content provider and are committed here before any update or
            // delete below is applied.
            doBulkInsertOptimised(newObjects);
        }
        for (RemoteMedia object : updatedObjects) {
            LoggingUtils.updateLog("Update CA Media  synchro " + object.getMediaId(), "Update Synchronisation", MediaCASynchronizer.class.getCanonicalName());
            // Each update targets the rows matched by the identifiers the record gives for this
            // table and overwrites them with the values built for the record.
            SyncUtil.Selection selection = SyncUtil.buildSelection(object.getIdentifiersCAMedia());
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI)
                    .withSelection(selection.getQuery(), selection.getValues()).withValues(getContentValuesForRemoteEntity(object))
                    .build();
            operations.add(operation);
        }
        for (Long objectId : deletedObjectIds) {
            LoggingUtils.updateLog("Delete Assets Media  synchro " + objectId, "Delete Synchronisation", MediaCASynchronizer.class.getCanonicalName());
            ContentProviderOperation operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI)
                    .withSelection("camedia__id =?", new String[]{String.valueOf(objectId)}).build();
            operations.add(operation);
        }
        // finally, push the changes into the ContentProvider
        try {
            // Also true when only inserts happened, so observers still hear about rows added
            // directly above; with nothing to insert, update or delete, neither the batch nor the
            // notification runs.
            if (newObjects.size() > 0 || operations.size() > 0) {
                context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
                // One notification covers the whole sync; false means the change does not request
                // a network sync.
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI, null, false);
            }
        } catch (Exception e) {
            // applyBatch throws checked exceptions; wrapping them aborts the sync, while rows from
            // the bulk insert stay committed.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean isRemoteEntityNewerThanLocal(RemoteMedia object, Cursor queryCursor) {
        // Starts as newer, so the server record wins whenever either side has no updatedAt to
        // compare.
        boolean isNewer = true;
        // The cursor is read at its current position, so it must already sit on the local row for
        // this record.
        if (!queryCursor.isNull(queryCursor.getColumnIndex("camedia_updatedAt")) && object.getUpdatedAt() != null) {
            Calendar remoteItemTime = DateUtils.toCalendar(object.getUpdatedAt());
            Calendar localItemTime = DateUtils.toCalendar(queryCursor.getString(queryCursor
                    .getColumnIndex("camedia_updatedAt")));
            // Ties count as not newer: with both times at 12:00:00.000 the local row is kept, and
            // only a strictly later remote time such as 12:00:00.001 returns true.
            if (remoteItemTime.getTimeInMillis() <= localItemTime.getTimeInMillis()) {
                isNewer = false;
            }
        }
        return isNewer;
    }
}
