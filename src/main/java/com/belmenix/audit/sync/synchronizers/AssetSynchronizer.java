/*
 * Applies a server sync batch of assets to the local database. Newly created assets are written
 * straight into the assets table inside one SQLite transaction. Updates and deletes are collected
 * as content-provider operations and applied together in one batch: updates are matched by a
 * selection built from each asset's identifiers, and deletes by the local assets__id column. After
 * any work, observers of the asset and facility URIs are notified. A separate check decides
 * whether a remote asset should replace a local row by comparing updatedAt timestamps.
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
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.providers.NMKContentProvider;
import app.util.DateUtils;
import com.belmenix.audit.utils.SyncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AssetSynchronizer extends BaseSynchronizer<RemoteAsset> {

    public AssetSynchronizer(Context context) {
        super(context);
    }

    /**
     * Inserts every given asset as a new row and returns the row IDs in input order. A null list
     * gives null, and an empty list gives an empty result with no rows written. All rows share one
     * transaction, so an exception on any row rolls back the whole list. Fields that are null on
     * the asset are not bound.
     */
    public static List<Long> doBulkInsertOptimised(List<RemoteAsset> remoteEntities) {
        if(remoteEntities == null) {
            return null;
        }


        SQLiteDatabase db = AuditDatabase.getInstance(NMKApplication.getContext()).getWritableDatabase();

        final DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "assets");


        List<Long> processedIds = new ArrayList<Long>();

        db.beginTransaction();

        try{
            for(int i=0;i<remoteEntities.size();i++) {
                // Resets the helper's bindings so a value bound for the previous asset does not
                // carry over into this row.
                ih.prepareForInsert();
                RemoteAsset mrasset = remoteEntities.get(i);
                if(mrasset.getAuth() != null){
                    ih.bind(ih.getColumnIndex("assets_auth"), mrasset.getAuth().toInt());
                }
                if(mrasset.getCreatedAt() != null){
                    ih.bind(ih.getColumnIndex("assets_createdAt"), mrasset.getCreatedAt());
                }
                if(mrasset.getUpdatedAt() != null){
                    ih.bind(ih.getColumnIndex("assets_updatedAt"), mrasset.getUpdatedAt());
                }
                if(mrasset.getSyncStatus() != null){
                    // Stored as the enum's ordinal, so reordering the enum constants changes the
                    // meaning of rows already stored.
                    ih.bind(ih.getColumnIndex("assets_syncStatus"), mrasset.getSyncStatus().ordinal());
                }
                if(mrasset.getIsDeleted() != null){
                    ih.bind(ih.getColumnIndex("assets_isDeleted"), mrasset.getIsDeleted().booleanValue());
                }
                if(mrasset.getmAssetsId() != null){
                    ih.bind(ih.getColumnIndex("assets_assetsID"), mrasset.getmAssetsId().longValue());
                }
                if(mrasset.getmLocalFaclity() != null){
                    ih.bind(ih.getColumnIndex("assets_localFacilityID"), mrasset.getmLocalFaclity().longValue());
                }
                if(mrasset.getmTilte() != null){
                    ih.bind(ih.getColumnIndex("assets__title"), mrasset.getmTilte());
                }

                if(mrasset.getmDescription() != null){
                    ih.bind(ih.getColumnIndex("assets__description"), mrasset.getmDescription());
                }
                if(mrasset.getmCode() != null){
                    ih.bind(ih.getColumnIndex("assets_code"), mrasset.getmCode());
                }
                if(mrasset.getmUrl() != null){
                    ih.bind(ih.getColumnIndex("assets_url"), mrasset.getmUrl());
                }

                // Gives the new row ID, or -1 if the insert failed; either value is added to the
                // result.
                long newId = ih.execute();
                processedIds.add(newId);
            }

            // Without this mark, endTransaction below rolls back every insert from this call.
            db.setTransactionSuccessful();

        }finally{
            db.endTransaction();
            ih.close();
        }

        return processedIds;
    }

    @Override
    protected void performSynchronizationOperations(Context context, List<RemoteAsset> mRemoteCreatedEntities, List<RemoteAsset> mRemoteUpdatedEntities, List<Long> mRemoteDeletedIds) {

        // Holds only updates and deletes; created assets never go through this batch.
        ArrayList<ContentProviderOperation> allOperations = new ArrayList<ContentProviderOperation>();
        if(mRemoteCreatedEntities.size() > 0){
            for (int i = 0; i < mRemoteCreatedEntities.size(); i++) {
                LoggingUtils.updateLog("Create Asset  synchro " + mRemoteCreatedEntities.get(i).getmAssetsId(), "Create Synchronisation", AssetSynchronizer.class.getCanonicalName());
            }
            doBulkInsertOptimised(mRemoteCreatedEntities);
        }
        for (RemoteAsset remoteEntity : mRemoteUpdatedEntities) {

            LoggingUtils.updateLog("Update Assets  synchro " + remoteEntity.getmAssetsId(), "Update Synchronisation", AssetSynchronizer.class.getCanonicalName());

            SyncUtil.Selection changes = SyncUtil.buildSelection(remoteEntity.getIdentifiers());


			allOperations.add(ContentProviderOperation
                                  .newUpdate(NMKContentProvider.ProviderUris.ASSETS_URI)
                                  .withSelection(changes.getQuery(), changes.getValues())
                                  .withValues(getContentValuesForRemoteEntity(remoteEntity))
                                  .build()
            );
        }

        for (Long deletedId : mRemoteDeletedIds) {
            LoggingUtils.updateLog("Delete assets  synchro " + deletedId, "Delete Synchronisation", AssetSynchronizer.class.getCanonicalName());

            allOperations.add(ContentProviderOperation
                                  .newDelete(NMKContentProvider.ProviderUris.ASSETS_URI)
                                  .withSelection("assets__id =?", new String[] { String.valueOf(deletedId)})
                                  .build());
        }

        try {
            // Created entities are counted too, so the notifications still fire when only the
            // direct inserts happened and the batch is empty.
            if (mRemoteCreatedEntities.size() > 0 || allOperations.size() > 0) {
                context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", allOperations);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.ASSETS_URI, null, false);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITIES_URI, null, false);

            }
        } catch (Exception e) {
            // applyBatch declares checked exceptions; wrapping them means any batch failure aborts
            // the sync with an unchecked exception.
            throw new RuntimeException(e);
        }

    }

    @Override
    protected boolean isRemoteEntityNewerThanLocal(RemoteAsset remoteEntity, Cursor localEntityCursor){


       // A missing updatedAt on either side counts as the remote being newer. Otherwise the
       // comparison is strict: if both timestamps parse to the same millisecond, e.g. 1000 and
       // 1000, the result is false and the local row is kept.
       if(localEntityCursor.isNull(localEntityCursor.getColumnIndex("assets_updatedAt"))) {
            return true;

        }
        else if(remoteEntity.getUpdatedAt() == null){
            return true;
        }

        else{

            Calendar remoteUpdateAt = DateUtils.toCalendar(remoteEntity.getUpdatedAt());

            Calendar localUpdateAt = DateUtils.toCalendar(localEntityCursor.getString(localEntityCursor.getColumnIndex("assets_updatedAt")));


            return (remoteUpdateAt.getTimeInMillis() > localUpdateAt.getTimeInMillis());
        }
    }
}
