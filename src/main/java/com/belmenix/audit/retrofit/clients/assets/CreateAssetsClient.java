/*
 * Declares a Retrofit POST that sends an AssetContainer to a facility's assets collection and
 * converts the server's reply back into an AssetContainer.
 */
package com.belmenix.audit.retrofit.clients.assets;

import com.belmenix.audit.models.remote.containers.AssetContainer;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CreateAssetsClient {

    @POST("/facilities/{facilityId}/assets")
    public AssetContainer creataAsset(
            @Path("facilityId") Long facilityId, @Body AssetContainer assets);
}
