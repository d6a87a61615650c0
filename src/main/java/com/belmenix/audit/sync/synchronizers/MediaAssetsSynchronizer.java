/*
 * Applies one round of media asset synchronization to the local assetmedia table. New media
 * records are logged and then inserted directly through SQLite in one transaction. The insert
 * includes the file, thumbnail and big-thumbnail URLs taken from a nested file container. Updates
 * and deletes are logged, queued as content provider operations and applied as one batch, with a
 * change notification on the asset media URI. isRemoteEntityNewerThanLocal decides freshness by
 * comparing updatedAt timestamps.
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

public class MediaAssetsSynchronizer extends BaseSynchronizer<RemoteMedia> {

    public MediaAssetsSynchronizer(Context context) {
        super(context);
    }

    /**
     * Inserts every media record in one transaction and returns the new row ids in input order. A
     * null list returns null, and an empty list returns an empty list. An exception on any row
     * leaves the transaction unmarked, so endTransaction rolls all rows back.
     */
    public static List<Long> doBulkInsertOptimised(List<RemoteMedia> assetMediaList) {

        if (assetMediaList == null)
            return null;

        SQLiteDatabase db = AuditDatabase.getInstance(NMKApplication.getContext()).getWritableDatabase();

        DatabaseUtils.InsertHelper assetMediaInserter = new DatabaseUtils.InsertHelper(db, "assetmedia");

        List<Long> assetMediaIds = new ArrayList<Long>();

        db.beginTransaction();
        try {
            for (int i = 0; i < assetMediaList.size(); i++) {
                // Clearing bindings here means a null field, or a missing file container, leaves
                // that column unbound instead of carrying over the previous record's value.
                assetMediaInserter.prepareForInsert();

                // bind values
                final RemoteMedia remoteAssetMedia = assetMediaList.get(i);

                if (remoteAssetMedia.getAuth() != null){
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_auth"), remoteAssetMedia.getAuth().toInt());
                }

                if (remoteAssetMedia.getmAssetFKId() != null){
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_fkAssetId"), remoteAssetMedia.getmAssetFKId());
                }

                if (remoteAssetMedia.getCreatedAt() != null){
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_createdAt"), remoteAssetMedia.getCreatedAt());
                }

                if (remoteAssetMedia.getUpdatedAt() != null){
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_updatedAt"), remoteAssetMedia.getUpdatedAt());
                }

                if (remoteAssetMedia.getSyncStatus() != null){
                    // The sync status is stored as its ordinal, so the enum's constant order must
                    // stay stable.
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_syncStatus"), remoteAssetMedia.getSyncStatus().ordinal());
                }

                if (remoteAssetMedia.getIsDeleted() != null){
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_isDeleted"), remoteAssetMedia.getIsDeleted());
                }

                if (remoteAssetMedia.getMediaId() != null){
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_mediaId"), remoteAssetMedia.getMediaId());
                }

                if (remoteAssetMedia.getName() != null){
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_name"), remoteAssetMedia.getName());
                }

                if (remoteAssetMedia.getContentType() != null){
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_contentType"), remoteAssetMedia.getContentType());
                }

                if (remoteAssetMedia.getContent() != null){
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_content"), remoteAssetMedia.getContent());
                }

                if (remoteAssetMedia.isDestroy() != null){
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_isDestroy"), remoteAssetMedia.isDestroy());
                }

                // The URLs come from a nested structure. The container and its file must both be
                // present before the original URL is bound, and each thumbnail URL also needs its
                // own thumbnail object.
                if (remoteAssetMedia.getFileContainer() != null){
                    if (remoteAssetMedia.getFileContainer().getFile() != null){
                        assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_originalUrl"), remoteAssetMedia.getFileContainer().getFile().getOriginalUrl());

                        // For example, a file with a thumbnail but no big thumbnail fills
                        // assetmedia_thumbnailUrl and leaves assetmedia_bigThumbnailUrl unbound.
                        if (remoteAssetMedia.getFileContainer().getFile().getThumbnail() != null){
                            assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_thumbnailUrl"), remoteAssetMedia.getFileContainer().getFile().getThumbnail().getOriginalUrl());
                        }

                        if (remoteAssetMedia.getFileContainer().getFile().getBigThumbnail() != null){
                            assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_bigThumbnailUrl"), remoteAssetMedia.getFileContainer().getFile().getBigThumbnail().getOriginalUrl());
                        }


                    }
                }

                if (remoteAssetMedia.getFileType() != null){
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_fileType"), remoteAssetMedia.getFileType());
                }
                if (remoteAssetMedia.getUrl() != null){
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_url"), remoteAssetMedia.getUrl());
                }

                if (remoteAssetMedia.getMediaContentId() != null){
                    assetMediaInserter.bind(assetMediaInserter.getColumnIndex("assetmedia_mediaContentId"), remoteAssetMedia.getMediaContentId());
                }


                // Row ids are gathered in input order.
                long entryId = assetMediaInserter.execute();
                assetMediaIds.add(entryId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            assetMediaInserter.close();
        }

        return assetMediaIds;
    }

    /**
     * Creates go through the bulk insert and are committed before the batch is built, so they
     * remain if applyBatch later throws. Each create, update and delete is logged first, by media
     * id or by delete id.
     */
    @Override
    protected void performSynchronizationOperations(Context context, List<RemoteMedia> remoteEntitiesToCreate,
                                                   List<RemoteMedia> remoteEntitiesToUpdate, List<Long> remoteEntitiesToDeleteIds) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (remoteEntitiesToCreate.size() > 0){
            for (int i=0;i < remoteEntitiesToCreate.size() ; i++){
                LoggingUtils.updateLog("Create Assets Media  synchro " +  remoteEntitiesToCreate.get(i).getMediaId(), "Create Synchronisation", MediaAssetsSynchronizer.class.getCanonicalName());
            }
            // The returned row ids are not used.
            doBulkInsertOptimised(remoteEntitiesToCreate);
        }
        for (RemoteMedia eachAuditItem : remoteEntitiesToUpdate) {
            LoggingUtils.updateLog("Update Assets Media  synchro " +  eachAuditItem.getMediaId(), "Update Synchronisation", MediaAssetsSynchronizer.class.getCanonicalName());
            // Updates match rows through getIdentifiersAssetMedia rather than getIdentifiers, and
            // overwrite them with the inherited content-values mapping.
            SyncUtil.Selection selection = SyncUtil.buildSelection(eachAuditItem.getIdentifiersAssetMedia());
            operations.add(ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI).withSelection(selection.getQuery(),
                    selection.getValues()).withValues(getContentValuesForRemoteEntity(eachAuditItem)).build());
        }
        for (Long remoteEntityIdToDelete : remoteEntitiesToDeleteIds) {
            LoggingUtils.updateLog("Delete Assets Media  synchro " +  remoteEntityIdToDelete, "Delete Synchronisation", MediaAssetsSynchronizer.class.getCanonicalName());
            // Each id in the delete list yields one delete matched on assetmedia__id.
            operations
                    .add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI)
                            .withSelection("assetmedia__id =?",
                                    new String[] { String.valueOf(remoteEntityIdToDelete) }).build());

        }
        try {
            // batch and apply all operations if needed
            if (remoteEntitiesToCreate.size() > 0 || operations.size() > 0) {
                // Entering on creates alone runs an empty batch, which still lets the notification
                // below announce the inserted rows.
                context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI, null, false);
            }
        } catch (Exception e) {
            // Checked failures from applyBatch are rethrown unchecked, and the bulk insert is
            // already committed at that point.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true unless both updatedAt values exist. When both exist, the remote record counts
     * as newer only when strictly later: remote 12:00:05 against local 12:00:00 is true, and
     * identical times are false.
     */
    @Override
    protected boolean isRemoteEntityNewerThanLocal(RemoteMedia remoteEntityToSynchronize, Cursor cursorPerLocalAuditItem) {
        boolean isRemoteEntityNewerThanLocal = true;
        // get local and remote updated_at columns to compare
        boolean remoteUpdatedAtAsNull = remoteEntityToSynchronize.getUpdatedAt() == null;
        boolean localUpdatedAtAsNull = cursorPerLocalAuditItem.isNull(cursorPerLocalAuditItem
                .getColumnIndex("assetmedia_updatedAt"));
        if (!remoteUpdatedAtAsNull && !localUpdatedAtAsNull) {
            Calendar remoteUpdatedAtTime = DateUtils.toCalendar(remoteEntityToSynchronize.getUpdatedAt());
            Calendar localUpdatedAtTime = DateUtils.toCalendar(cursorPerLocalAuditItem.getString(cursorPerLocalAuditItem
                    .getColumnIndex("assetmedia_updatedAt")));
            isRemoteEntityNewerThanLocal = remoteUpdatedAtTime.getTimeInMillis() > localUpdatedAtTime.getTimeInMillis();
        }
        return isRemoteEntityNewerThanLocal;
    }
}
