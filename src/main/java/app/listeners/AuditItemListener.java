/*
 * Callback receiving an audit item after it is loaded or updated.
 */
package app.listeners;

import com.belmenix.audit.models.remote.RemoteAuditItem;

public interface AuditItemListener {
	void onAuditItemLoaded(RemoteAuditItem auditItem);

	void onAuditItemUpdated(RemoteAuditItem auditItem);
}
