/*
 * Retrofit client that reports a named event for a device through GET /account/notify.
 */
package com.belmenix.audit.retrofit.clients.notify;

import retrofit.http.GET;
import retrofit.http.Query;

public interface NotifyEventClient {

    /**
     * Both arguments travel as query parameters, e.g. ?event=...&uuid=..., and no result is
     * returned.
     */
    @GET("/account/notify")
    Void notifyEvent(@Query("event") String event, @Query("uuid") String deviceUuid);
}
