/*
 * Declares a paged GET of the activities under one register; SyncActivitiesService walks it page
 * by page.
 */
package com.belmenix.audit.retrofit.clients.registers;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 *Interface GetActivityClient with request to Download  Activity. 
  */
public interface GetActivityClient {
	/**
	 * Returns the raw Response because the caller reads the X-Records header to decide how many
	 * pages to request.
	 */
	@GET("/registers/{registerId}/activities")
	public Response getActivities(@Path("registerId") Long registerId,
			@Query("page") Integer pageNumber,
			@Query("per_page") Integer pageSize);
}
