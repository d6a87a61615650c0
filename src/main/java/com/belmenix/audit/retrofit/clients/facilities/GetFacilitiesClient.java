/*
 * Declares a paged Retrofit GET of facilities returning the raw Response; a null page or page_size
 * leaves that query parameter out.
 */
package com.belmenix.audit.retrofit.clients.facilities;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetFacilitiesClient {

    @GET("/facilities")
    public Response getFacilities(@Query("page") Integer page,
                                  @Query("per_page") Integer page_size);

}
