/*
 * Prepares downloaded assets for local storage by marking each as unchanged and not deleted and
 * linking it to the facility id given at construction.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

public class AssetPreProcessor extends BasePreProcessor<RemoteAsset> {

    private Long mFacilityId;

    public AssetPreProcessor(Long facilityId) {
        mFacilityId = facilityId;
    }

    @Override
    public void preProcessRemoteRecords(List<RemoteAsset> assets) {

        for (RemoteAsset asset : assets) {
            // Null entries are skipped, but the list itself must be non-null.
            if (asset != null) {
                asset.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                asset.setIsDeleted(false);
                asset.setmLocalFaclity(mFacilityId);
            }
        }
    }

}
