/*
 * Declares one POST to the completion sub-resource of the internal action with the given id, with
 * a SaveInternalActionsContainer serialised as the body.
 */
package com.belmenix.audit.retrofit.clients.internalactions;

import com.belmenix.audit.models.remote.containers.SaveInternalActionsContainer;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Interface SaveInternalAction to Send request and receive response.
 */
public interface SaveInternalAction {

    /**
     * Returns the raw Response, so the caller inspects status and body itself.
     */
    @POST("/internal_actions/{id}/completion")
    public Response saveInternalAction(@Path("id") Long id, @Body SaveInternalActionsContainer saveInternalActionsContainer);
}
