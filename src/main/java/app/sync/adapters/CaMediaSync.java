/*
 * Mirrors server media attached to CA records into the local "camedia" table. needsSync compares
 * the server and cached updatedAt values to decide whether a record is out of date. applyChanges
 * writes new records directly through insertAll inside one SQLite transaction. Changed and removed
 * records are collected as ContentProviderOperation objects, run as one batch against the CA media
 * URI, and followed by a change notification on that URI.
 */
package app.sync.adapters;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.support.AppUtils;
import app.logging.LogManager;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * CA media sync.
 */
public class CaMediaSync extends SyncHandler {

    public CaMediaSync(Context context) {
        super(context);
    }

    /**
     * Builds one row per record and returns the new row ids in the same order, with -1 wherever
     * InsertHelper.execute could not insert a row; an empty input gives an empty result.
     */
    public static List<Long> insertAll(List<RemoteMedia> remoteLists) {
        final SQLiteDatabase db = AppUtils.openWritableDatabase();
        final DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, "camedia");
        final ArrayList<Long> objectId = AppUtils.beginTransactionList(db);
        try {
            for (int i = 0; i < remoteLists.size(); i++) {
                // Clearing bindings here keeps values from the previous record out of columns this
                // record leaves null.
                inserter.prepareForInsert();
                final RemoteMedia remoteObject = remoteLists.get(i);
                if (remoteObject.getAuth() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_auth"), remoteObject.getAuth().toInt());
                if (remoteObject.getCreatedAt() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_createdAt"), remoteObject.getCreatedAt());
                if (remoteObject.getUpdatedAt() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_updatedAt"), remoteObject.getUpdatedAt());
                // The enum ordinal is what gets stored, so the order of the SyncStatus constants
                // must stay fixed for existing rows to read back correctly.
                if (remoteObject.getSyncStatus() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_syncStatus"), remoteObject.getSyncStatus().ordinal());
                if (remoteObject.getIsDeleted() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_isDeleted"), remoteObject.getIsDeleted());
                if (remoteObject.getMediaId() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_mediaId"), remoteObject.getMediaId());
                if (remoteObject.getName() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_name"), remoteObject.getName());
                if (remoteObject.getContentType() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_contentType"), remoteObject.getContentType());
                if (remoteObject.getContent() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_content"), remoteObject.getContent());
                if (remoteObject.isDestroy() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_isDestroy"), remoteObject.isDestroy());
                // The link to the local CA row is written only when the record carries it;
                // otherwise the column is NULL.
                if (remoteObject.getmLocalCAFKId() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_localfkCaId"), remoteObject.getmLocalCAFKId());
                // The original, thumbnail and big-thumbnail URLs are read from the nested file
                // object and are left NULL when the container or file is absent.
                if (remoteObject.getFileContainer() != null && remoteObject.getFileContainer().getFile() != null) {
                    inserter.bind(inserter.getColumnIndex("camedia_originalUrl"), remoteObject.getFileContainer().getFile().getOriginalUrl());
                    if (remoteObject.getFileContainer().getFile().getThumbnail() != null)
                        inserter.bind(inserter.getColumnIndex("camedia_thumbnailUrl"), remoteObject.getFileContainer().getFile().getThumbnail().getOriginalUrl());
                    if (remoteObject.getFileContainer().getFile().getBigThumbnail() != null)
                        inserter.bind(inserter.getColumnIndex("camedia_bigThumbnailUrl"), remoteObject.getFileContainer().getFile().getBigThumbnail().getOriginalUrl());
                }
                if (remoteObject.getFileType() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_fileType"), remoteObject.getFileType());
                if (remoteObject.getUrl() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_url"), remoteObject.getUrl());
                if (remoteObject.getMediaContentId() != null)
                    inserter.bind(inserter.getColumnIndex("camedia_mediaContentId"), remoteObject.getMediaContentId());
                objectId.add(inserter.execute());
            }
            // Reached only if every record was bound and executed; any exception skips it, and
            // endTransaction then discards the whole batch of rows.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            inserter.close();
        }
        return objectId;
    }

    /**
     * One sync pass for CA media: inserted and updated are cast to RemoteMedia and deleted to Long
     * local ids, so other element types fail with ClassCastException.
     */
    @Override
    public void applyChanges(Context context, List inserted, List updated, List deleted) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> operation = new ArrayList<>();
        if (inserted.size() > 0) {
            for (int i = 0; i < inserted.size(); i++) {
                LogManager.logAction(AppUtils.newBuilderWith("Create CA Media  synchro ").append(((RemoteMedia) inserted.get(i)).getMediaId()).toString(),
                        "Create Synchronisation", CaMediaSync.class.getCanonicalName());
            }
            // Inserts are written outside the provider batch and committed immediately, so a later
            // batch failure does not undo them.
            insertAll(inserted);
        }
        for (RemoteMedia remoteMedia : (List<RemoteMedia>) updated) {
            LogManager.logAction(AppUtils.newBuilderWith("Update CA Media  synchro ").append(remoteMedia.getMediaId()).toString(),
                    "Update Synchronisation", CaMediaSync.class.getCanonicalName());
            // The selection comes from the record's CA media identifiers, and every row it matches
            // receives the values from toContentValues.
            SyncIdentifiers.Selection selection = SyncIdentifiers.fromIdentifiers(remoteMedia.getIdentifiersCAMedia());
            operation.add(ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI)
                    .withSelection(selection.getSelection(), selection.getSelectionArgs())
                    .withValues(toContentValues(remoteMedia)).build());
        }
        for (Long id : (List<Long>) deleted) {
            LogManager.logAction("Delete CA Media  synchro " + id, "Delete Synchronisation", CaMediaSync.class.getCanonicalName());
            // Deletion matches the local "_id" column, which is why the deleted list carries local
            // row ids.
            operation.add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI)
                    .withSelection("camedia__id =?", new String[]{String.valueOf(id)}).build());
        }
        try {
            // When the only changes are inserts, an empty batch is applied just so the
            // notification below still fires.
            if (inserted.size() > 0 || operation.size() > 0) {
                resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", operation);
                // false for syncToNetwork means observers are told to refresh without a new
                // network sync being requested.
                resolver.notifyChange(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI, null, false);
            }
        } catch (Exception e) {
            // The provider's checked exceptions are wrapped because this method declares none.
            throw new RuntimeException(e);
        }
    }

    /**
     * The cached row counts as stale whenever either timestamp is null; otherwise only a strictly
     * later server time does, for example 12:30:01 against 12:30:00 returns true while identical
     * times return false. Range lint is silenced because getColumnIndex can return -1.
     */
    @Override
    @SuppressLint("Range")
    public boolean needsSync(RemoteObject remoteObject, Cursor cursor) {
        boolean ret = true;
        final int columnId = cursor.getColumnIndex("camedia_updatedAt");
        final boolean updatedAtIsNull = cursor.isNull(columnId);
        if (!updatedAtIsNull && remoteObject.getUpdatedAt() != null) {
            Calendar serverUpdateAt = DateUtils.toCalendar(((RemoteMedia) remoteObject).getUpdatedAt());
            Calendar cacheUpdatedAt = AppUtils.getCalendarColumn(cursor, "camedia_updatedAt");
            ret = serverUpdateAt.getTimeInMillis() > cacheUpdatedAt.getTimeInMillis();
        }
        return ret;
    }


}
