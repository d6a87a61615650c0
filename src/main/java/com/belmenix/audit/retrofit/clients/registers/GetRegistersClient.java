package com.belmenix.audit.retrofit.clients.registers;

import com.belmenix.audit.models.remote.containers.RegistersContainer;

import retrofit.http.GET;

/**
 *Interface GetRegistersClient with Get request to fetch Registers. 
  */
public interface GetRegistersClient {
	/**
	 * No paging parameters are sent. The body is parsed into a single RegistersContainer.
	 */
	@GET("/registers")
	public RegistersContainer getRegisters();
}
