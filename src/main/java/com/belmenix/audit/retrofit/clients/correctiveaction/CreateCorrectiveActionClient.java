/*
 * Declares a synchronous Retrofit call that POSTs a new corrective action under one checklist item
 * of an audit and returns the created action as parsed from the reply.
 */
package com.belmenix.audit.retrofit.clients.correctiveaction;

import com.belmenix.audit.models.remote.containers.CorrectiveActionContainer;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CreateCorrectiveActionClient {

    @POST("/facilities/{facilityId}/audits/{auditId}/checklist_items/{itemId}/corrective_actions")
    public CorrectiveActionContainer createCorrectiveAction(@Path("facilityId") Long facilityId,
                                        @Path("auditId") Long auditId,
                                        @Path("itemId") Long itemId,
                                        @Body CorrectiveActionContainer action);

}
