/*
 * Declares a synchronous Retrofit call that PUTs a SignatureContainer to complete one archived
 * audit of a facility; the Void return carries no data.
 */
package com.belmenix.audit.retrofit.clients.audits.archived;

import com.belmenix.audit.models.remote.containers.SignatureContainer;

import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface CompleteArchivedAuditClient {

    @PUT("/facilities/{facilityId}/archived_audits/{auditId}/complete")
    public Void completeAudit(@Path("facilityId") Long facilityId,
                              @Path("auditId") Long auditId,
                              @Body SignatureContainer signatureContainer);

}
