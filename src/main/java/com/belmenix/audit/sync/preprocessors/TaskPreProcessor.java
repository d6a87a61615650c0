/*
 * Resets sync state on downloaded notifications, marking each non-null one as unchanged and not
 * deleted. It attaches no parent id, so it takes no constructor arguments.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.containers.tasks.RemoteNotification;

import java.util.List;

public class TaskPreProcessor extends BasePreProcessor<RemoteNotification> {

    @Override
    public void preProcessRemoteRecords(List<RemoteNotification> remoteTasks) {

        for (RemoteNotification remoteTask : remoteTasks) {
            if (remoteTask != null) {
                remoteTask.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                remoteTask.setIsDeleted(false);
            }
        }
    }
}
