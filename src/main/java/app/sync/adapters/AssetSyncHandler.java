/*
 * Reconciles remote asset records with the local assets table. needsSync compares remote and local
 * update timestamps. applyChanges passes new records to insertAssets, which writes them directly
 * in one transaction, then sends updates and deletes as one content provider batch. After the
 * batch, observers of both the assets URI and the facilities URI are notified. The insert
 * transaction commits on its own, so a failing batch leaves the inserted rows in place.
 */
package app.sync.adapters;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import app.logging.LogManager;
import app.support.AppUtils;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AssetSyncHandler extends SyncHandler {
    public AssetSyncHandler(Context context) {
        super(context);
    }

    /**
     * Returns true when either timestamp is missing, otherwise only when the remote one is
     * strictly later; equal times mean no sync. The cursor row must expose assets_updatedAt.
     */
    @Override
    public boolean needsSync(RemoteObject remote, Cursor local) {
        RemoteAsset remoteAsset = (RemoteAsset) remote;

        boolean isUpdatedAtNull = local.isNull(local.
                getColumnIndex("assets_updatedAt"));
        boolean isRemoteUpdatedAtNull = (remoteAsset.getUpdatedAt() == null);
        if (isUpdatedAtNull || isRemoteUpdatedAtNull) return true;

        Calendar remoteUpdatedAt = DateUtils.toCalendar(remoteAsset.getUpdatedAt());
        Calendar localUpdatedAt = AppUtils.getCalendarColumn(local,
                "assets_updatedAt");

        return (remoteUpdatedAt.getTimeInMillis() > localUpdatedAt.getTimeInMillis());
    }
/**
 * Insert list of assets to the database
 * @param pReminetAssets - list of assets
 */
    public static List<Long> insertAssets(List<RemoteAsset> pReminetAssets) {
        // The list must be non-null and contain only RemoteAsset objects. An empty list opens and
        // commits a transaction with no rows and returns the list from beginTransactionList with
        // nothing added. The ids follow input order, with -1 for any row InsertHelper.execute
        // failed to insert. The finally block ends the transaction, so beginTransactionList must
        // leave one open.
        SQLiteDatabase db = AppUtils.openWritableDatabase();
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "assets");
        List<Long> ids = AppUtils.beginTransactionList(db);
        try {
            for (int i = 0; i < pReminetAssets.size(); i++) {
                // Bindings are cleared for each row, so null fields leave their columns unbound
                // instead of inheriting the previous asset's values.
                ih.prepareForInsert();
                RemoteAsset remoteAsset = pReminetAssets.get(i);
                if (remoteAsset.getAuth() != null) {
                    // auth is stored as the int from toInt, and syncStatus below is stored as its
                    // enum ordinal, so reordering that enum changes the meaning of stored values.
                    ih.bind(ih.getColumnIndex("assets_auth"), remoteAsset.getAuth().toInt());
                }
                if (remoteAsset.getCreatedAt() != null) {
                    ih.bind(ih.getColumnIndex("assets_createdAt"), remoteAsset.getCreatedAt());
                }
                if (remoteAsset.getUpdatedAt() != null) {
                    ih.bind(ih.getColumnIndex("assets_updatedAt"), remoteAsset.getUpdatedAt());
                }
                if (remoteAsset.getSyncStatus() != null) {
                    ih.bind(ih.getColumnIndex("assets_syncStatus"), remoteAsset.getSyncStatus().ordinal());
                }
                if (remoteAsset.getIsDeleted() != null) {
                    ih.bind(ih.getColumnIndex("assets_isDeleted"), remoteAsset.getIsDeleted().booleanValue());
                }
                if (remoteAsset.getmAssetsId() != null) {
                    ih.bind(ih.getColumnIndex("assets_assetsID"), remoteAsset.getmAssetsId().longValue());
                }
                if (remoteAsset.getmLocalFaclity() != null) {
                    ih.bind(ih.getColumnIndex("assets_localFacilityID"), remoteAsset.getmLocalFaclity().longValue());
                }
                if (remoteAsset.getmTilte() != null) {
                    ih.bind(ih.getColumnIndex("assets__title"), remoteAsset.getmTilte());
                }
                if (remoteAsset.getmDescription() != null) {
                    ih.bind(ih.getColumnIndex("assets__description"), remoteAsset.getmDescription());
                }
                if (remoteAsset.getmCode() != null) {
                    ih.bind(ih.getColumnIndex("assets_code"), remoteAsset.getmCode());
                }
                if (remoteAsset.getmUrl() != null) {
                    ih.bind(ih.getColumnIndex("assets_url"), remoteAsset.getmUrl());
                }
                long val = ih.execute();
                ids.add(val);
            }
            // Only reached when every insert ran without throwing; otherwise endTransaction rolls
            // back the whole list.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            ih.close();
        }
        return ids;
    }

    /**
     * inserts and updates hold RemoteAsset objects, and deletes holds Long local row ids. The raw
     * casts mean a wrong element type fails with ClassCastException.
     */
    @Override
    public void applyChanges(Context context, List inserts, List updates, List deletes) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        /**
         * Create assets here
         */
        if (inserts.size() > 0) {
            for (int i = 0; i < inserts.size(); i++) {
                LogManager.logAction("Create Asset  synchro " + ((RemoteAsset) inserts.get(i)).getmAssetsId(), "Create Synchronisation", AssetSyncHandler.class.getCanonicalName());
            }
            // Commits in its own transaction before the update and delete batch below is built and
            // applied.
            AssetSyncHandler.insertAssets(inserts);
        }
        /**
         * Update assets here
         */
        for (RemoteAsset remoteAsset : (List<RemoteAsset>) updates) {
            LogManager.logAction("Update Assets  synchro " + remoteAsset.getmAssetsId(), "Update Synchronisation", AssetSyncHandler.class.getCanonicalName());
            // The update selection comes from the record's identifiers, so a record whose
            // identifiers match no row updates nothing.
            SyncIdentifiers.Selection sel =
                    SyncIdentifiers.fromIdentifiers(remoteAsset.getIdentifiers());
            batch.add(ContentProviderOperation.newUpdate(
                    ProviderUris.ASSETS_URI)
                    .withSelection(sel.getSelection(), sel.getSelectionArgs())
                    .withValues(toContentValues(remoteAsset))
                    .build());
        }
        /**
         * Delete asset here
         */
        for (Long assetId : (List<Long>) deletes) {
            LogManager.logAction("Delete assets  synchro " + assetId, "Delete Synchronisation", AssetSyncHandler.class.getCanonicalName());
            // assets__id is the local primary key, so delete ids are local row ids.
            batch.add(ContentProviderOperation.newDelete(ProviderUris.ASSETS_URI)
                    .withSelection("assets__id =?", new String[]{String.valueOf(assetId)})
                    .build());
        }
        try {
            // Direct inserts bypass the provider, so the inserts check lets notifications go out
            // even with an empty batch. The batch runs updates before deletes.
            if (inserts.size() > 0 || batch.size() > 0) {
                context.getContentResolver()
                        .applyBatch("com.belmenix.audit.providers.NMKContentProvider", batch);
                context.getContentResolver().notifyChange(ProviderUris.ASSETS_URI, null, false);
                // Observers of the facilities URI are notified as well as those of the assets URI.
                context.getContentResolver().notifyChange(ProviderUris.FACILITIES_URI, null, false);

            }
        } catch (Exception e) {
            // Checked exceptions from applyBatch are rethrown unchecked; rows inserted earlier
            // stay committed.
            throw new RuntimeException(e);

        }
    }
}
