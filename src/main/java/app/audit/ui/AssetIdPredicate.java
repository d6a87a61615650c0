package app.audit.ui;

import com.belmenix.audit.models.remote.RemoteAsset;

import java.util.function.Predicate;

/**
 * Matches assets whose id equals the given asset's id. test casts every element to RemoteAsset.
 */
public final class AssetIdPredicate implements Predicate {
    public final RemoteAsset asset;

    @Override
    public final boolean test(final Object object) {
        RemoteAsset other = (RemoteAsset) object;
        // the id an item keeps for an asset: the server's, else the device's
        Long id = asset.getmAssetsId() != null ? asset.getmAssetsId() : asset.getId();
        // Each side picks its own id, so a server id on one side is compared with whatever the
        // other side has.
        return id.equals(other.getmAssetsId() != null ? other.getmAssetsId() : other.getId());
    }

    public AssetIdPredicate(RemoteAsset asset) {
        this.asset = asset;
    }
}
