/*
 * Fetches the current user's account from the server and copies its company into the session user.
 * fetchAccount makes the call and refreshes the session user, and doInBackground only wraps it.
 * onPostExecute then sets the company on the session user on the main thread and posts a
 * CompanyUpdatedEvent for listeners.
 */
package app.sync.remote;

import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.containers.UserContainer;
import com.belmenix.audit.retrofit.clients.notify.GetAccountClient;

import app.events.CompanyUpdatedEvent;
import app.network.ApiClient;
import app.session.UserSession;

import de.greenrobot.event.EventBus;

public class GetAccountTask extends AsyncTask<Void, Void, RemoteUser> {

    public RemoteUser fetchAccount() {
        RemoteUser remoteUser = null;

        NMKApplication.getAppContext();
        GetAccountClient getAccountClient = ApiClient.INSTANCE.createService(GetAccountClient.class);

        try {
            UserContainer container = getAccountClient.getUserDetail();
            // The session is updated before the result is set, so any exception here, including a
            // null container, leaves the result null.
            UserSession.INSTANCE.updateUser(container.getUser());
            remoteUser = container.getUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remoteUser;
    }

    @Override
    public RemoteUser doInBackground(Void... params) {
        RemoteUser remoteUser = fetchAccount();

        return remoteUser;
    }

    @Override
    public void onPostExecute(RemoteUser remoteUser) {
        super.onPostExecute(remoteUser);
        try {
            UserSession userSession = UserSession.INSTANCE;
            // Every link is checked, so a missing session user, result or company skips the update
            // and no event is posted.
            if (userSession != null
                    && userSession.getUser() != null
                    && remoteUser != null
                    && remoteUser.getCompany() != null) {
                userSession.getUser().setCompany(remoteUser.getCompany());
                EventBus.getDefault().post(new CompanyUpdatedEvent());
            }
        } catch (NullPointerException e) {

        }
    }
}
