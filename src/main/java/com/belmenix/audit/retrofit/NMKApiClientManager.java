/*
 * Singleton that builds one Retrofit RestAdapter on the first getClient call and caches one
 * service proxy per interface. Every request is tagged with a JSON content type and a version
 * value, plus auth_token and email query parameters whenever UserManager has a user. Basic request
 * logging goes to LoggingUtils with the token masked. CustomErrorHandler broadcasts a logout on
 * 401 and on most 403 responses, logs the failure, and turns socket timeouts into a
 * SocketTimeoutException with a readable message.
 */
package com.belmenix.audit.retrofit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.logging.LoggingUtils;
import com.belmenix.audit.managers.UserManager;
import com.belmenix.audit.models.remote.errors.RemoteError;
import com.belmenix.audit.receivers.LogoutReceiver;
import com.squareup.okhttp.OkHttpClient;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.MainThreadExecutor;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public enum NMKApiClientManager {
    INSTANCE;

    /**
     * Created together with the adapter; HTTP calls run on this cached pool and callbacks on the
     * main thread.
     */
    ExecutorService mExecutorService;

    /**
     * Null until the first getClient call or setRestAdapter; once set, the builder block is
     * skipped.
     */
    private RestAdapter mRestAdapter;
    private String mBaseUrl = "https://api.audit-service.example/v4";

    /**
     * Service proxies keyed by interface canonical name, so each interface is created once.
     */
    private Map<String, Object> mClients = new HashMap<String, Object>();

    public <T> T getClient(final Context context, Class<T> cls) {

        if (mRestAdapter == null) {


            // Only fields marked @Expose are serialized or deserialized.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();

            // The interceptor runs on every request and reads the user each time, so a login or
            // logout takes effect without rebuilding the adapter.
            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    //for each request
                    request.addHeader("Content-Type", "application/json");
                    request.addQueryParam("Version", URLEncoder.encode("2.21.164"));
                    request.addHeader("Version", URLEncoder.encode("2.21.164" + ""));
                    if (UserManager.INSTANCE.userExists()) {
                        request.addQueryParam("auth_token", UserManager.INSTANCE.getUser().getAuthToken());
                        request.addQueryParam("email", UserManager.INSTANCE.getUser().getEmail());
                    }
                }
            };

            // Connection setup is limited to 10 s; reading and writing allow 120 s each.
            OkHttpClient okClient = new OkHttpClient();
            okClient.setConnectTimeout(10, TimeUnit.SECONDS);
            okClient.setReadTimeout(120, TimeUnit.SECONDS);
            okClient.setWriteTimeout(120, TimeUnit.SECONDS);

            mExecutorService = Executors.newCachedThreadPool();

            mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(getBaseUrl())
                    .setErrorHandler(new CustomErrorHandler())
                    .setConverter(new GsonConverter(gson))
                    .setExecutors(mExecutorService, new MainThreadExecutor())
                    .setRequestInterceptor(requestInterceptor)
                    .setClient(new OkClient(okClient))
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setLog(new RestAdapter.Log() {
                        @Override
                        public void log(String message) {
                            // BASIC log lines include the full URL with its query string, so the
                            // token is masked before writing.
                            LoggingUtils.updateLog(redactAuthToken(message), "API CALL", NMKApiClientManager.class.getCanonicalName());
                        }
                    })
                    .build();
        }

        // Returns the cached proxy when this interface was already requested.
        T client = (T) mClients.get(cls.getCanonicalName());
        if (client != null) {
            return client;
        }

        client = mRestAdapter.create(cls);

        mClients.put(cls.getCanonicalName(), client);

        return client;
    }

    /**
     * Proxies already cached keep the adapter that created them; only interfaces not yet requested
     * use the new one.
     */
    public void setRestAdapter(RestAdapter restAdapter) {
        mRestAdapter = restAdapter;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * Returns null when the body is missing or does not parse as RemoteError.
     */
    private static String getRemoteErrorMessage(RetrofitError error) {
        try {
            RemoteError remoteError = (RemoteError) error.getBodyAs(RemoteError.class);
            return remoteError.getError();
        } catch (Exception e) {
            return null;
        }
    }

    // Masks the auth token carried in request URLs before they reach the log file
    private static String redactAuthToken(String text) {
        // Masks everything up to the next & or whitespace, e.g. "?auth_token=abc&email=x" becomes
        // "?auth_token=***&email=x".
        return text == null ? null : text.replaceAll("auth_token=[^&\\s]*", "auth_token=***");
    }

    public static class CustomErrorHandler implements ErrorHandler {
        @Override
        public Throwable handleError(RetrofitError retrofitError) {
            try {
                final Response response = retrofitError.getResponse();



                // Only the path is compared below; the query string is ignored.
                String path = Uri.parse(retrofitError.getUrl()).getPath();



            // The sign-in path is excluded so that rejected credentials do not trigger a logout
            // broadcast.
            if (response != null && response.getStatus() == 401 && !"/v4/sign_in".equals(path)) {
                // Unauthentication exception

                Intent intent = new Intent(NMKApplication.getContext(), LogoutReceiver.class);
                intent.setAction("com.belmenix.audit.receivers.logout");
                NMKApplication.getContext().sendBroadcast(intent);


            }

            // A 403 logs out except on sign-in and on any path under /v4/facilities; the receiver
            // gets the server's error text, or null, as "message".
            if (response != null && response.getStatus() == 403 && !"/v4/sign_in".equals(path) &&
                    (path == null || !path.startsWith("/v4/facilities"))) {
                // Unauthentication exception

                Intent intent = new Intent(NMKApplication.getContext(), LogoutReceiver.class);
                intent.setAction("com.belmenix.audit.receivers.logout");
                intent.putExtra("message", getRemoteErrorMessage(retrofitError));
                NMKApplication.getContext().sendBroadcast(intent);
            }

            // A null body throws NullPointerException here, which lands in the catch at the end.
            if (response != null) {
                LoggingUtils.updateLog(redactAuthToken("Error Code : " +
                                response.getReason() + " " +
                                response.getUrl() + " " +
                                response.getBody().toString()),
                        "ERROR DETECTED ON API CALL",
                        CustomErrorHandler.class.getCanonicalName());
            }
            if (retrofitError.getCause() instanceof SocketTimeoutException) {

                if (response != null) {
                    LoggingUtils.updateLog(redactAuthToken("Error Code : " +
                                    response.getStatus() + " " +
                                    response.getReason() + " " +
                                    response.getUrl() + " " +
                                    response.getBody().toString()),
                            "ERROR DETECTED ON API CALL Connection Timeout. ",
                            CustomErrorHandler.class.getCanonicalName());
                }

                // A timeout replaces the Retrofit error with this exception, so callers see the
                // connection message.
                return new SocketTimeoutException("Connection Timeout. Please verify your internet connection.");
            }
            } catch (NullPointerException e) {
                // The fallback entry holds no URL, so there is nothing to redact.
                LoggingUtils.updateLog("ERROR DETECTED",
                        "ERROR DETECTED ON API CALL Connection Timeout. ",
                        CustomErrorHandler.class.getCanonicalName());
            }
            // Any other failure is passed on unchanged to the caller's callback.
            return retrofitError;
        }
    }
}
