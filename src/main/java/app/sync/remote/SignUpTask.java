/*
 * Registers a new user on a background thread by posting the given user, wrapped in a
 * UserContainer, to the sign-up endpoint. A successful reply gives its user, with the email set
 * back to the one that was sent. A Retrofit error gives null. A 401 keeps the body's error text
 * for getError, and a 422 keeps the body's RemoteUserError for getUserError.
 */
package app.sync.remote;

import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.containers.UserContainer;
import com.belmenix.audit.models.remote.errors.RemoteUserError;
import com.belmenix.audit.retrofit.clients.users.SignUpClient;

import app.network.ApiClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpTask extends AsyncTask<RemoteUser, Void, RemoteUser> {

    private String mError;
    private RemoteUserError mUserError;

    @Override
    public RemoteUser doInBackground(RemoteUser... params) {
        RemoteUser remoteUser = null;
        NMKApplication.getAppContext();
        SignUpClient signUpClient = ApiClient.INSTANCE.createService(SignUpClient.class);

        try {
            RemoteUser tempRemoteUser = params[0];
            // Read before the call, so the reply's user can be given the same email afterwards.
            String userName = tempRemoteUser.getEmail();

            UserContainer newUserContainer = new UserContainer(tempRemoteUser);
            UserContainer reply = signUpClient.signUp(newUserContainer);
            remoteUser = reply.getUser();
            remoteUser.setEmail(userName);
        } catch (RetrofitError retrofitError) {
            retrofitError.printStackTrace();
            Response response = retrofitError.getResponse();

            if (response != null) {
                // Any other status, or an error with no response, leaves both fields null; a null
                // user with both getters null therefore means an unclassified failure.
                switch (response.getStatus()) {
                    case 401:
                        UserContainer userContainer = (UserContainer) retrofitError.getBodyAs(UserContainer.class);
                        mError = userContainer.getError();
                        break;
                    case 422:
                        UserContainer usersContainer = (UserContainer) retrofitError.getBodyAs(UserContainer.class);
                        mUserError = usersContainer.getUserError();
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

    public RemoteUserError getUserError() {
        return mUserError;
    }
}
