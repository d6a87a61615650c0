/*
 * Wraps the RemoteFacility of a clicked list entry, set in the constructor and replaceable through
 * the setter; the field itself is package-visible.
 */
package com.belmenix.audit.events;

import com.belmenix.audit.models.remote.RemoteFacility;

public class ListFacilityClickEvent {
    RemoteFacility mFacility;

    public ListFacilityClickEvent(RemoteFacility facility) {
        this.mFacility = facility;
    }

    public RemoteFacility getmFacility() {
        return mFacility;
    }

    public void setmFacility(RemoteFacility mFacility) {
        this.mFacility = mFacility;
    }
}
