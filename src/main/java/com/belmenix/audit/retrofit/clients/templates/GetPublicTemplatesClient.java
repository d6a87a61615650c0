/*
 * Declares the paged public template list and a second GET that lists public templates changed
 * since a given time; both return the raw Response.
 */
package com.belmenix.audit.retrofit.clients.templates;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetPublicTemplatesClient {

	@GET("/public_templates")
	public Response downloadPublicTemplates(
			@Query("page") Integer pageNumber,
			@Query("per_page") Integer pageSize);

	/**
	 * The since value is sent as text exactly as the caller formats it.
	 */
	@GET("/public_templates/changed")
	public Response publicTemplatesChanged(@Query("since") String updatedAt);
}
