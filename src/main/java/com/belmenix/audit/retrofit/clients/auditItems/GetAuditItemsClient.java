/*
 * Declares a paged Retrofit GET of an audit's checklist items, with page and per_page sent as
 * query parameters and the raw Response returned unparsed to the caller.
 */
package com.belmenix.audit.retrofit.clients.auditItems;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface GetAuditItemsClient {
    
    @GET("/facilities/{facilityId}/audits/{auditId}/checklist_items")
    public Response getAuditItems(@Path("facilityId") Long facilityId,
            @Path("auditId") Long auditId, @Query("page") Integer page,
            @Query("per_page") Integer per_page);

}
