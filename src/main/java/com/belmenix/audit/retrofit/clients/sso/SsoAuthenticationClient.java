package com.belmenix.audit.retrofit.clients.sso;

import com.belmenix.audit.models.remote.containers.UserContainer;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Interface SsoAuthenticationClient to Send request and receive response.
 */
public interface SsoAuthenticationClient {
	/**
	 * The JWT is sent as a query parameter, so it becomes part of the request URL.
	 */
	@GET("/sso_authentication")
	public UserContainer ssoAuthentication(@Query("jwt_token") String jwtToken);
}
