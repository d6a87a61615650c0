/*
 * Declares a Retrofit GET that fetches one asset by facility and asset id and converts the
 * response body into an AssetContainer.
 */
package com.belmenix.audit.retrofit.clients.assets;

import com.belmenix.audit.models.remote.containers.AssetContainer;

import retrofit.http.GET;
import retrofit.http.Path;

public interface GetAssetClient {
    
    @GET("/facilities/{facilityId}/assets/{id}")
    public AssetContainer getAsset(
            @Path("facilityId") Long facilityId, @Path("id") Long id);
    
}
