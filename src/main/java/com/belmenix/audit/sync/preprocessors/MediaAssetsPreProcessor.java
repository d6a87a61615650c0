/*
 * Prepares downloaded media that belong to one asset. Each is marked unchanged and not deleted,
 * and gets both the asset object and its id as a foreign key.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

public class MediaAssetsPreProcessor extends BasePreProcessor<RemoteMedia> {

    private RemoteAsset mAsset;

    public MediaAssetsPreProcessor(RemoteAsset relatedAsset) {
        mAsset = relatedAsset;
    }

    @Override
    public void preProcessRemoteRecords(List<RemoteMedia> remoteMedias) {

        // Entries and the asset must be non-null; with an empty list the asset is never read.
        for (RemoteMedia media : remoteMedias) {
            media.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
            media.setIsDeleted(false);
            media.setmAssets(mAsset);
            media.setmAssetFKId(mAsset.getId());
        }
    }
}
