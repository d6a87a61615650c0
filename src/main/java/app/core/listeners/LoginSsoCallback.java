package app.core.listeners;

import android.app.Activity;
import android.content.Intent;

import com.belmenix.audit.activities.LoginActivity;
import com.belmenix.audit.activities.MainActivity;
import com.belmenix.audit.activities.SsoLoginActivity;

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
        int i = LoginActivity.INITIAL_VALUE;
        SsoLoginActivity.Companion companion = SsoLoginActivity.Companion;
        if (UserSession.INSTANCE.isLoggedIn()) {
            activity.finish();
            Intent intent = new Intent(activity, MainActivity.class);
            // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            intent.setFlags(131072);
            activity.startActivityIfNeeded(intent, 0);
        }
    }
}
