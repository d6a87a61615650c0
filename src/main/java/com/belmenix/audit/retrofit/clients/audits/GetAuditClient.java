/*
 * Declares a Retrofit GET that loads one audit by facility and audit id, converting the response
 * body into an AuditContainer.
 */
package com.belmenix.audit.retrofit.clients.audits;

import com.belmenix.audit.models.remote.containers.AuditContainer;

import retrofit.http.GET;
import retrofit.http.Path;

public interface GetAuditClient {

    @GET("/facilities/{facilityId}/audits/{auditId}")
    public AuditContainer getAudit(
            @Path("facilityId") Long facilityId, @Path("auditId") Long auditId);
}
