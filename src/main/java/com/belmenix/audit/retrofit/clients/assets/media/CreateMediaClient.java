/*
 * Declares a Retrofit POST that attaches a file record to an asset, with the facility and asset
 * ids filling the URL path. The request body is a MediaRequestContainer, but the reply is read as
 * a different type, MediaContainer.
 */
package com.belmenix.audit.retrofit.clients.assets.media;

import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainer;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CreateMediaClient {

    @POST("/facilities/{facilityId}/assets/{asset_id}/files")
    public MediaContainer createMedia(@Path("facilityId") Long facilityId, @Path("asset_id") Long asset_id,
            @Body MediaRequestContainer requestContainer);
    
}
