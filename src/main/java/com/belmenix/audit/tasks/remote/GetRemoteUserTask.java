/*
 * Fetches account details from the server on a background thread. Back on the main thread, it
 * copies the returned company onto the user held by UserManager.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.events.FireChangeUser;
import com.belmenix.audit.managers.UserManager;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.notify.GetAccountClient;

import de.greenrobot.event.EventBus;

public class GetRemoteUserTask extends AsyncTask<Void, Void, RemoteUser> {

    @Override
    protected RemoteUser doInBackground(Void... params) {
        Context ctx = NMKApplication.getContext();
        GetAccountClient client = NMKApiClientManager.INSTANCE
            .getClient(ctx, GetAccountClient.class);

        try {
            // Any failure, including a network error, yields null, which onPostExecute then
            // ignores.
            return client.getUserDetail().getUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RemoteUser user) {

        super.onPostExecute(user);

        try {
            // The company is copied and FireChangeUser is posted only when the manager, its
            // current user, the fetched user and that user's company are all non-null. Otherwise
            // nothing changes and no event is sent.
            if (UserManager.INSTANCE != null
                && UserManager.INSTANCE.getUser() != null && user != null
                && user.getCompany() != null) {
                UserManager.INSTANCE.getUser().setCompany(user.getCompany());
                EventBus.getDefault().post(new FireChangeUser());
            }
        } catch (NullPointerException e) {

        }
    }
}
