/*
 * Stores the string lists found under thirteen JSON keys, one m-prefixed field per key, for Gson
 * to fill by @SerializedName. The getters return the stored lists themselves, so callers see and
 * share the same objects.
 */
package com.belmenix.audit.models.remote.errors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoteFacilityError {

    /**
     * Any key the JSON leaves out stays null here and in each of the other fields, so callers must
     * check before iterating.
     */
    @Expose
    @SerializedName("about")
    private List<String> mAboutErrors;

    @Expose
    @SerializedName("city")
    private List<String> mCityErrors;

    @Expose
    @SerializedName("company_id")
    private List<String> mCompanyIdErrors;

    @Expose
    @SerializedName("country")
    private List<String> mCountryErrors;

    @Expose
    @SerializedName("id")
    private List<String> mFacilityIdErrors;

    @Expose
    @SerializedName("jurisdiction_id")
    private List<String> mJurisdictionIdErrors;

    @Expose
    @SerializedName("name")
    private List<String> mNameErrors;

    @Expose
    @SerializedName("plant_manager_id")
    private List<String> mPlantManagerIdErrors;

    @Expose
    @SerializedName("postal_code")
    private List<String> mPostalCodeErrors;

    @Expose
    @SerializedName("primary_activity")
    private List<String> mPrimaryActivityErrors;

    @Expose
    @SerializedName("province")
    private List<String> mProvinceErrors;

    @Expose
    @SerializedName("street")
    private List<String> mStreetErrors;

    @Expose
    @SerializedName("url")
    private List<String> mUrlErrors;

    /*get methods*/

    public List<String> getAboutErrors() {
        return mAboutErrors;
    }

    public List<String> getCityErrors() {
        return mCityErrors;
    }

    public List<String> getCompanyIdErrors() {
        return mCompanyIdErrors;
    }

    public List<String> getCountryErrors() {
        return mCountryErrors;
    }

    /**
     * Returns the messages that arrived under the plain "id" key.
     */
    public List<String> getFacilityIdErrors() {
        return mFacilityIdErrors;
    }

    public List<String> getJurisdictionIdErrors() {
        return mJurisdictionIdErrors;
    }

    public List<String> getNameErrors() {
        return mNameErrors;
    }

    public List<String> getPlantManagerIdErrors() {
        return mPlantManagerIdErrors;
    }

    public List<String> getPostalCodeErrors() {
        return mPostalCodeErrors;
    }

    public List<String> getPrimaryActivityErrors() {
        return mPrimaryActivityErrors;
    }

    public List<String> getProvinceErrors() {
        return mProvinceErrors;
    }

    public List<String> getStreetErrors() {
        return mStreetErrors;
    }

    public List<String> getUrlErrors() {
        return mUrlErrors;
    }
}
