/*
 * Declares a synchronous Retrofit DELETE of one facility by id, returning no usable data.
 */
package com.belmenix.audit.retrofit.clients.facilities;

import retrofit.http.DELETE;
import retrofit.http.Path;

public interface DeleteFacilityClient {

    @DELETE("/facilities/{facilityId}")
    public Void deleteFacility(@Path("facilityId") Long facilityId);

}
