/*
 * Prepares downloaded corrective actions by setting each to no changes and not deleted, and by
 * attaching the local audit item id given at construction.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

public class CorrectiveActionPreProcessor extends BasePreProcessor<RemoteCorrectiveAction> {

    private Long mAuditItemId;

    public CorrectiveActionPreProcessor(Long auditItemId) {
        mAuditItemId = auditItemId;
    }

    @Override
    public void preProcessRemoteRecords(List<RemoteCorrectiveAction> remoteCorrectiveActions) {

        for (RemoteCorrectiveAction correctiveAction : remoteCorrectiveActions) {
            // Null entries are skipped; a null list would throw NullPointerException from the
            // for-each loop.
            if (correctiveAction != null) {
                correctiveAction.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                correctiveAction.setIsDeleted(false);
                correctiveAction.setmLocalAuditItemId(mAuditItemId);
            }
        }
    }
}
