/*
 * Gives each received corrective action sync status NO_CHANGES, marks it not deleted and links it
 * to the audit item id given at construction, through setmLocalAuditItemId.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteCorrectiveActions used in synchronisation.
 */
public class CorrectiveActionSyncDefaults extends SyncDefaulter<RemoteCorrectiveAction> {

    /**
     * May be null; it is copied as-is onto every corrective action in the list.
     */
    private final Long mAuditItemId;

    public CorrectiveActionSyncDefaults(Long auditItemId) {
        mAuditItemId = auditItemId;
    }

    @Override
    public void applyDefaults(List<RemoteCorrectiveAction> responses) {
        for (RemoteCorrectiveAction correctiveAction : responses) {
            if (correctiveAction != null) {
                correctiveAction.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                correctiveAction.setIsDeleted(false);
                correctiveAction.setmLocalAuditItemId(mAuditItemId);
            }
        }
    }
}
