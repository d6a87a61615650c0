/*
 * Declares a Retrofit DELETE for one checklist item, addressed by facility, audit and checklist
 * item ids, with a Void return type.
 */
package com.belmenix.audit.retrofit.clients.auditItems;

import retrofit.http.DELETE;
import retrofit.http.Path;

public interface DeleteAuditItemClient {
    
    @DELETE("/facilities/{facilityId}/audits/{auditId}/checklist_items/{checklistItemId}")
    public Void deleteAuditItem(
            @Path("facilityId") Long facilityId, @Path("auditId") Long auditId,
            @Path("checklistItemId") Long checklistItemId);
    
}
