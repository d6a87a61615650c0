/*
 * Registers a new user on a background thread and returns the user sent back by the server, with
 * the email taken from the request, or null on failure. For a RetrofitError with an HTTP response,
 * 401 stores the body's error text in mError and 422 stores the body's structured RemoteUserError.
 * Other codes, and errors without a response, leave both fields null.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.containers.UserContainer;
import com.belmenix.audit.models.remote.errors.RemoteUserError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.users.SignUpClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpTask extends AsyncTask<RemoteUser, Void, RemoteUser> {

    private String mError;
    /**
     * Filled only for a 422 response; getUserError() returns it to the caller after the task ends.
     */
    private RemoteUserError mUserError;

    @Override
    protected RemoteUser doInBackground(RemoteUser... params) {
        Context ctx = NMKApplication.getContext();
        SignUpClient client = NMKApiClientManager.INSTANCE
            .getClient(ctx, SignUpClient.class);

        try {
            RemoteUser u = params[0];
            String email = u.getEmail();
            u = client.signUp(new UserContainer(u)).getUser();
            // Keep the email address the user registered with
            u.setEmail(email);
            return u;
        } catch (RetrofitError e) {
            e.printStackTrace();
            Response response = e.getResponse();
            if (response != null) {
                // Get the status code
                int code = response.getStatus();
                switch (code) {
                    case 401:
                        UserContainer container = (UserContainer) e
                            .getBodyAs(UserContainer.class);
                        mError = container.getError();
                        break;
                    case 422:
                        // The same local container variable is reused for the 422 body, which is
                        // parsed again into a UserContainer.
                        container = (UserContainer) e.getBodyAs(UserContainer.class);
                        mUserError = container.getUserError();
                        break;
                    default:

                }
            }
        }

        return null;
    }

    public String getError() {
        return mError;
    }

    public RemoteUserError getUserError() {
        return mUserError;
    }

}
