/*
 * Declares a Retrofit PUT that replaces one audit of a facility with the AuditContainer body and
 * converts the server's reply into the same type.
 */
package com.belmenix.audit.retrofit.clients.audits;

import com.belmenix.audit.models.remote.containers.AuditContainer;

import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UpdateAuditClient {

    @PUT("/facilities/{facilityId}/audits/{auditId}")
    public AuditContainer updateAudit(
            @Path("facilityId") Long facilityId, @Path("auditId") Long auditId,
            @Body AuditContainer auditContainer);

}
