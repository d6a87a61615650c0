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
        return assetItem2.getAsset().getmAssetsId().longValue() == it.getmAssetsId().longValue();
    }
    
    public AssetIdFilter(RemoteAsset remoteAsset) {
        asset = remoteAsset;
    }
}
