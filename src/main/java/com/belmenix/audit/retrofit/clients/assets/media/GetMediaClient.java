/*
 * Declares a Retrofit GET for a single file of an asset. Its three Long arguments fill the
 * facility, asset and media path segments in that order.
 */
package com.belmenix.audit.retrofit.clients.assets.media;

import com.belmenix.audit.models.remote.containers.MediaContainer;

import retrofit.http.GET;
import retrofit.http.Path;

public interface GetMediaClient {

    @GET("/facilities/{facilityId}/assets/{assets_id}/files/{media_id}")
    public MediaContainer getMedia(@Path("facilityId") Long facilityId, @Path("assets_id") Long assets_id, @Path("media_id") Long media_id);

}
