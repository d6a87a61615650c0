/*
 * IntentService that invites one user on the server and reports the outcome by broadcast. It posts
 * the RemoteUser from the intent extras through InviteUserClient. When the reply contains a user,
 * it starts SyncUsersService and SyncGroupsService with ACTION_SYNC so the local copies can pick
 * up the new member. The INVITE_USER_RESULT broadcast goes out even when the action does not match
 * or the call fails.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.containers.UserContainer;
import com.belmenix.audit.retrofit.clients.users.InviteUserClient;

import app.network.ApiClient;

/**
 * Service InviteUserService with glu to invite users and receive response.
 */
public class InviteUserService extends IntentService {


    /**
     * Passed to the superclass, where IntentService uses it to name its worker thread.
     */
    private static final String TAG = InviteUserService.class.getSimpleName();

    public InviteUserService() {
        super(TAG);
        // With redelivery off, an intent that is in progress when the process is killed is dropped
        // rather than restarted.
        setIntentRedelivery(false);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        final String action = intent.getAction();

        // The intent must carry extras, because the user is read before the action is checked.
        RemoteUser user = intent.getExtras().getParcelable("user");
        Context context = getApplicationContext();

        // Built before the branch, so a wrong action or a null user still produces this broadcast,
        // just with no extras.
        Intent callbackIntent = new Intent("com.belmenix.audit.services.INVITE_USER_RESULT");
        // invite a user
        if ("com.belmenix.audit.services.INVITE_USER".equals(action) && user != null) {

            InviteUserClient inviteUserClient = ApiClient.INSTANCE.createService(InviteUserClient.class);
            try {
                // Synchronous call on the worker thread; network and parse failures fall into the
                // catch below.
                UserContainer body = inviteUserClient.inviteUser(new UserContainer(user));

                // if invite user success , sync users and groups to get the new user
                if (body.getUser() != null) {
                    // The two syncs are started as separate services, and this service does not
                    // wait for either of them.
                    Intent intentUsersSync = new Intent(this, SyncUsersService.class);
                    intentUsersSync.setAction(Intent.ACTION_SYNC);
                    startService(intentUsersSync);

                    Intent intentGroupsSync = new Intent(this, SyncGroupsService.class);
                    intentGroupsSync.setAction(Intent.ACTION_SYNC);
                    startService(intentGroupsSync);
                }

                // The user extra is null when the server returned no user, so receivers should
                // look at out_error.
                callbackIntent.putExtra("user", body.getUser());
                callbackIntent.putExtra("out_error", body.getError());

            } catch (Exception e) {
                e.printStackTrace();
                // On any exception the broadcast carries only the localized error_invite_user text
                // and no user.
                callbackIntent.putExtra("out_error", getString(R.string.error_invite_user));
            }
        }

        // send broadcast
        sendBroadcast(callbackIntent);
    }
}
