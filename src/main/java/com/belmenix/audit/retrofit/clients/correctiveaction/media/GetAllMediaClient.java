/*
 * Declares a Retrofit GET for a corrective action's files that returns the raw Response, so the
 * caller must read and parse the body itself; a non-2xx status still throws RetrofitError.
 */
package com.belmenix.audit.retrofit.clients.correctiveaction.media;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public interface GetAllMediaClient {

    @GET("/facilities/{facilityId}/audits/{audit_id}/checklist_items/{checklist_item_id}/corrective_actions/{corrective_action_id}/files")
    public Response getMedias(@Path("facilityId") Long facilityId,
                              @Path("audit_id") Long audit_id,
                              @Path("checklist_item_id") Long checklist_item_id,
                              @Path("corrective_action_id") Long corrective_action_id);

}
