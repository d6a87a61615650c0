/*
 * Exchanges the string passed to execute for a user through the SSO authentication endpoint on a
 * background thread. The user from the reply is returned as it is. A Retrofit error gives null:
 * the error text from a 401 body is kept for getError, and a 403 marks the account expired for
 * isAccountExpired.
 */
package app.sync.remote;

import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.containers.UserContainer;
import com.belmenix.audit.retrofit.clients.sso.SsoAuthenticationClient;

import app.network.ApiClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SsoAuthenticationTask extends AsyncTask<String, Void, RemoteUser> {

    private boolean mAccountExpired;
    private String mError;

    @Override
    public RemoteUser doInBackground(String... params) {
        RemoteUser remoteUser = null;
        NMKApplication.getAppContext();
        SsoAuthenticationClient ssoAuthenticationClient =
                ApiClient.INSTANCE.createService(SsoAuthenticationClient.class);

        try {
            // Only the first argument is sent, and it is passed through unchanged.
            remoteUser = ssoAuthenticationClient.ssoAuthentication(params[0]).getUser();
        } catch (RetrofitError retrofitError) {
            retrofitError.printStackTrace();
            Response response = retrofitError.getResponse();

            if (response != null) {
                // Only these two statuses set a field; any other status, or no response at all,
                // leaves getError null and isAccountExpired false.
                switch (response.getStatus()) {
                    // Unauthorized
                    case 401:
                        UserContainer userContainer =
                                (UserContainer) retrofitError.getBodyAs(UserContainer.class);
                        mError = userContainer.getError();
                        break;
                    // Forbidden
                    case 403:
                        mAccountExpired = true;
                        break;
                }
            }
            remoteUser = null;
        }
        return remoteUser;
    }

    public String getError() {
        return mError;
    }

    public boolean isAccountExpired() {
        return mAccountExpired;
    }
}
