/*
 * Gives each received media record sync status NO_CHANGES, marks it not deleted and links it to
 * one audit item id.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteMedia used in synchronisation.
 */
public class MediaAuditItemSyncDefaults extends SyncDefaulter<RemoteMedia> {

    private final Long mFkAuditItemId;

    public MediaAuditItemSyncDefaults(Long fkAuditItemId) {
        mFkAuditItemId = fkAuditItemId;
    }

    @Override
    public void applyDefaults(List<RemoteMedia> responses) {
        for (RemoteMedia media : responses) {
            media.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
            media.setIsDeleted(false);
            // The same id is written to both the fk audit item id and the local template id;
            // entries must be non-null because none are skipped.
            media.setFkAuditItemId(mFkAuditItemId);
            media.setLocalTemplateId(mFkAuditItemId);
        }
    }
}
