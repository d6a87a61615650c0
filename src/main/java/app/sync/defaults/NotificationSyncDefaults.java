/*
 * Gives each received notification sync status NO_CHANGES and marks it not deleted; no parent id
 * is set.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.containers.tasks.RemoteNotification;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteNotification used in synchronisation.
 */
public class NotificationSyncDefaults extends SyncDefaulter<RemoteNotification> {

    @Override
    public void applyDefaults(List<RemoteNotification> responses) {
        for (RemoteNotification remoteSync : responses) {
            // Null entries are skipped.
            if (remoteSync != null) {
                remoteSync.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                remoteSync.setIsDeleted(false);
            }
        }
    }
}
