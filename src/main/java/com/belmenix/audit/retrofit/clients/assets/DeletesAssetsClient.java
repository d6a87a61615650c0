/*
 * Declares a Retrofit DELETE for one asset under a facility and returns the raw Response, so
 * callers read the status themselves.
 */
package com.belmenix.audit.retrofit.clients.assets;

import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Path;

public interface DeletesAssetsClient {
    
    @DELETE("/facilities/{facilityId}/assets/{id}")
    public Response deleteAsset(
            @Path("facilityId") Long facilityId, @Path("id") Long id);
    
}
