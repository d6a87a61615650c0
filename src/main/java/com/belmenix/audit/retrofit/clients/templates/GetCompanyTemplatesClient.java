/*
 * Declares a paged GET of company templates and returns the raw Response, so the caller parses
 * body and headers itself.
 */
package com.belmenix.audit.retrofit.clients.templates;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetCompanyTemplatesClient {

	@GET("/company_templates")
	public Response downloadCompanyTemplates(
			@Query("page") Integer pageNumber,
			@Query("per_page") Integer pageSize);
}
