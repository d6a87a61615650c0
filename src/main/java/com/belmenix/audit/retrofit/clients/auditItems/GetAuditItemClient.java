/*
 * Declares a Retrofit GET that reads one checklist item of an audit. The facility, audit and
 * checklist item ids fill the path in that order, and the body converts to AuditItemContainer.
 */
package com.belmenix.audit.retrofit.clients.auditItems;

import com.belmenix.audit.models.remote.containers.AuditItemContainer;

import retrofit.http.GET;
import retrofit.http.Path;

public interface GetAuditItemClient {
    
    @GET("/facilities/{facilityId}/audits/{auditId}/checklist_items/{checklistItemId}")
    public AuditItemContainer getAuditItem(
            @Path("facilityId") Long facilityId, @Path("auditId") Long auditId,
            @Path("checklistItemId") Long checklistItemId);
    
}
