/*
 * Wraps a single RemoteAudit in a public, reassignable field.
 */
package app.events;

import com.belmenix.audit.models.remote.RemoteAudit;

public class AuditHolder {
    public RemoteAudit mAudit;

    public AuditHolder(RemoteAudit mAudit) {
        this.mAudit = mAudit;
    }
}
