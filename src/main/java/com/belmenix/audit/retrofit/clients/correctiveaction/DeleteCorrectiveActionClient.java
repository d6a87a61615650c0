/*
 * Declares a synchronous Retrofit DELETE for one corrective action, addressed by facility, audit,
 * checklist item and action id; the Void return carries no data.
 */
package com.belmenix.audit.retrofit.clients.correctiveaction;

import retrofit.http.DELETE;
import retrofit.http.Path;

public interface DeleteCorrectiveActionClient {
    @DELETE("/facilities/{facilityId}/audits/{auditId}/checklist_items/{checklistItemId}/corrective_actions/{id_corrective}")
    public Void detletCorrectiveAction(@Path("facilityId") Long facilityId,
                                             @Path("auditId") Long auditId,
                                       @Path("checklistItemId") Long checkListTypeItemId,
                                             @Path("id_corrective") Long id);
}
