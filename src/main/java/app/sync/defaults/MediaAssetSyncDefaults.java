/*
 * Attaches each received media record to one asset, setting both the asset object and its id, and
 * marks it NO_CHANGES and not deleted.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteMedia used in synchronisation.
 */
public class MediaAssetSyncDefaults extends SyncDefaulter<RemoteMedia> {

    private final RemoteAsset mAsset;

    public MediaAssetSyncDefaults(RemoteAsset asset) {
        mAsset = asset;
    }

    @Override
    public void applyDefaults(List<RemoteMedia> responses) {
        // There is no null check here, so every entry must be non-null, and mAsset must be
        // non-null whenever the list has entries.
        for (RemoteMedia media : responses) {
            media.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
            media.setIsDeleted(false);
            media.setmAssets(mAsset);
            // The id is read when this runs, so the asset must already have one by then.
            media.setmAssetFKId(mAsset.getId());
        }
    }
}
