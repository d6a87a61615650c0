/*
 * Declares a synchronous Retrofit POST that attaches a file record to a corrective action, sending
 * a MediaRequestContainer and returning the created MediaContainer.
 */
package com.belmenix.audit.retrofit.clients.correctiveaction.media;

import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainer;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CreateMediaClient {

    @POST("/facilities/{facilityId}/audits/{audit_id}/checklist_items/{checklist_item_id}/corrective_actions/{corrective_action_id}/files")
    public MediaContainer createMedia(@Path("facilityId") Long facilityId,
                                      @Path("audit_id") Long audit_id,
                                      @Path("checklist_item_id") Long checklist_item_id,
                                      @Path("corrective_action_id") Long corrective_action_id,
                                      @Body MediaRequestContainer mediaRequestContainer);


}
