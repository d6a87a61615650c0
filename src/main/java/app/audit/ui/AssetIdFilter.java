/*
 * Predicate that matches an AssetItem whose asset has the same identity as the given asset,
 * comparing the server asset id when present and the local id otherwise.
 */
package app.audit.ui;

import com.belmenix.audit.models.remote.RemoteAsset;

import app.audit.ui.rows.AssetItem;

import java.util.function.Predicate;

public final class AssetIdFilter implements Predicate {
    
    public final RemoteAsset asset;

    @Override
    public final boolean test(Object assetItem) {
        RemoteAsset it = (RemoteAsset) this.asset;
        AssetItem assetItem2 = (AssetItem) assetItem;
        // Each side falls back to its local id on its own, so a server id of 12 equals a local id
        // of 12.
        Long itemId = assetItem2.getAsset().getmAssetsId() != null ? assetItem2.getAsset().getmAssetsId() : assetItem2.getAsset().getId();
        Long assetId = it.getmAssetsId() != null ? it.getmAssetsId() : it.getId();
        return itemId.equals(assetId);
    }
    
    public AssetIdFilter(RemoteAsset remoteAsset) {
        asset = remoteAsset;
    }
}
