/*
 * Declares two PUT overloads on the same archived-audit file URL that differ only in body type.
 * Callers send either a MediaRequestContainerName or a MediaRequestPutContainer, and both return
 * the updated MediaContainer.
 */
package com.belmenix.audit.retrofit.clients.files.archived;

import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainerName;
import com.belmenix.audit.models.remote.containers.MediaRequestPutContainer;

import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UpdateArchivedMediaClient {

	@PUT("/facilities/{facilityId}/archived_audits/{auditId}/checklist_items/{auditItemId}/files/{fileId}")
	public MediaContainer updateMedia(@Path("facilityId") Long facilityId,
			@Path("auditId") Long auditId, @Path("auditItemId") Long itemId,
			@Path("fileId") Long fileId,
			@Body MediaRequestContainerName mediaRequestContainerName);


	/**
	 * Same endpoint with a MediaRequestPutContainer body; Java picks the overload from the static
	 * type of the last argument.
	 */
	@PUT("/facilities/{facilityId}/archived_audits/{auditId}/checklist_items/{auditItemId}/files/{fileId}")
	public MediaContainer updateMedia(@Path("facilityId") Long facilityId,
			@Path("auditId") Long auditId, @Path("auditItemId") Long itemId, @Path("fileId") Long fileId, @Body MediaRequestPutContainer mediaRequestPutContainer);
}
