/*
 * Prepares downloaded media for one audit item by marking each as unchanged and not deleted and by
 * setting its audit item foreign key to the constructor's id.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

public class MediaPreProcessor extends BasePreProcessor<RemoteMedia> {

    private Long mFkAuditItemId;

    public MediaPreProcessor(Long fkAuditItem) {
        mFkAuditItemId = fkAuditItem;
    }

    @Override
    public void preProcessRemoteRecords(List<RemoteMedia> remoteMedias) {

        // There is no null check, so entries must be non-null.
        for (RemoteMedia media : remoteMedias) {
            media.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
            media.setIsDeleted(false);
            media.setFkAuditItemId(mFkAuditItemId);
        }
    }
}
