/*
 * Declares two overloads of one synchronous Retrofit PUT on a corrective action's file, differing
 * only in the body type, each returning the updated MediaContainer.
 */
package com.belmenix.audit.retrofit.clients.correctiveaction.media;

import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainerName;
import com.belmenix.audit.models.remote.containers.MediaRequestPutContainer;

import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UpdateMediaClient {

    /**
     * Java picks this overload when the body's static type is MediaRequestContainerName; both
     * overloads share the path, so only the serialized body differs.
     */
    @PUT("/facilities/{facilityId}/audits/{audit_id}/checklist_items/{checklist_item_id}/corrective_actions/{corrective_action_id}/files/{fileId}")
    public MediaContainer updateMedia(@Path("facilityId") Long facilityId,
                                      @Path("audit_id") Long audit_id,
                                      @Path("checklist_item_id") Long checklist_item_id,
                                      @Path("corrective_action_id") Long corrective_action_id,
                                      @Path("fileId") Long id,
                                      @Body MediaRequestContainerName media);

    /**
     * Chosen for a MediaRequestPutContainer argument; a bare null literal as the body would not
     * compile, since it matches both overloads, so a null must be cast to one type.
     */
    @PUT("/facilities/{facilityId}/audits/{audit_id}/checklist_items/{checklist_item_id}/corrective_actions/{corrective_action_id}/files/{fileId}")
    public MediaContainer updateMedia(@Path("facilityId") Long facilityId,
                                      @Path("audit_id") Long audit_id,
                                      @Path("checklist_item_id") Long checklist_item_id,
                                      @Path("corrective_action_id") Long corrective_action_id,
                                      @Path("fileId") Long id,
                                      @Body MediaRequestPutContainer media);

}
