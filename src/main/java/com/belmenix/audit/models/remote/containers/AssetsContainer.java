/*
 * Holds the list under the JSON key "assets". The final field has no setter, so in code the list
 * passed to the constructor cannot be replaced.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteAsset;

import java.util.List;

public class AssetsContainer {

    @Expose
    @SerializedName("assets")
    private final List<RemoteAsset> mAssets;

    public AssetsContainer(List<RemoteAsset> mAssets) {
        this.mAssets = mAssets;
    }

    public List<RemoteAsset> getAssets() {
        return mAssets;
    }

}
