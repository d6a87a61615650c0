/*
 * Prepares downloaded templates by marking each as unchanged and not deleted and by assigning the
 * company id passed to the constructor.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTemplate;

import java.util.List;

public class TemplatePreProcessor extends BasePreProcessor<RemoteTemplate> {

    private Long mCompanyId;

    public TemplatePreProcessor(Long companyId) {
        mCompanyId = companyId;
    }

    @Override
    public void preProcessRemoteRecords(List<RemoteTemplate> remoteTemplates) {

        for (RemoteTemplate remoteTemplate : remoteTemplates) {
            // Null entries are skipped; the same company id goes to every non-null template.
            if (remoteTemplate != null) {
                remoteTemplate.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                remoteTemplate.setIsDeleted(false);
                remoteTemplate.setCompanyId(mCompanyId);
            }
        }
    }
}
