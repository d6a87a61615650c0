package com.belmenix.audit.retrofit.clients.users;

import com.belmenix.audit.models.remote.containers.UserContainer;

import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Interface SignInClient to Send request and receive response.
 */
public interface SignInClient {
    /**
     * Credentials travel in the UserContainer body, and the reply is parsed into the same
     * container type.
     */
    @POST("/sign_in")
    public UserContainer signIn(@Body UserContainer userContainer);
}
