/*
 * Declares a Retrofit DELETE for one file of an asset, addressed by facility, asset and file ids,
 * with a Void return type.
 */
package com.belmenix.audit.retrofit.clients.assets.media;

import retrofit.http.DELETE;
import retrofit.http.Path;

public interface DeleteMediaClient {

    @DELETE("/facilities/{facilityId}/assets/{assets_id}/files/{fileId}")
    public Void deleteMedia(@Path("facilityId") Long facilityId, @Path("assets_id") Long assets_id, @Path("fileId") Long fileId);    
    
}
