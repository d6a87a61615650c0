/*
 * Prepares downloaded media of one corrective action. Each is marked unchanged and not deleted,
 * and receives the corrective action object plus its id as a local foreign key.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

public class MediaCAPreProcessor extends BasePreProcessor<RemoteMedia> {

    private RemoteCorrectiveAction mCorrectiveAction;

    public MediaCAPreProcessor(RemoteCorrectiveAction relatedCorrectiveAction) {
        mCorrectiveAction = relatedCorrectiveAction;
    }

    @Override
    public void preProcessRemoteRecords(List<RemoteMedia> remoteMedias) {

        // Entries and the corrective action must be non-null; an empty list never reads the
        // action.
        for (RemoteMedia media : remoteMedias) {
            media.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
            media.setIsDeleted(false);
            media.setmCorrectiveAction(mCorrectiveAction);
            media.setmLocalCAFKId(mCorrectiveAction.getId());
        }
    }
}
