/*
 * Prepares downloaded audits by flagging each as unchanged and not deleted and by setting its
 * local facility id to the constructor's value.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

public class AuditPreProcessor extends BasePreProcessor<RemoteAudit> {

    private Long mFacilityId;

    public AuditPreProcessor(Long facilityId) {
        mFacilityId = facilityId;
    }

    @Override
    public void preProcessRemoteRecords(List<RemoteAudit> remoteAudits) {

        for (RemoteAudit audit : remoteAudits) {
            if (audit != null) {
                audit.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                audit.setIsDeleted(false);
                // One instance stamps the same facility id on every non-null audit it processes.
                audit.setLocalFacilityId(mFacilityId);
            }
        }
    }
}
