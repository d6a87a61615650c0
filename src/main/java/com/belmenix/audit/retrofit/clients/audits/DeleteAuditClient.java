/*
 * Declares a Retrofit DELETE for one audit of a facility, with a Void return type.
 */
package com.belmenix.audit.retrofit.clients.audits;

import retrofit.http.DELETE;
import retrofit.http.Path;

public interface DeleteAuditClient {

    @DELETE("/facilities/{facilityId}/audits/{auditId}")
    public Void deleteAudit(
            @Path("facilityId") Long facilityId, @Path("auditId") Long auditId);

}
