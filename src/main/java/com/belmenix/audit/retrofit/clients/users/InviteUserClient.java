/*
 * Declares a POST of a UserContainer to the users collection; InviteUserService calls it and reads
 * the container sent back.
 */
package com.belmenix.audit.retrofit.clients.users;

import com.belmenix.audit.models.remote.containers.UserContainer;

import retrofit.http.Body;
import retrofit.http.POST;

public interface InviteUserClient {

	@POST("/users")
	public UserContainer inviteUser(@Body UserContainer userContainer);
}
