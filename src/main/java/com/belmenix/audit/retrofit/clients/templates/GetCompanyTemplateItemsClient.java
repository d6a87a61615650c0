/*
 * Declares a GET of one company template by id and deserialises the body straight into a
 * CompanyTemplateItemsContainer.
 */
package com.belmenix.audit.retrofit.clients.templates;

import com.belmenix.audit.models.remote.containers.CompanyTemplateItemsContainer;

import retrofit.http.GET;
import retrofit.http.Path;

public interface GetCompanyTemplateItemsClient {

	/**
	 * The id is a primitive long, so the path segment can never be null.
	 */
	@GET("/company_templates/{id}")
	public CompanyTemplateItemsContainer downloadCompanyTemplateItems(
			@Path("id") long templateId);
}
