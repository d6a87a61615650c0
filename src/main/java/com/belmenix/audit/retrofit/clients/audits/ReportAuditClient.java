/*
 * Declares a Retrofit GET on an audit's report path. Unlike the PDF download, it converts the
 * reply into an AuditContainer.
 */
package com.belmenix.audit.retrofit.clients.audits;

import com.belmenix.audit.models.remote.containers.AuditContainer;

import retrofit.http.GET;
import retrofit.http.Path;

public interface ReportAuditClient {

    @GET("/facilities/{facilityId}/audits/{auditId}/report")
    public AuditContainer sendReport(@Path("facilityId") Long facilityId,
            @Path("auditId") Long auditId);
}
