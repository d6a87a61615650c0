/*
 * Retrofit interface with one blocking POST that adds a file record to a checklist item of an
 * archived audit. It sends a MediaRequestContainer as the body and returns the server's
 * MediaContainer.
 */
package com.belmenix.audit.retrofit.clients.files.archived;

import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainer;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CreateArchivedMediaClient {
	@POST("/facilities/{facilityId}/archived_audits/{auditId}/checklist_items/{auditItemId}/files")
	public MediaContainer createMedia(@Path("facilityId") Long facilityId,
			@Path("auditId") Long auditId, @Path("auditItemId") Long itemId,
			@Body MediaRequestContainer mediaRequestContainer);
}
