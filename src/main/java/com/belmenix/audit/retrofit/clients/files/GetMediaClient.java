/*
 * Declares a synchronous Retrofit GET of one file on an audit's checklist item; its
 * checklistItemId placeholder fills the same segment the sibling calls name auditItemId.
 */
package com.belmenix.audit.retrofit.clients.files;

import com.belmenix.audit.models.remote.containers.MediaContainer;

import retrofit.http.GET;
import retrofit.http.Path;

public interface GetMediaClient {

    @GET("/facilities/{facilityId}/audits/{auditId}/checklist_items/{checklistItemId}/files/{fileId}")
    public MediaContainer getMedia(@Path("facilityId") Long facilityId,
                                     @Path("auditId") Long auditId,
                                     @Path("checklistItemId") Long checklistItemId,
                                     @Path("fileId") Long fileId);

}
