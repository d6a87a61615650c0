/*
 * Listener for audit item results: create and update give a RemoteAuditItem, while delete passes
 * nothing.
 */
package com.belmenix.audit.callbacks;

import com.belmenix.audit.models.remote.RemoteAuditItem;

public interface AuditItemCallbacks
{
    void onAuditItemCreated(RemoteAuditItem remoteAuditItem);
    void onAuditItemUpdated(RemoteAuditItem remoteAuditItem);
    void onAuditItemDeleted();
}
