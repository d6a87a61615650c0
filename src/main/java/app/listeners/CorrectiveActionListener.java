/*
 * Callback for corrective action load and update events and for completion changes, passed as a
 * Boolean.
 */
package app.listeners;

import com.belmenix.audit.models.remote.RemoteCorrectiveAction;

public interface CorrectiveActionListener {
	void onCompletionChanged(Boolean isCompleted);

	void onCorrectiveActionLoaded(RemoteCorrectiveAction correctiveAction);

	void onCorrectiveActionUpdated(RemoteCorrectiveAction correctiveAction);
}
