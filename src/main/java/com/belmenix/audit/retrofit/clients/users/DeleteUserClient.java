/*
 * Declares a DELETE of one user by string id and returns the parsed DeleteResult.
 */
package com.belmenix.audit.retrofit.clients.users;

import net.DeleteResult;

import retrofit.http.DELETE;
import retrofit.http.Path;

public interface DeleteUserClient {

	@DELETE("/users/{userId}")
	public DeleteResult deleteUser(@Path("userId") String userId);
}
