/*
 * Callback for audit load, update, delete and share events, plus a refresh signal.
 */
package app.listeners;

import com.belmenix.audit.models.remote.RemoteAudit;

public interface AuditListener {
	void onAuditLoaded(RemoteAudit audit);

	void onAuditUpdated(RemoteAudit audit);

	void onRefresh();

	void onAuditDeleted(RemoteAudit audit);

	void onAuditShared(RemoteAudit audit);
}
