/*
 * Passes each value emitted to this observer on to the owning audit fragment's send-state handler,
 * after casting it to ReportStatus.
 */
package app.audit.ui;

import app.audit.query.ReportStatus;

import androidx.lifecycle.Observer;

public final class CustomFieldObserver implements Observer<Object> {
	
	public final AuditFragment owner;
	
	public CustomFieldObserver(final AuditFragment f) {
		owner = f;
	}
	
	@Override
	public final void onChanged(Object value) {
		AuditFragment fragment = this.owner;
		// A non-null value of any other type makes this cast throw ClassCastException.
		ReportStatus status = (ReportStatus) value;
		boolean needTOConnected = AuditFragment.needTOConnected;
		fragment.handleSendState(status);
	}
}
