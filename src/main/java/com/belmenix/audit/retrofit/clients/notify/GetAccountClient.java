package com.belmenix.audit.retrofit.clients.notify;

import com.belmenix.audit.models.remote.containers.UserContainer;

import retrofit.http.GET;

/**
 * Interface GetAccountClient to fetch user details.
 */

public interface GetAccountClient {
	/**
	 * Takes no parameters. The response body is parsed straight into a UserContainer.
	 */
	@GET("/account")
	public UserContainer getUserDetail();
}
