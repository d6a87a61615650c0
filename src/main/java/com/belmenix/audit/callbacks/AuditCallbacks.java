/*
 * Listener for audit results: create, update, report and complete each give a RemoteAudit, while
 * delete passes nothing.
 */
package com.belmenix.audit.callbacks;

import com.belmenix.audit.models.remote.RemoteAudit;

public interface AuditCallbacks
{
    void onAuditCreated(RemoteAudit remoteAudit);
    void onAuditUpdated(RemoteAudit remoteAudit);
    void onAuditReported(RemoteAudit remoteAudit);
    void onAuditDeleted();
    void onAuditCompleted(RemoteAudit remoteAudit);
}
