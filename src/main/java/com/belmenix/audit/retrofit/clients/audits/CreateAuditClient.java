/*
 * Declares a Retrofit POST that creates an audit under a facility from an AuditContainer body and
 * converts the reply into an AuditContainer.
 */
package com.belmenix.audit.retrofit.clients.audits;

import com.belmenix.audit.models.remote.containers.AuditContainer;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CreateAuditClient {

    @POST("/facilities/{facilityId}/audits")
    public AuditContainer createAudit(
            @Path("facilityId") Long facilityId, @Body AuditContainer auditContainer);

}
