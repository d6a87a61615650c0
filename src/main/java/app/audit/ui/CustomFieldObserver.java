package app.audit.ui;

import app.audit.query.ReportStatus;

import d.o.q_2;

public final class CustomFieldObserver implements q_2 {
	
	public final AuditFragment owner;
	
	public CustomFieldObserver(final AuditFragment f) {
		owner = f;
	}
	
	@Override
	public final void a(Object value) {
		AuditFragment fragment = this.owner;
		ReportStatus status = (ReportStatus) value;
		boolean needTOConnected = AuditFragment.needTOConnected;
		fragment.handleSendState(status);
	}
}
