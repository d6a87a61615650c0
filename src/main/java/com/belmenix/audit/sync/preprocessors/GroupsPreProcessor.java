/*
 * Resets sync state on downloaded groups, marking each non-null group as unchanged and not
 * deleted. It attaches no parent id, so it needs no constructor arguments.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

public class GroupsPreProcessor extends BasePreProcessor<RemoteGroup> {

    @Override
    public void preProcessRemoteRecords(List<RemoteGroup> remoteGroups) {

        for (RemoteGroup remoteGroup : remoteGroups) {
            if (remoteGroup != null) {
                remoteGroup.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                remoteGroup.setIsDeleted(false);
            }
        }
    }
}
