/*
 * Click listener that opens LoginActivity from the welcome screen.
 */
package app.core.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belmenix.audit.activities.LoginActivity;
import com.belmenix.audit.activities.WelcomeActivity;

public final class WelcomeLoginClickListener implements View.OnClickListener {
	public final WelcomeActivity activity;

	public WelcomeLoginClickListener(final WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		WelcomeActivity that = this.activity;
		final Context context = that;
		final Intent intent = new Intent(context, LoginActivity.class);
		// The welcome activity is not finished here, so it stays open underneath login.
		that.startActivity(intent);
	}
}
