/*
 * Declares a Retrofit PUT that overwrites one checklist item of an archived audit, using the
 * archived_audits path segment where the ordinary item update uses audits. Both the body and the
 * converted reply are AuditItemContainer.
 */
package com.belmenix.audit.retrofit.clients.auditItems.archived;

import com.belmenix.audit.models.remote.containers.AuditItemContainer;

import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface UpdateArchivedAuditItemClient {

    @PUT("/facilities/{facilityId}/archived_audits/{auditId}/checklist_items/{checklistItemId}")
    public AuditItemContainer updateAuditItem(
            @Path("facilityId") Long facilityId, @Path("auditId") Long auditId,
            @Path("checklistItemId") Long checklistItemId,
            @Body AuditItemContainer auditContainer);

}
