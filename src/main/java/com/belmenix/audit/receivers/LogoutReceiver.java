package com.belmenix.audit.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.session.ClearUserTask;
import app.session.UserSession;

/**
 * Told by the API client when the server refuses the user's token (401, or 403 with a message):
 * the session ends.
 */
public class LogoutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new ClearUserTask(UserSession.INSTANCE, () -> UserSession.INSTANCE.setUser(null)).execute();
    }
}
