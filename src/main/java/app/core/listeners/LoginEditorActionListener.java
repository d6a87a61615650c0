/*
 * Editor action listener that starts the e-mail login when the keyboard's done action fires.
 */
package app.core.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.belmenix.audit.activities.LoginActivity;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
	public final LoginActivity activity;

	public LoginEditorActionListener(final LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
		LoginActivity that = this.activity;

		// 6 is the "done" IME action
		boolean handled = false;
		if (actionId != 6) {
			handled = false;
		} else {
			that.attemptEmailLogin();
			handled = true;
		}
		// True marks the action consumed; for any other action false lets the default editor
		// handling run.
		return handled;
	}
}
