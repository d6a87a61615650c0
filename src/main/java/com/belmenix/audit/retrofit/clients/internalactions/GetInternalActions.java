package com.belmenix.audit.retrofit.clients.internalactions;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Interface GetInternalActions to Send request and receive response.
 */
public interface GetInternalActions {

    /**
     * InternalActionsService sends completed as 1 or 0 and a page number of at least 1.
     */
    @GET("/internal_actions")
    public Response internalActionsList(
            @Query("page") Integer page,
            @Query("completed") Integer completed
    );
}
