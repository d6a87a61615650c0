/*
 * Maps one facility under the JSON key "facility" and a facility-specific error under "errors"
 * onto one object. The constructor sets only the facility, and the error stays null unless
 * setFacilityError or the parsed JSON supplies it.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.errors.RemoteFacilityError;

public class FacilityContainer {

    @Expose
    @SerializedName("facility")
    private RemoteFacility mFacility;

    @Expose
    @SerializedName("errors")
    private RemoteFacilityError mFacilityError;

    public FacilityContainer(RemoteFacility mFacility) {
        this.mFacility = mFacility;
    }

    public RemoteFacility getFacility() {
        return mFacility;
    }

    public RemoteFacilityError getFacilityError() {
        return mFacilityError;
    }

    public void setFacility(RemoteFacility mFacility) {
        this.mFacility = mFacility;
    }

    public void setFacilityError(RemoteFacilityError mFacilityError) {
        this.mFacilityError = mFacilityError;
    }

}
