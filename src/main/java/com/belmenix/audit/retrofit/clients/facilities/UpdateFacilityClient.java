/*
 * Declares a synchronous Retrofit PUT that sends a FacilityContainer to one facility by id and
 * returns the server's reply parsed as a FacilityContainer.
 */
package com.belmenix.audit.retrofit.clients.facilities;

import com.belmenix.audit.models.remote.containers.FacilityContainer;

import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UpdateFacilityClient {

    @PUT("/facilities/{facilityId}")
    public FacilityContainer updateFacility(@Path("facilityId") Long facilityId,
                                            @Body FacilityContainer facility);

}
