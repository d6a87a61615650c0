/*
 * Declares a Retrofit PUT that replaces one facility asset. The second argument fills the assetsId
 * path segment, the AssetContainer is sent as the body, and the reply is converted back into an
 * AssetContainer.
 */
package com.belmenix.audit.retrofit.clients.assets;

import com.belmenix.audit.models.remote.containers.AssetContainer;

import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UpdateAssetsClient {

    @PUT("/facilities/{facilityId}/assets/{assetsId}")
    public AssetContainer updateAssets(
            @Path("facilityId") Long facilityId, @Path("assetsId") Long assetsId,
            @Body AssetContainer assets);

}
