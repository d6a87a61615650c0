/*
 * Wraps a SignUpActivity as a SignUpListener; the shown body only stores the activity.
 */
package app.core.listeners;

import com.belmenix.audit.activities.SignUpActivity;

import app.listeners.SignUpListener;

public final class SignUpCallback implements SignUpListener {
	public final SignUpActivity activity;

	public SignUpCallback(final SignUpActivity activity) {
		this.activity = activity;
	}
}
