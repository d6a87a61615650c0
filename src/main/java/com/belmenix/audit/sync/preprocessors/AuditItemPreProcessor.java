/*
 * Prepares downloaded audit items by marking each as having no local changes and not deleted, and
 * by setting its local audit id to the one passed in.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

public class AuditItemPreProcessor extends BasePreProcessor<RemoteAuditItem> {

    private Long mAuditId;

    public AuditItemPreProcessor(Long auditId) {
        mAuditId = auditId;
    }

    @Override
    public void preProcessRemoteRecords(List<RemoteAuditItem> remoteAuditItems) {

        for (RemoteAuditItem auditItem : remoteAuditItems) {
            // Null entries are left untouched rather than failing the loop.
            if (auditItem != null) {
                auditItem.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                auditItem.setIsDeleted(false);
                auditItem.setLocalAuditId(mAuditId);
            }
        }
    }
}
