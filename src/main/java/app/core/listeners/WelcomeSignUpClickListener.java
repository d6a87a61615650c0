/*
 * Click listener that opens SignUpActivity from the welcome screen.
 */
package app.core.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belmenix.audit.activities.SignUpActivity;
import com.belmenix.audit.activities.WelcomeActivity;

public final class WelcomeSignUpClickListener implements View.OnClickListener {
	public final WelcomeActivity activity;

	public WelcomeSignUpClickListener(final WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		WelcomeActivity that = this.activity;
		final Context context = that;
		final Intent intent = new Intent(context, SignUpActivity.class);
		// The welcome activity is not finished here, so it stays open underneath sign-up.
		that.startActivity(intent);
	}
}
