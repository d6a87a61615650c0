/*
 * Prepares downloaded facilities by marking each as unchanged and not deleted and by assigning the
 * company id supplied at construction.
 */
package com.belmenix.audit.sync.preprocessors;

import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

public class FacilityPreProcessor extends BasePreProcessor<RemoteFacility> {

    private Long mCompanyId;

    public FacilityPreProcessor(Long companyId) {
        mCompanyId = companyId;
    }

    @Override
    public void preProcessRemoteRecords(List<RemoteFacility> remoteFacilities) {

        for (RemoteFacility faclity : remoteFacilities) {
            if (faclity != null) {
                faclity.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                faclity.setIsDeleted(false);
                // A null mCompanyId is stored as is, because no check is made here.
                faclity.setCompanyId(mCompanyId);
            }
        }
    }
}
