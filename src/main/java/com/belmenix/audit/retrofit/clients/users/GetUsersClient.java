/*
 * Declares a paged GET of users and returns the raw Response for the caller to parse.
 */
package com.belmenix.audit.retrofit.clients.users;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetUsersClient {

	@GET("/users")
	public Response getUsers(@Query("page") Integer pageNumber,
			@Query("per_page") Integer pageSize);
}
