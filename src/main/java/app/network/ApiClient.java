/*
 * Singleton that builds one Retrofit RestAdapter on the first service request and caches one
 * service proxy per interface. The adapter uses an OkHttp client with fixed timeouts, a pinning
 * interceptor, and a base URL derived from the server region key stored in secure preferences.
 * reset drops the adapter and the proxies so the next call rebuilds them. ApiErrorHandler turns
 * 401 and 403 replies into a logout broadcast, logs failures with query strings removed, and
 * replaces socket timeouts with a readable exception.
 */
package app.network;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.errors.RemoteError;
import com.belmenix.audit.receivers.LogoutReceiver;

import app.logging.LogManager;
import app.support.AppUtils;
import app.util.ConfigLookup;
import server.config.ServerRegion;

import com.datatheorem.android.trustkit.pinning.OkHttp2Helper;
import com.squareup.okhttp.OkHttpClient;

import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.MainThreadExecutor;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

// Retrofit Api Client

public enum ApiClient {

    INSTANCE;

    private final String mBaseUrl;

    /**
     * Keyed by canonical class name; reset clears it together with the adapter.
     */
    private Map<String, Object> mClients;
    /**
     * Executor for the HTTP work of Retrofit calls; a new one is created each time the adapter is
     * built.
     */
    public ExecutorService mExecutorService;

    private RestAdapter mRestAdapter;

    ApiClient() {
        mBaseUrl = "auditapp.example";
        mClients = new HashMap<>();
    }

    /**
     * Builds the adapter lazily on the first call. It then returns the cached proxy for the class,
     * or creates and stores one.
     */
    public <T> T createService(Class<T> serviceClass) {
        if (mRestAdapter == null) {
            // Only fields marked with @Expose are serialized or parsed.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();

            RequestInterceptor requestInterceptor = new RequestHeaderInterceptor(this);

            OkHttpClient client = new OkHttpClient();
            // Connecting may take 30 seconds, while reading and writing may each take 120 seconds.
            client.setConnectTimeout(30, TimeUnit.SECONDS);
            client.setReadTimeout(120, TimeUnit.SECONDS);
            client.setWriteTimeout(120, TimeUnit.SECONDS);

            // Socket factory backed by the shared trust manager
            client.setSslSocketFactory(OkHttp2Helper.getSSLSocketFactory());

            // The pinning interceptor comes from the same helper that supplies the SSL socket
            // factory.
            client.interceptors().add(OkHttp2Helper.getPinningInterceptor());
            client.setFollowRedirects(true);
            client.setFollowSslRedirects(true);

            mExecutorService = Executors.newCachedThreadPool();
            RestAdapter.Builder builder = new RestAdapter.Builder();
            // When no key is stored, the INTERNATIONAL key is used.
            String serverKey = NMKApplication.getSecurePreferences().getString("SERVER_KEY", "INTERNATIONAL");
            ServerRegion region = ConfigLookup.findConfig(ServerRegion.class, serverKey);
            // If no region matches the key, the endpoint stays empty.
            String baseUrl = "";
            if (region != null) {
                String subdomain = region.getServerSubdomain();
                // Example: subdomain eu becomes eu., so the authority is api., then eu., then
                // mBaseUrl, then the region suffix. An empty subdomain gets no dot.
                if (!subdomain.isEmpty()) {
                    subdomain = AppUtils.concatStrings(subdomain, ".");
                }
                String regionDomain = AppUtils.newBuilderFromThree("api.", subdomain, mBaseUrl)
                        .append(region.getServerUrlSuffix())
                        .toString();
                // The endpoint uses https, this authority and a single v4 path segment, which is
                // why the paths checked in the error handler start with /v4.
                Uri uri = new Uri.Builder()
                        .scheme("https")
                        .authority(regionDomain)
                        .appendPath("v4")
                        .build();
                baseUrl = uri.toString();
            }

            // Because the log level is NONE, Retrofit passes nothing to ApiLogger unless the level
            // is changed.
            mRestAdapter = builder
                    .setEndpoint(baseUrl)
                    .setErrorHandler(new ApiErrorHandler())
                    .setConverter(new GsonConverter(gson))
                    .setExecutors(mExecutorService, new MainThreadExecutor())
                    .setRequestInterceptor(requestInterceptor)
                    .setClient(new OkClient(client))
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setLog(ApiLogger.INSTANCE)
                    .build();


        }

        // The lookup returns the same proxy for repeated requests of one interface until reset is
        // called.
        Object service = mClients.get(serviceClass.getCanonicalName());
        if (service == null) {
            service = mRestAdapter.create(serviceClass);
            mClients.put(serviceClass.getCanonicalName(), service);
        }
        return (T) service;
    }

    /**
     * The next createService call rebuilds everything from the current preferences, including the
     * region key.
     */
    public void reset() {
        mRestAdapter = null;
        mClients = new HashMap<>();
    }

    public static class ApiErrorHandler implements ErrorHandler {

        /**
         * Runs for every failed call; the throwable it returns is what the caller receives.
         */
        @Override
        public Throwable handleError(RetrofitError cause) {
            Response response = null;
            try {

                response = cause.getResponse();
                Uri uri = Uri.parse(cause.getUrl());
                String path = uri.getPath();

                // A 401 on any path except /v4/sign_in broadcasts a logout, so a failed sign-in
                // does not log the user out.
                if (response != null && response.getStatus() == 401 && !"/v4/sign_in".equals(path)) {
                    Intent intent = new Intent(NMKApplication.getAppContext(), LogoutReceiver.class);
                    intent.setAction("com.belmenix.audit.receivers.logout");
                    NMKApplication.getAppContext().sendBroadcast(intent);
                }

                // A 403 also logs out, except on sign-in and on paths under /v4/facilities. If the
                // body parses as RemoteError, its error text is sent as the message extra;
                // otherwise the extra is null.
                if (response != null && response.getStatus() == 403 && !"/v4/sign_in".equals(path) && (path == null || !path.startsWith("/v4/facilities"))) {
                    Intent intent = new Intent(NMKApplication.getAppContext(), LogoutReceiver.class);
                    intent.setAction("com.belmenix.audit.receivers.logout");
                    ApiClient apiClient = ApiClient.INSTANCE;
                    String str = null;
                    try {
                        RemoteError remoteError = (RemoteError) cause.getBodyAs(RemoteError.class);
                        str = remoteError.getError();
                    } catch (Exception ignore) {
                    }

                    intent.putExtra("message", str);
                    NMKApplication.getAppContext().sendBroadcast(intent);
                }
            }
            catch (NullPointerException nullPointerException) {
                // A NullPointerException in the block above, such as Uri.parse receiving a null
                // URL, is logged here. The original error is then returned without further
                // logging.
                LogManager.logAction("ERROR DETECTED", "ERROR DETECTED ON API CALL Connection Timeout. ", ApiErrorHandler.class.getCanonicalName());
                return cause;
            }

            try {

                if (response != null) {
                    // Logs the reason, the URL without its query, and the body.
                    LogManager.logAction("Error Code : " + response.getReason() + " " + String.valueOf(withoutQuery(response.getUrl())) + " " + String.valueOf(response.getBody().toString()), "ERROR DETECTED ON API CALL", ApiErrorHandler.class.getCanonicalName());
                }

                // A socket timeout is replaced by a SocketTimeoutException that carries a message
                // for the user.
                if(cause.getCause() instanceof SocketTimeoutException){
                    LogManager.logAction("Error Code : " + response.getStatus() + " " + response.getReason() + " " + String.valueOf(withoutQuery(response.getUrl())) + " " + String.valueOf(response.getBody().toString()), "ERROR DETECTED ON API CALL Connection Timeout. ", ApiErrorHandler.class.getCanonicalName());
                    return new SocketTimeoutException("Connection Timeout. Please verify your internet connection.");
                }

            } catch (NullPointerException nullPointerException) {
                // Any NullPointerException raised while logging ends here, and the original cause
                // is returned.
                LogManager.logAction("ERROR DETECTED", "ERROR DETECTED ON API CALL Connection Timeout. ", ApiErrorHandler.class.getCanonicalName());
            }
            return cause;
        }

        // Drops the query (auth token, e-mail) so it is not written to the log file
        private static String withoutQuery(String url) {
            if (url == null) {
                return null;
            }
            // Example: a/b?c=d becomes a/b. A URL without ? is returned unchanged.
            int queryStart = url.indexOf('?');
            return queryStart >= 0 ? url.substring(0, queryStart) : url;
        }
    }

}
