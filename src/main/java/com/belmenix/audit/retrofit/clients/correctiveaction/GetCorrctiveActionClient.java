/*
 * Declares a synchronous Retrofit GET that lists the corrective actions of one checklist item,
 * parsed into a single ListCorrectiveActionContainer rather than a bare list.
 */
package com.belmenix.audit.retrofit.clients.correctiveaction;

import com.belmenix.audit.models.remote.containers.ListCorrectiveActionContainer;

import retrofit.http.GET;
import retrofit.http.Path;

public interface GetCorrctiveActionClient {

    @GET("/facilities/{facilityId}/audits/{auditId}/checklist_items/{itemId}/corrective_actions")
    public ListCorrectiveActionContainer getCorrectionAction(@Path("facilityId") Long facilityId,
                                      @Path("auditId") Long auditId,
                                      @Path("itemId") Long itemId);

}
