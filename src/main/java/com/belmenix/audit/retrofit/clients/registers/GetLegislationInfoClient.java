/*
 * Declares a GET of one activity of a register; SyncActivityLegislationService parses the raw
 * Response into an ActivityLegislationContainer.
 */
package com.belmenix.audit.retrofit.clients.registers;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public interface GetLegislationInfoClient {
	@GET("/registers/{registerId}/activities/{activityId}")
	public Response getActivityDetails(@Path("registerId") Long registerId,
			@Path("activityId") Long activityId);
}
