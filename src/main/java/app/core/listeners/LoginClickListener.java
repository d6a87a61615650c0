/*
 * Click listener that calls the login activity's attemptEmailLogin, the same method the keyboard's
 * done action triggers in LoginEditorActionListener.
 */
package app.core.listeners;

import android.view.View;

import com.belmenix.audit.activities.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {
	public final LoginActivity activity;

	public LoginClickListener(final LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		LoginActivity that = this.activity;
		that.attemptEmailLogin();
	}
}
