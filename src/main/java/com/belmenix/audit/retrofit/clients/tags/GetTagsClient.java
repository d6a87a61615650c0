/*
 * Declares a paged GET of department tags and returns the raw Response for the caller to parse.
 */
package com.belmenix.audit.retrofit.clients.tags;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetTagsClient {

	@GET("/department_tags")
	public Response getTags(
									@Query("page") Integer pageNumber,
									@Query("per_page") Integer pageSize
	);
}
