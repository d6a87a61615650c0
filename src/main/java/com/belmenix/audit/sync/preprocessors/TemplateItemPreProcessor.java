/*
 * Prepares downloaded template items by marking each as unchanged and not deleted and by setting
 * its local template id to the one given at construction.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTemplateItem;

import java.util.List;

public class TemplateItemPreProcessor extends BasePreProcessor<RemoteTemplateItem> {

    private Long mTemplateId;

    public TemplateItemPreProcessor(Long templateId) {
        mTemplateId = templateId;
    }

    @Override
    public void preProcessRemoteRecords(List<RemoteTemplateItem> remoteTemplateItems) {

        for (RemoteTemplateItem templateItem : remoteTemplateItems) {
            // Null entries are skipped, so a list with gaps passes through without failing.
            if (templateItem != null) {
                templateItem.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                templateItem.setIsDeleted(false);
                templateItem.setLocalTemplateId(mTemplateId);
            }
        }
    }
}
