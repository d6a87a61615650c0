/*
 * Observer that shows the observed audit's title in the activity's action bar.
 */
package app.core.listeners;

import com.belmenix.audit.activities.AuditActivity;
import com.belmenix.audit.models.remote.RemoteAudit;

import androidx.lifecycle.Observer;

public final class AuditTitleObserver implements Observer<Object> {
	public final AuditActivity activity;

	public AuditTitleObserver(final AuditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged(final Object value) {
		final RemoteAudit audit = (RemoteAudit) value;
		// A null value sets an empty title instead of leaving the previous one in place.
		final String title = audit != null ? audit.getTitle() : "";
		activity.getSupportActionBar().setTitle(title);
	}
}
