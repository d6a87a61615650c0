/*
 * Declares a synchronous Retrofit DELETE for one file attached to a corrective action; the file is
 * picked by file_id under the same path used to create it.
 */
package com.belmenix.audit.retrofit.clients.correctiveaction.media;

import retrofit.http.DELETE;
import retrofit.http.Path;

public interface DeleteMediaClient {

    @DELETE("/facilities/{facilityId}/audits/{audit_id}/checklist_items/{checklist_item_id}/corrective_actions/{corrective_action_id}/files/{file_id}")
    public Void deleteMedia(@Path("facilityId") Long facilityId,
                            @Path("audit_id") Long audit_id,
                            @Path("checklist_item_id") Long checklist_item_id,
                            @Path("corrective_action_id") Long corrective_action_id,
                            @Path("file_id") Long file_id);

}
