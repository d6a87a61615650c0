/*
 * Creates one asset locally. It links the asset to the facility given at construction, stamps its
 * creation time, and inserts it through the asset synchronizer's bulk insert. The new local id is
 * then recorded on the object and queued for upload. On success the assets URI is notified and the
 * updated asset is returned; otherwise, or on any exception, the result is null.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.sync.synchronizers.AssetSynchronizer;
import com.belmenix.audit.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task used to add new assets
 */
public class CreateAssetTask extends AsyncTask<RemoteAsset, Void, RemoteAsset> {

    /**
     * Facility the new asset belongs to. Its local id is read in the background step, so a null
     * facility makes the task return null through the catch.
     */
    private RemoteFacility mFacility;

    public CreateAssetTask(RemoteFacility facility) {
        mFacility = facility;
    }

    @Override
    protected RemoteAsset doInBackground(RemoteAsset... remoteAssets) {
        Context context = NMKApplication.getContext();
        ContentResolver resolver = context.getContentResolver();

        try {
            RemoteAsset remoteAsset = remoteAssets[0];
            remoteAsset.setmFacility(mFacility);
            remoteAsset.setmLocalFaclity(mFacility.getId());
            remoteAsset.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

            // The bulk insert takes a list, so the single asset is wrapped in one, and index 0 of
            // the returned ids belongs to it.
            List<RemoteAsset> remoteAssetList = new ArrayList<>();
            remoteAssetList.add(remoteAsset);
            List<Long> ids = AssetSynchronizer.doBulkInsertOptimised(remoteAssetList);

            if (ids != null && ids.size() > 0) {
                Long assetId = ids.get(0);
                remoteAsset.setId(assetId);
                remoteAsset.setmLocalFaclity(mFacility.getId());
                // The upload queue is keyed by the local row id, so queueing can only happen after
                // the insert has produced one.
                UploadQueue.addAsset(context, assetId);
                resolver.notifyChange(NMKContentProvider.ProviderUris.ASSETS_URI, null);

                return remoteAsset;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null covers both an insert that returned no ids and any caught exception.
        return null;
    }
}
