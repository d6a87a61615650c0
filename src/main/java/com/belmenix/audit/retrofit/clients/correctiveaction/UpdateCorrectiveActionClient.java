/*
 * Declares a synchronous Retrofit PUT that sends a CorrectiveActionContainer to one corrective
 * action and returns the updated action parsed from the reply.
 */
package com.belmenix.audit.retrofit.clients.correctiveaction;

import com.belmenix.audit.models.remote.containers.CorrectiveActionContainer;

import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UpdateCorrectiveActionClient {
    /**
     * Shares its path with the delete call; only the HTTP verb and the body differ.
     */
    @PUT("/facilities/{facilityId}/audits/{auditId}/checklist_items/{checklistItemId}/corrective_actions/{id_corrective}")
    public CorrectiveActionContainer updateCorrectiveAction(@Path("facilityId") Long facilityId,
                                        @Path("auditId") Long auditId,
                                        @Path("checklistItemId") Long checklistItemId,
                                        @Path("id_corrective") Long id,
                                        @Body CorrectiveActionContainer action);
}
