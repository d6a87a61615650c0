/*
 * Prepares downloaded media for a template item. Each is marked unchanged and not deleted, and its
 * audit item foreign key field receives the template item's id.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTemplateItem;

import java.util.List;

public class MediaTemplatePreProcessor extends BasePreProcessor<RemoteMedia> {

    private RemoteTemplateItem mTemplateItem;

    public MediaTemplatePreProcessor(RemoteTemplateItem fkTemplateItem) {
        mTemplateItem = fkTemplateItem;
    }

    @Override
    public void preProcessRemoteRecords(List<RemoteMedia> remoteMedias) {

        // Entries and the template item must be non-null; the template item id is read again for
        // each entry.
        for (RemoteMedia media : remoteMedias) {
            media.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
            media.setIsDeleted(false);
            media.setFkAuditItemId(mTemplateItem.getTemplateItemId());
        }
    }
}
