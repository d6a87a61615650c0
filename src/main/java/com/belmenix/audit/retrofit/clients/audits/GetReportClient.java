/*
 * Declares a Retrofit GET for an audit's report.pdf with an Accept header asking for
 * application/pdf. It returns the raw Response, so the binary body stays unconverted.
 */
package com.belmenix.audit.retrofit.clients.audits;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public interface GetReportClient {

    @Headers("Accept: application/pdf")
    @GET("/facilities/{facilityId}/audits/{auditId}/report.pdf")
    public Response getReportPdf(@Path("facilityId") Long facilityId,
            @Path("auditId") Long auditId);
}
