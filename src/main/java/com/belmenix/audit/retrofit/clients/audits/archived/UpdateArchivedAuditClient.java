/*
 * Declares a synchronous Retrofit call that PUTs an AuditContainer to one archived audit of a
 * facility and returns the server's reply parsed as an AuditContainer.
 */
package com.belmenix.audit.retrofit.clients.audits.archived;

import com.belmenix.audit.models.remote.containers.AuditContainer;

import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UpdateArchivedAuditClient {

    @PUT("/facilities/{facilityId}/archived_audits/{auditId}")
    public AuditContainer updateAudit(@Path("facilityId") Long facilityId,
                                      @Path("auditId") Long auditId,
                                      @Body AuditContainer auditContainer);

}
