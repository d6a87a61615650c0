/*
 * Declares two Retrofit PUT methods on the same file URL that differ only in body type. One
 * endpoint can therefore take either a MediaRequestContainerName or a MediaRequestPutContainer
 * payload, and both replies convert to MediaContainer.
 */
package com.belmenix.audit.retrofit.clients.assets.media;

import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainerName;
import com.belmenix.audit.models.remote.containers.MediaRequestPutContainer;

import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UpdateMediaClient {

    @PUT("/facilities/{facilityId}/assets/{assets_id}/files/{fileId}")
    public MediaContainer updateMedia(@Path("facilityId") Long facilityId, @Path("assets_id") Long assets_id, @Path("fileId") Long fileId, 
            @Body MediaRequestContainerName requestContainer);
    
    /**
     * Java picks this overload or the one above from the static type of the body argument, so
     * passing a bare null body would be ambiguous and would not compile.
     */
    @PUT("/facilities/{facilityId}/assets/{assets_id}/files/{fileId}")
    public MediaContainer updateMedia(@Path("facilityId") Long facilityId, @Path("assets_id") Long assets_id, @Path("fileId") Long fileId, 
            @Body MediaRequestPutContainer requestContainer);
}
