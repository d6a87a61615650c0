/*
 * Resets sync state on downloaded users, marking each non-null user as unchanged and not deleted.
 * No parent id is set, so no constructor arguments are needed.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteUser;

import java.util.List;

public class UserPreProcessor extends BasePreProcessor<RemoteUser> {

    @Override
    public void preProcessRemoteRecords(List<RemoteUser> remoteUsers) {

        for (RemoteUser remoteUser : remoteUsers) {
            if (remoteUser != null) {
                remoteUser.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                remoteUser.setIsDeleted(false);
            }
        }
    }
}
