/*
 * Pairs one asset under the JSON key "asset" with an asset error under "errors", so a response
 * holding either part can be read into the same object.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.errors.RemoteAssetsError;

public class AssetContainer {

    @Expose
    @SerializedName("asset")
    private RemoteAsset mAssets;

    /**
     * Uses the asset-specific error type rather than the audit error type; it is null unless the
     * JSON or setmAssetsError supplies it.
     */
    @Expose
    @SerializedName("errors")
    private RemoteAssetsError mAssetsError;

    public AssetContainer(RemoteAsset mAssets) {
        this.mAssets = mAssets;
    }

    public RemoteAsset getmAssets() {
        return mAssets;
    }

    public RemoteAssetsError getmAssetsError() {
        return mAssetsError;
    }

    public void setmAssets(RemoteAsset mAssets) {
        this.mAssets = mAssets;
    }

    public void setmAssetsError(RemoteAssetsError mAssetsError) {
        this.mAssetsError = mAssetsError;
    }

}
