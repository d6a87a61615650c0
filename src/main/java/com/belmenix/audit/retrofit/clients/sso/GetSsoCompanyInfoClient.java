package com.belmenix.audit.retrofit.clients.sso;

import com.belmenix.audit.models.remote.SsoCompanyInfo;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Interface GetSsoCompanyInfoClient to Send request and receive response.
 */
public interface GetSsoCompanyInfoClient {
	/**
	 * Subdomain goes in the query string. Retrofit leaves a null query value out of the URL.
	 */
	@GET("/sso_company_info")
	public SsoCompanyInfo getSsoCompanyInfo(
			@Query("company_subdomain") String companySubdomain);
}
