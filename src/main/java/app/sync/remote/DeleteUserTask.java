/*
 * Asks the server to delete the signed-in user's account on a background thread, sending the
 * password passed to execute. The result is that password when the call succeeds and null when
 * Retrofit reports an error. On error, a 401 body's error text is kept for getError and a 403 sets
 * the expired-account flag.
 */
package app.sync.remote;

import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.containers.UserContainer;
import com.belmenix.audit.retrofit.clients.users.DeleteUserClient;

import app.network.ApiClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteUserTask extends AsyncTask<String, Void, String> {

    private boolean mAccountExpired;
    private String mError;

    @Override
    public String doInBackground(String... params) {
        String password;
        NMKApplication.getAppContext();
        DeleteUserClient deleteUserClient = ApiClient.INSTANCE.createService(DeleteUserClient.class);

        try {
            password = params[0];
            deleteUserClient.deleteUser(password);
        } catch (RetrofitError retrofitError) {
            retrofitError.printStackTrace();

            Response response = retrofitError.getResponse();
            if (response != null) {
                // Only 401 and 403 are handled; any other status, or an error with no response,
                // leaves both fields unchanged.
                switch (response.getStatus()) {
                    case 401:
                        UserContainer usersContainer =
                                (UserContainer) retrofitError.getBodyAs(UserContainer.class);
                        mError = usersContainer.getError();
                        break;
                    case 403:
                        mAccountExpired = true;
                        break;
                }
            }
            password = null;
        }
        return password;
    }

    public String getError() {
        return mError;
    }
}
