/*
 * Retrofit log sink that forwards each log line to the log file as an API CALL action tagged with
 * the ApiClient class name.
 */
package app.network;

import app.logging.LogManager;

import retrofit.RestAdapter;

public final class ApiLogger implements RestAdapter.Log {
    public static final ApiLogger INSTANCE = new ApiLogger();

    @Override
    public final void log(String str) {
        ApiClient apiClient = ApiClient.INSTANCE;
        LogManager.logAction(str, "API CALL", ApiClient.class.getCanonicalName());
    }
}
