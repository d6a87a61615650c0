/*
 * Declares a Retrofit GET of the files listed under one asset, with no page parameters, returning
 * the raw Response for the caller to parse.
 */
package com.belmenix.audit.retrofit.clients.assets.media;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public interface GetAllMediaClient {

    @GET("/facilities/{facilityId}/assets/{assets_id}/files")
    public Response getMedias(@Path("facilityId") Long facilityId, @Path("assets_id") Long assets_id);
    
}
