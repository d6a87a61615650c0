package app.core.listeners;

import com.belmenix.audit.activities.AuditActivity;
import com.belmenix.audit.models.remote.RemoteAudit;

public final class AuditTitleObserver implements d.o.q_2 {
	public final AuditActivity activity;

	public AuditTitleObserver(final AuditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(final Object value) {
		final RemoteAudit audit = (RemoteAudit) value;
		final String title = audit != null ? audit.getTitle() : "";
		activity.getSupportActionBar().s(title);
	}
}
