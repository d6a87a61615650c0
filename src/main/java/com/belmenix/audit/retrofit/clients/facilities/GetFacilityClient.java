/*
 * Declares a synchronous Retrofit GET of one facility by id, parsed into a FacilityContainer.
 */
package com.belmenix.audit.retrofit.clients.facilities;

import com.belmenix.audit.models.remote.containers.FacilityContainer;

import retrofit.http.GET;
import retrofit.http.Path;

public interface GetFacilityClient {

    @GET("/facilities/{facilityId}")
    public FacilityContainer getFacility(@Path("facilityId") Long facilityId);

}
