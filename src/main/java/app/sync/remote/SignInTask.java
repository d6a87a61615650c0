/*
 * Signs a user in on a background thread by posting the given user, wrapped in a UserContainer, to
 * the sign-in endpoint. On success it returns the user from the reply, with the email replaced by
 * the one that was sent. On a Retrofit error it returns null: a 401 stores the body's error text
 * for getError, and a 403 sets the flag read by isAccountExpired. Callers read these getters after
 * the task finishes.
 */
package app.sync.remote;

import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.containers.UserContainer;
import com.belmenix.audit.retrofit.clients.users.SignInClient;

import app.network.ApiClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignInTask extends AsyncTask<RemoteUser, Void, RemoteUser> {

    private boolean mAccountExpired;
    private String mError;

    @Override
    public RemoteUser doInBackground(RemoteUser... params) {
        RemoteUser remoteUser = null;
        NMKApplication.getAppContext();
        SignInClient signInClient = ApiClient.INSTANCE.createService(SignInClient.class);

        try {
            RemoteUser tempRemoteUser = params[0];
            // Read before the call, so the returned user carries the email that was sent, whatever
            // the reply holds.
            String userName = tempRemoteUser.getEmail();

            UserContainer newUserContainer = new UserContainer(tempRemoteUser);
            UserContainer reply = signInClient.signIn(newUserContainer);
            remoteUser = reply.getUser();
            remoteUser.setEmail(userName);
        } catch (RetrofitError retrofitError) {
            retrofitError.printStackTrace();
            Response response = retrofitError.getResponse();

            if (response != null) {
                switch (response.getStatus()) {
                    case 401:
                        UserContainer userContainer = (UserContainer) retrofitError.getBodyAs(UserContainer.class);
                        mError = userContainer.getError();
                        break;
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
