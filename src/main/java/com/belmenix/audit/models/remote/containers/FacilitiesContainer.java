/*
 * Holds the facility list under the JSON key "facilities". The field is final with no setter, so
 * getFacilities returns the very list given to the constructor, and any change made through that
 * list shows in the container.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteFacility;

import java.util.ArrayList;

public class FacilitiesContainer {

    @Expose
    @SerializedName("facilities")
    private final ArrayList<RemoteFacility> mFacilities;

    public FacilitiesContainer(ArrayList<RemoteFacility> facilities) {
        this.mFacilities = facilities;
    }

    public ArrayList<RemoteFacility> getFacilities() {
        return mFacilities;
    }

}
