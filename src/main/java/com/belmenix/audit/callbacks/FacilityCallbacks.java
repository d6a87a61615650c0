/*
 * Listener for single facility results: create and update give a RemoteFacility, while delete
 * passes nothing.
 */
package com.belmenix.audit.callbacks;

import com.belmenix.audit.models.remote.RemoteFacility;

public interface FacilityCallbacks
{
    void onFacilityCreated(RemoteFacility remoteFacility);
    void onFacilityUpdated(RemoteFacility remoteFacility);
    void onFacilityDeleted();
}
