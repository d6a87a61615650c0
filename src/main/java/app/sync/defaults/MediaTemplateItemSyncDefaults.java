/*
 * Attaches each received media record to one template item and marks it NO_CHANGES and not
 * deleted.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTemplateItem;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteMedia used in synchronisation.
 */
public class MediaTemplateItemSyncDefaults extends SyncDefaulter<RemoteMedia> {

    private final RemoteTemplateItem mTemplateItem;

    public MediaTemplateItemSyncDefaults(RemoteTemplateItem templateItem) {
        mTemplateItem = templateItem;
    }

    @Override
    public void applyDefaults(List<RemoteMedia> responses) {
        // Entries are not null-checked, so each one and mTemplateItem must be non-null whenever
        // the list has entries.
        for (RemoteMedia media : responses) {
            media.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
            media.setIsDeleted(false);
            media.setRemoteTemplateItem(mTemplateItem);
            // Both the local template id and the fk audit item id take the template item's
            // getTemplateItemId, not its row id.
            media.setLocalTemplateId(mTemplateItem.getTemplateItemId());
            media.setFkAuditItemId(mTemplateItem.getTemplateItemId());
        }
    }
}
