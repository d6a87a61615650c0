/*
 * Gives each received facility sync status NO_CHANGES, marks it not deleted and assigns it the
 * company id given at construction.
 */
package app.sync.defaults;

import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.List;

/**
 * Sync Defaulter for applying default values to
 * RemoteFacilities used in synchronisation.
 */
public class FacilitySyncDefaults extends SyncDefaulter<RemoteFacility> {

    /**
     * This one id is applied to every facility in the list, overwriting any company id they
     * carried.
     */
    private final Long mCompanyId;

    public FacilitySyncDefaults(Long companyId) {
        mCompanyId = companyId;
    }

    @Override
    public void applyDefaults(List<RemoteFacility> responses) {
        for (RemoteFacility remoteFacility : responses) {
            if (remoteFacility != null) {
                remoteFacility.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                remoteFacility.setIsDeleted(false);
                remoteFacility.setCompanyId(mCompanyId);
            }
        }
    }
}
