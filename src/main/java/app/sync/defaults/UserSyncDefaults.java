/*
 * Gives each received user sync status NO_CHANGES and marks it not deleted, skipping null entries;
 * users get no parent id.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteUser;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteUsers used in synchronisation.
 */
public class UserSyncDefaults extends SyncDefaulter<RemoteUser> {

    @Override
    public void applyDefaults(List<RemoteUser> responses) {
        for (RemoteUser remoteUser : responses) {
            if (remoteUser != null) {
                remoteUser.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                remoteUser.setIsDeleted(false);
            }
        }
    }
}
