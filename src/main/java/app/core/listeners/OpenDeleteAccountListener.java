/*
 * Click listener on the settings screen that opens DeleteUserAccountActivity.
 */
package app.core.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belmenix.audit.activities.DeleteUserAccountActivity;
import com.belmenix.audit.activities.SettingsActivity;

public final class OpenDeleteAccountListener implements View.OnClickListener {
	public final SettingsActivity activity;

	public OpenDeleteAccountListener(final SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		Activity activity = this.activity;
		
		// The intent is built with the application context but started from the activity, so the
		// new screen joins the activity's task and needs no new-task flag.
		final Context context = activity.getApplicationContext();
		final Intent intent = new Intent(context, DeleteUserAccountActivity.class);
		activity.startActivity(intent);
	}
}
