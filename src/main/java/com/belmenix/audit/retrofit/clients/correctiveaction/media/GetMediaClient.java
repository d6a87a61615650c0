/*
 * Declares a synchronous Retrofit GET for one file of a corrective action, parsed into a
 * MediaContainer.
 */
package com.belmenix.audit.retrofit.clients.correctiveaction.media;

import com.belmenix.audit.models.remote.containers.MediaContainer;

import retrofit.http.GET;
import retrofit.http.Path;

public interface GetMediaClient {

    /**
     * The {media_id} segment here fills the same position that the delete and update calls fill
     * from file_id and fileId.
     */
    @GET("/facilities/{facilityId}/audits/{audit_id}/checklist_items/{checklist_item_id}/corrective_actions/{corrective_action_id}/files/{media_id}")
    public MediaContainer getMedia(@Path("facilityId") Long facilityId,
                                   @Path("audit_id") Long audit_id,
                                   @Path("checklist_item_id") Long checklist_item_id,
                                   @Path("corrective_action_id") Long corrective_action_id,
                                   @Path("media_id") Long media_id);

}
