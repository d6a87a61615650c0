/*
 * Click handler that calls attemptEmailLogin on its LoginActivity for any clicked view, giving the
 * email path beside the one in LoginButtonClickListener.
 */
package app.core.listeners;

import android.view.View;

import com.belmenix.audit.activities.LoginActivity;

public final class LoginSignUpClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginSignUpClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        LoginActivity loginActivity = this.activity;
        loginActivity.attemptEmailLogin();
    }
}
