/*
 * Gives each received audit sync status NO_CHANGES, marks it not deleted and sets its local
 * facility id to the value fixed at construction.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteAudits used in synchronisation.
 */
public class AuditSyncDefaults extends SyncDefaulter<RemoteAudit> {

    private final Long mFacilityId;

    public AuditSyncDefaults(Long facilityId) {
        mFacilityId = facilityId;
    }

    @Override
    public void applyDefaults(List<RemoteAudit> responses) {
        for (RemoteAudit audit : responses) {
            // Null entries in the list are skipped.
            if (audit != null) {
                audit.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                audit.setIsDeleted(false);
                audit.setLocalFacilityId(mFacilityId);
            }
        }
    }
}
