/*
 * Wraps a single RemoteFacility in a public field that callers may reassign.
 */
package app.events;

import com.belmenix.audit.models.remote.RemoteFacility;

public class FacilityHolder {
    public RemoteFacility mFacility;

    public FacilityHolder(RemoteFacility mFacility) {
        this.mFacility = mFacility;
    }
}
