/*
 * Declares a synchronous Retrofit POST that attaches a file record directly to an audit's
 * checklist item, not to a corrective action, returning the created MediaContainer.
 */
package com.belmenix.audit.retrofit.clients.files;

import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainer;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CreateMediaClient {

    /**
     * The auditItemId parameter fills the checklist_items segment of the path.
     */
    @POST("/facilities/{facilityId}/audits/{auditId}/checklist_items/{auditItemId}/files")
    public MediaContainer createMedia(@Path("facilityId") Long facilityId,
                                    @Path("auditId") Long auditId,
                                    @Path("auditItemId") Long auditItemId,
                                    @Body MediaRequestContainer mediaRequestContainer);

}
