/*
 * Click handler that calls attemptSsoLogin on the LoginActivity it was built with, whichever view
 * was clicked.
 */
package app.core.listeners;

import android.view.View;

import com.belmenix.audit.activities.LoginActivity;

public final class LoginButtonClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginButtonClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        LoginActivity loginActivity = this.activity;
        loginActivity.attemptSsoLogin();
    }
}
