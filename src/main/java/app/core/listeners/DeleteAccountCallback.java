/*
 * Wraps a DeleteUserAccountActivity as the DeleteAccountListener that DeleteAccountClickListener
 * hands to DeleteAccountTask; the shown body only stores the activity.
 */
package app.core.listeners;

import com.belmenix.audit.activities.DeleteUserAccountActivity;

import app.listeners.DeleteAccountListener;

public final class DeleteAccountCallback implements DeleteAccountListener {
	public final DeleteUserAccountActivity activity;

	public DeleteAccountCallback(final DeleteUserAccountActivity activity) {
		this.activity = activity;
	}
}
