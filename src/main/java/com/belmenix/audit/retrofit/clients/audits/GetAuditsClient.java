/*
 * Declares a paged Retrofit GET of a facility's audits, sending page and per_page as query
 * parameters and returning the unconverted Response.
 */
package com.belmenix.audit.retrofit.clients.audits;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface GetAuditsClient {

    @GET("/facilities/{facilityId}/audits")
    public Response getAudits(@Path("facilityId") Long facilityId,
            @Query("page") Integer page, @Query("per_page") Integer per_page);
    
}
