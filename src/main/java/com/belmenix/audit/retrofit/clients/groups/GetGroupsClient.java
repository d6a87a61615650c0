/*
 * Declares a paged GET of groups and returns the raw Retrofit Response, leaving parsing of body
 * and headers to the caller.
 */
package com.belmenix.audit.retrofit.clients.groups;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetGroupsClient {

	@GET("/groups")
	public Response getGroups(
									@Query("page") Integer pageNumber,
									@Query("per_page") Integer pageSize
	);
}
