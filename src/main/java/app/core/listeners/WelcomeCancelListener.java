/*
 * Dialog button listener that closes the welcome activity whichever button was pressed, since the
 * which argument is ignored.
 */
package app.core.listeners;

import android.content.DialogInterface;

import com.belmenix.audit.activities.WelcomeActivity;

public final class WelcomeCancelListener implements DialogInterface.OnClickListener {
	public final WelcomeActivity activity;

	public WelcomeCancelListener(final WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		WelcomeActivity that = this.activity;
		that.finish();
	}
}
