/*
 * Gives each received template item sync status NO_CHANGES, marks it not deleted and attaches the
 * template id given at construction. It also makes items that share a template item id share one
 * files value.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTemplateItem;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteTemplateItems used in synchronisation.
 */
public class TemplateItemSyncDefaults extends SyncDefaulter<RemoteTemplateItem> {

    private final Long mTemplateId;

    public TemplateItemSyncDefaults(Long templateId) {
        mTemplateId = templateId;
    }

    @Override
    public void applyDefaults(List<RemoteTemplateItem> responses) {
        for (RemoteTemplateItem remoteTemplateItem : responses) {
            if (remoteTemplateItem != null) {
                remoteTemplateItem.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                remoteTemplateItem.setIsDeleted(false);
                remoteTemplateItem.setLocalTemplateId(mTemplateId);

                // copy files from items in the list with the same template item id
                for (RemoteTemplateItem otherRemoteSync : responses) {
                    if (otherRemoteSync != null) {
                        if (otherRemoteSync.getTemplateItemId() == remoteTemplateItem.getTemplateItemId()) {
                            remoteTemplateItem.setFiles(otherRemoteSync.getFiles());
                        }
                    }
                }
            }
        }
    }

}
