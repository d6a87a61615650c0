/*
 * Gives each received tag sync status NO_CHANGES and marks it not deleted, skipping null entries.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTag;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteTags used in synchronisation.
 */
public class TagSyncDefaults extends SyncDefaulter<RemoteTag> {

    @Override
    public void applyDefaults(List<RemoteTag> responses) {
        for (RemoteTag remoteSync : responses) {
            if (remoteSync != null) {
                remoteSync.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                remoteSync.setIsDeleted(false);
            }
        }
    }
}
