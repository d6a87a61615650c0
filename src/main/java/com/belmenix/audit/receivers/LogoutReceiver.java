package com.belmenix.audit.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmenix.audit.activities.AlertDialogActivity;

import app.session.ClearUserTask;
import app.session.LogoutListener;
import app.session.UserSession;

/**
 * Told by the API client when the server refuses the user's token (401, or 403 with a message):
 * the session ends and the user is shown the server's message.
 */
public class LogoutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a user there is no session to end. Broadcasts that arrive after the user is
        // cleared are ignored.
        if (UserSession.INSTANCE.getUser() == null) {
            return;
        }
        // The callback runs later, after onReceive has returned, so it holds the application
        // context rather than the receiver's short-lived one.
        Context appContext = context.getApplicationContext();
        String message = intent.getStringExtra(AlertDialogActivity.EXTRA_MESSAGE);
        new ClearUserTask(UserSession.INSTANCE, new LogoutListener(UserSession.INSTANCE, () -> {
            Intent alert = new Intent(appContext, AlertDialogActivity.class);
            alert.putExtra(AlertDialogActivity.EXTRA_MESSAGE, message);
            // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
            // drops the existing screens so only the alert remains.
            alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(alert);
        })).execute();
    }
}
