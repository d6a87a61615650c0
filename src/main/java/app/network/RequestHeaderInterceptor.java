/*
 * Adds common headers and query parameters to every Retrofit request: a JSON content type, a fixed
 * app version, and the device locale. When a user is signed in, it also adds that user's auth
 * token and email as query parameters.
 */
package app.network;

import com.belmenix.audit.NMKApplication;

import app.session.UserSession;

import java.net.URLEncoder;

import retrofit.RequestInterceptor;

public class RequestHeaderInterceptor implements RequestInterceptor {

    private final ApiClient apiClient;

    public RequestHeaderInterceptor(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Content-Type", "application/json");

        UserSession userSession = UserSession.INSTANCE;
        request.addQueryParam("Version" , URLEncoder.encode("2.34.5"));
        request.addHeader("Version" , URLEncoder.encode("2.34.5"));

        // The locale is sent as language-country, for example en-US. If the country is empty, the
        // value ends in a bare dash, as in en-.
        request.addHeader("locale", NMKApplication.getAppContext().getResources().getConfiguration().locale.getLanguage() + "-" + NMKApplication.getAppContext().getResources().getConfiguration().locale.getCountry());
        request.addQueryParam("locale", NMKApplication.getAppContext().getResources().getConfiguration().locale.getLanguage() + "-" + NMKApplication.getAppContext().getResources().getConfiguration().locale.getCountry());

        // isLoggedIn may load the user from secure preferences on its first call, so credentials
        // are added as soon as a saved user exists.
        if (userSession.isLoggedIn()) {
            request.addQueryParam("auth_token", userSession.getUser().getAuthToken());
            request.addQueryParam("email", userSession.getUser().getEmail());
        }

    }
}
