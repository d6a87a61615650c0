/*
 * Declares a synchronous Retrofit POST that creates a facility from a FacilityContainer and
 * returns the reply as one.
 */
package com.belmenix.audit.retrofit.clients.facilities;

import com.belmenix.audit.models.remote.containers.FacilityContainer;

import retrofit.http.Body;
import retrofit.http.POST;

public interface CreateFacilityClient {

    @POST("/facilities")
    public FacilityContainer createFacility(@Body FacilityContainer facility);

}
