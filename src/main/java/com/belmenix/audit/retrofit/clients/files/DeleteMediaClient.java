/*
 * Declares a synchronous Retrofit DELETE of one file on an audit's checklist item, addressed by
 * facility, audit, item and file ids, with no usable return.
 */
package com.belmenix.audit.retrofit.clients.files;

import retrofit.http.DELETE;
import retrofit.http.Path;

public interface DeleteMediaClient {

    @DELETE("/facilities/{facilityId}/audits/{auditId}/checklist_items/{auditItemId}/files/{fileId}")
    public Void deleteMedia(@Path("facilityId") Long facilityId,
                                      @Path("auditId") Long auditId,
                                      @Path("auditItemId") Long auditItemId,
                                      @Path("fileId") Long fileId);

}
