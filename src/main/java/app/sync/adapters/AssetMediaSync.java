/*
 * Copies server media records linked to assets into the local "assetmedia" table and keeps them in
 * step with later server changes. needsSync decides from the updatedAt timestamps whether a server
 * record should overwrite its cached row. applyChanges then receives the records sorted into
 * inserted, updated and deleted lists. New records go straight to SQLite in one transaction
 * through insertAll, while updates and deletes are queued as ContentProviderOperation objects and
 * applied as a single provider batch, followed by a change notification on the asset media URI.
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
 * Asset media sync.
 */
public class AssetMediaSync extends SyncHandler {

    public AssetMediaSync(Context context) {
       super(context);
    }

    /**
     * Inserts each record as a new row and returns the row ids in input order;
     * InsertHelper.execute gives -1 for a row it failed to insert. An empty list inserts nothing
     * and returns an empty list.
     */
    public static List<Long> insertAll(List<RemoteMedia> remoteLists) {
        final SQLiteDatabase db = AppUtils.openWritableDatabase();
        final DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, "assetmedia");
        final ArrayList<Long> objectId = AppUtils.beginTransactionList(db);
        try {
            for (int i = 0; i < remoteLists.size(); i++) {
                // prepareForInsert clears the previous record's bindings, so a column whose getter
                // below returns null is stored as NULL rather than inheriting the last row's
                // value.
                inserter.prepareForInsert();
                final RemoteMedia remoteObject = remoteLists.get(i);
                if (remoteObject.getAuth() != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_auth"), remoteObject.getAuth().toInt());
                if (remoteObject.getmAssetFKId()  != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_fkAssetId"), remoteObject.getmAssetFKId());
                if (remoteObject.getCreatedAt() != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_createdAt"), remoteObject.getCreatedAt());
                if (remoteObject.getUpdatedAt() != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_updatedAt"), remoteObject.getUpdatedAt());
                // The status is stored by ordinal, so reordering the SyncStatus constants would
                // change the meaning of rows already stored.
                if (remoteObject.getSyncStatus() != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_syncStatus"), remoteObject.getSyncStatus().ordinal());
                if (remoteObject.getIsDeleted() != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_isDeleted"), remoteObject.getIsDeleted());
                if (remoteObject.getMediaId() != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_mediaId"), remoteObject.getMediaId());
                if (remoteObject.getName() != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_name"), remoteObject.getName());
                if (remoteObject.getContentType() != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_contentType"), remoteObject.getContentType());
                if (remoteObject.getContent() != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_content"), remoteObject.getContent());
                if (remoteObject.isDestroy() != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_isDestroy"), remoteObject.isDestroy());
                // The three URL columns come from the nested file object; with no container or
                // file they all stay NULL, and each thumbnail URL also needs its own thumbnail
                // object.
                if (remoteObject.getFileContainer() != null && remoteObject.getFileContainer().getFile() != null) {
                    inserter.bind(inserter.getColumnIndex("assetmedia_originalUrl"), remoteObject.getFileContainer().getFile().getOriginalUrl());
                    if (remoteObject.getFileContainer().getFile().getThumbnail() != null)
                        inserter.bind(inserter.getColumnIndex("assetmedia_thumbnailUrl"), remoteObject.getFileContainer().getFile().getThumbnail().getOriginalUrl());
                    if (remoteObject.getFileContainer().getFile().getBigThumbnail() != null)
                        inserter.bind(inserter.getColumnIndex("assetmedia_bigThumbnailUrl"), remoteObject.getFileContainer().getFile().getBigThumbnail().getOriginalUrl());
                }
                if (remoteObject.getFileType() != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_fileType"), remoteObject.getFileType());
                if (remoteObject.getUrl() != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_url"), remoteObject.getUrl());
                if (remoteObject.getMediaContentId() != null)
                    inserter.bind(inserter.getColumnIndex("assetmedia_mediaContentId"), remoteObject.getMediaContentId());
                objectId.add(inserter.execute());
            }
            // Success is marked only after the whole loop, so an exception on any record makes
            // endTransaction roll back every row inserted by this call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            inserter.close();
        }
        return objectId;
    }

    /**
     * Runs one sync pass: inserted and updated must hold RemoteMedia and deleted must hold Long
     * local row ids, since the raw lists are cast without checks.
     */
    @Override
    public void applyChanges(Context context, List inserted, List updated, List deleted) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> operation = new ArrayList<>();
        if (inserted.size() > 0) {
            for (int i = 0; i < inserted.size(); i++) {
                LogManager.logAction(AppUtils.newBuilderWith("Create Assets Media  synchro ").append(((RemoteMedia) inserted.get(i)).getMediaId()).toString(),
                        "Create Synchronisation", AssetMediaSync.class.getCanonicalName());
            }
            // These inserts are committed through SQLite before the provider batch runs, so they
            // persist even if the batch below fails; the returned ids are not used here.
            insertAll(inserted);
        }
        for (RemoteMedia remoteMedia : (List<RemoteMedia>) updated) {
            LogManager.logAction(AppUtils.newBuilderWith("Update Assets Media  synchro ").append(remoteMedia.getMediaId()).toString(),
                    "Update Synchronisation", AssetMediaSync.class.getCanonicalName());
            // The update targets whichever rows match the selection built from the record's asset
            // media identifiers and overwrites them with toContentValues of the record.
            SyncIdentifiers.Selection selection = SyncIdentifiers.fromIdentifiers(remoteMedia.getIdentifiersAssetMedia());
            operation.add(ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI)
                    .withSelection(selection.getSelection(), selection.getSelectionArgs())
                    .withValues(toContentValues(remoteMedia)).build());
        }
        for (Long id : (List<Long>) deleted) {
            LogManager.logAction("Delete Assets Media  synchro " + id, "Delete Synchronisation", AssetMediaSync.class.getCanonicalName());
            // Deletes match the local primary key column, so the ids here are local row ids, not
            // server media ids.
            operation.add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI)
                    .withSelection("assetmedia__id =?", new String[]{String.valueOf(id)}).build());
        }
        try {
            // With inserts alone the batch is empty, but the call still runs so that observers
            // hear about the direct SQLite inserts.
            if (inserted.size() > 0 || operation.size() > 0) {
                resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", operation);
                resolver.notifyChange(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI, null, false);
            }
        } catch (Exception e) {
            // applyBatch throws checked exceptions that this method cannot declare, so they are
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true when either updatedAt is null; otherwise it returns true only if the server
     * time is strictly later, so a server time of 10:00:05 against a cached 10:00:00 gives true
     * and equal times give false. The Range lint check is suppressed because getColumnIndex may
     * return -1.
     */
    @Override
    @SuppressLint("Range")
    public boolean needsSync(RemoteObject remoteObject, Cursor cursor) {
        boolean ret = true;
        final int columnId = cursor.getColumnIndex("assetmedia_updatedAt");
        final boolean updatedAtIsNull = cursor.isNull(columnId);
        if (!updatedAtIsNull && remoteObject.getUpdatedAt() != null) {
            Calendar serverUpdateAt = DateUtils.toCalendar(((RemoteMedia) remoteObject).getUpdatedAt());
            Calendar cacheUpdatedAt = AppUtils.getCalendarColumn(cursor, "assetmedia_updatedAt");
            ret = serverUpdateAt.getTimeInMillis() > cacheUpdatedAt.getTimeInMillis();
        }
        return ret;
    }

}
