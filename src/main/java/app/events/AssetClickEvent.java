package app.events;

import com.belmenix.audit.models.remote.RemoteAsset;

/**
 * The asset field is public and not final, so it can be replaced after construction. The click
 * type cannot.
 */
public class AssetClickEvent {
    public RemoteAsset mAssets;
    private final AssetClickType mActionType;

    public AssetClickEvent(RemoteAsset asset, AssetClickType clickType) {
        this.mActionType = clickType;
        this.mAssets = asset;
    }

    public AssetClickType getClickType() {
        return mActionType;
    }

    public enum AssetClickType {
        CLICK, // means user clicked on an asset
        LONG_CLICK // means user long clicked on an asset
    }
}
