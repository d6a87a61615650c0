/*
 * User-change callback that closes the welcome activity once the session reports a logged-in user.
 */
package app.core.listeners;

import com.belmenix.audit.activities.WelcomeActivity;

import app.listeners2.UserListener;
import app.session.UserSession;

public final class WelcomeFinishCallback implements UserListener {
	public final WelcomeActivity activity;

	public WelcomeFinishCallback(final WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUserChanged() {
		WelcomeActivity that = this.activity;
		final UserSession session = UserSession.INSTANCE;
		// Changes that leave the user logged out keep the welcome screen open.
		if (session.isLoggedIn()) {
			that.finish();
		}
	}
}
