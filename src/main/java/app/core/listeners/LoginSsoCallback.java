/*
 * Reacts to user-session changes on the login screen: once UserSession reports a logged-in user,
 * it closes LoginActivity and brings MainActivity forward. Changes that leave the user logged out
 * are ignored.
 */
package app.core.listeners;

import android.app.Activity;
import android.content.Intent;

import com.belmenix.audit.activities.LoginActivity;
import com.belmenix.audit.activities.MainActivity;

import app.listeners2.UserListener;
import app.session.UserSession;

public final class LoginSsoCallback implements UserListener {
    public final LoginActivity activity;

    public LoginSsoCallback(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onUserChanged() {
        Activity activity = this.activity;
        if (UserSession.INSTANCE.isLoggedIn()) {
            activity.finish();
            Intent intent = new Intent(activity, MainActivity.class);
            // REORDER_TO_FRONT brings an existing MainActivity in the task to the front instead of
            // creating a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivityIfNeeded(intent, 0);
        }
    }
}
