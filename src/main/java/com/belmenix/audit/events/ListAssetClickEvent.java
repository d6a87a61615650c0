/*
 * Wraps the RemoteAsset of a clicked list entry; it is set in the constructor and replaceable
 * through the setter.
 */
package com.belmenix.audit.events;

import com.belmenix.audit.models.remote.RemoteAsset;

public class ListAssetClickEvent {
    RemoteAsset mAssets;

    public ListAssetClickEvent(RemoteAsset assets) {
        this.mAssets = assets;
    }

    public RemoteAsset getmAssets() {
        return mAssets;
    }

    public void setmAssets(RemoteAsset mAssets) {
        this.mAssets = mAssets;
    }
}
