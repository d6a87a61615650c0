/*
 * Gives each asset received from the server the defaults for a fresh record: sync status
 * NO_CHANGES, not deleted, and the facility id fixed at construction.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteAssets used in synchronisation.
 */
public class AssetSyncDefaults extends SyncDefaulter<RemoteAsset> {

    private final Long mFacilityId;

    public AssetSyncDefaults(Long facilityId) {
        mFacilityId = facilityId;
    }

    @Override
    public void applyDefaults(List<RemoteAsset> responses) {
        for (RemoteAsset asset : responses) {
            // Null entries in the list are skipped; a null list itself throws.
            if (asset != null) {
                asset.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                asset.setIsDeleted(false);
                asset.setmLocalFaclity(mFacilityId);
            }
        }
    }
}
