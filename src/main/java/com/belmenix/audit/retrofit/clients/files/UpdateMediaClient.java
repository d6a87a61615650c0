/*
 * Declares two overloads of a synchronous Retrofit PUT on one file of an audit's checklist item,
 * both with the same path and MediaContainer result but different body types.
 */
package com.belmenix.audit.retrofit.clients.files;

import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainerName;
import com.belmenix.audit.models.remote.containers.MediaRequestPutContainer;

import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UpdateMediaClient {

    /**
     * Called when the body's static type is MediaRequestContainerName, so that object's fields are
     * what get serialized.
     */
    @PUT("/facilities/{facilityId}/audits/{auditId}/checklist_items/{auditItemId}/files/{fileId}")
    public MediaContainer updateMedia(@Path("facilityId") Long facilityId,
                                      @Path("auditId") Long auditId,
                                      @Path("auditItemId") Long auditItemId,
                                      @Path("fileId") Long fileId,
                                      @Body MediaRequestContainerName mediaRequestContainer);

    /**
     * Called for a MediaRequestPutContainer body; a null body must be cast to pick an overload,
     * and Retrofit then rejects it at call time.
     */
    @PUT("/facilities/{facilityId}/audits/{auditId}/checklist_items/{auditItemId}/files/{fileId}")
    public MediaContainer updateMedia(@Path("facilityId") Long facilityId,
                                      @Path("auditId") Long auditId,
                                      @Path("auditItemId") Long auditItemId,
                                      @Path("fileId") Long fileId,
                                      @Body MediaRequestPutContainer mediaRequestPutContainer);

}
