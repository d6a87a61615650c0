package app.audit.ui;

import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.function.Predicate;

public final class AssetIdPredicate implements Predicate {
    public final RemoteAsset asset;

    @Override
    public final boolean test(final Object object) {
        RemoteObject other = (RemoteAsset) object;
        return asset.getmAssetsId().longValue() == other.getId().longValue();
    }

    public AssetIdPredicate(RemoteAsset asset) {
        this.asset = asset;
    }
}
