/*
 * Gives each received audit item sync status NO_CHANGES, marks it not deleted and attaches the
 * local audit id passed to the constructor.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteAuditItems used in synchronisation.
 */
public class AuditItemSyncDefaults extends SyncDefaulter<RemoteAuditItem> {

    private final Long mAuditId;

    public AuditItemSyncDefaults(Long auditId) {
        mAuditId = auditId;
    }

    @Override
    public void applyDefaults(List<RemoteAuditItem> responses) {
        for (RemoteAuditItem item : responses) {
            // Null entries are skipped, so one empty slot does not stop the others being
            // defaulted.
            if (item != null) {
                item.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                item.setIsDeleted(false);
                item.setLocalAuditId(mAuditId);
            }
        }
    }
}
