/*
 * Gives each received template sync status NO_CHANGES, marks it not deleted and assigns it the
 * company id fixed at construction.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTemplate;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteTemplates used in synchronisation.
 */
public class TemplateSyncDefaults extends SyncDefaulter<RemoteTemplate> {

    private final Long mCompanyId;

    public TemplateSyncDefaults(Long companyId) {
        mCompanyId = companyId;
    }

    @Override
    public void applyDefaults(List<RemoteTemplate> responses) {
        for (RemoteTemplate remoteTemplate : responses) {
            // Null entries are skipped; the same company id goes onto every template.
            if (remoteTemplate != null) {
                remoteTemplate.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                remoteTemplate.setIsDeleted(false);
                remoteTemplate.setCompanyId(mCompanyId);
            }
        }
    }
}
