/*
 * Gives each received group sync status NO_CHANGES and marks it not deleted; groups get no parent
 * id.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteGroup used in synchronisation.
 */
public class GroupSyncDefaults extends SyncDefaulter<RemoteGroup> {

    @Override
    public void applyDefaults(List<RemoteGroup> responses) {
        for (RemoteGroup remoteSync : responses) {
            // Null entries are skipped.
            if (remoteSync != null) {
                remoteSync.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                remoteSync.setIsDeleted(false);
            }
        }
    }
}
