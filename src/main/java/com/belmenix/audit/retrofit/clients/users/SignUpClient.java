/*
 * Declares a POST that sends a UserContainer to sign_up and returns the server's UserContainer
 * reply.
 */
package com.belmenix.audit.retrofit.clients.users;

import com.belmenix.audit.models.remote.containers.UserContainer;

import retrofit.http.Body;
import retrofit.http.POST;

public interface SignUpClient {

	@POST("/sign_up")
	public UserContainer signUp(@Body UserContainer userContainer);
}
