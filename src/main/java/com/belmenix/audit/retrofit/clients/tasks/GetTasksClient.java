/*
 * Declares one paged GET of notifications, filtered by an order value and a from/to range, and
 * returns the raw Response.
 */
package com.belmenix.audit.retrofit.clients.tasks;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetTasksClient {
	/**
	 * The String arguments are sent as the order, from and to query values, and Retrofit leaves
	 * out any parameter whose argument is null.
	 */
	@GET("/notifications")
	public Response getNotifications(@Query("page") Integer pageNumber,
			@Query("per_page") Integer pageSize,
			@Query("order") String pandingStatus,
			@Query("from") String updatedAtMin,
			@Query("to") String updatedAtMax);
}
