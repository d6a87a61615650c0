/*
 * Declares a paged Retrofit GET of a facility's assets. It passes page and per_page as query
 * parameters and returns the unconverted Response for the caller to parse.
 */
package com.belmenix.audit.retrofit.clients.assets;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface GetAssetsClient {
    
    @GET("/facilities/{facilityId}/assets")
    public Response getAssetsForFacility(
            @Path("facilityId") Long facilityId, @Query("page") Integer page,
            @Query("per_page") Integer per_page);

}
