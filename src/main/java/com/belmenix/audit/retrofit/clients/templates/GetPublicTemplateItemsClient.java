/*
 * Declares a GET of one public template by id and deserialises the body straight into a
 * PublicTemplateItemsContainer.
 */
package com.belmenix.audit.retrofit.clients.templates;

import com.belmenix.audit.models.remote.containers.PublicTemplateItemsContainer;

import retrofit.http.GET;
import retrofit.http.Path;

public interface GetPublicTemplateItemsClient {

	/**
	 * The id is a primitive long, so the path segment can never be null.
	 */
	@GET("/public_templates/{id}")
	public PublicTemplateItemsContainer downloadPublicTemplateItems(
			@Path("id") long templateId);
}
