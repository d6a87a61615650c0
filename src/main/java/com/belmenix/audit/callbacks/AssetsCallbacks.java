/*
 * Listener for asset results: update and create give a RemoteAsset, while delete reports only a
 * Boolean.
 */
package com.belmenix.audit.callbacks;

import com.belmenix.audit.models.remote.RemoteAsset;

public interface AssetsCallbacks {
    void onAssetsUpdated(RemoteAsset remoteAsset);
    void onAssetsDeleted(Boolean remoteAsset);
    void onAssetsCreated(RemoteAsset remoteAsset);
}
