/*
 * Mirrors the checklist item POST but targets the archived_audits path, so the item is added to an
 * archived audit. Both the body and the converted reply are AuditItemContainer.
 */
package com.belmenix.audit.retrofit.clients.auditItems.archived;

import com.belmenix.audit.models.remote.containers.AuditItemContainer;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CreateArchivedAuditItemClient {

    @POST("/facilities/{facilityId}/archived_audits/{auditId}/checklist_items")
    public AuditItemContainer createAuditItem(
            @Path("facilityId") Long facilityId, @Path("auditId") Long auditId,
            @Body AuditItemContainer auditContainer);

}
