/*
 * Collects the string lists found under thirteen JSON keys into matching fields that Gson fills by
 * their @SerializedName values. The getters expose those same list objects directly, with no
 * copying and no null handling.
 */
package com.belmenix.audit.models.remote.errors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoteAuditItemError {

    /**
     * Stays null when the JSON has no "additional_info" key; the same holds for every other field
     * here.
     */
    @Expose
    @SerializedName("additional_info")
    private List<String> mAdditionalInfoErrors;

    @Expose
    @SerializedName("details")
    private List<String> mDetailsErrors;

    /**
     * "details_with_links" is a key separate from "details", so messages under one never show up
     * in the other's list.
     */
    @Expose
    @SerializedName("details_with_links")
    private List<String> mDetailsWithLinksErrors;

    @Expose
    @SerializedName("files_updated_at")
    private List<String> mFilesUpdatedAtErrors;

    @Expose
    @SerializedName("grouping")
    private List<String> mGroupingErrors;

    @Expose
    @SerializedName("name")
    private List<String> mNameErrors;

    @Expose
    @SerializedName("notes")
    private List<String> mNotesErrors;

    /**
     * Even keys that sound numeric, such as "position" and "weight", are declared as string lists.
     * A JSON value of another shape under them makes Gson fail the whole parse.
     */
    @Expose
    @SerializedName("position")
    private List<String> mPositionErrors;

    @Expose
    @SerializedName("requirement")
    private List<String> mRequirementErrors;

    @Expose
    @SerializedName("status")
    private List<String> mStatusErrors;

    @Expose
    @SerializedName("status_value")
    private List<String> mStatusValueErrors;

    @Expose
    @SerializedName("url")
    private List<String> mUrlErrors;

    @Expose
    @SerializedName("weight")
    private List<String> mWeightErrors;

    /****GET METHODS*************/

    public List<String> getAdditionalInfoErrors() {
        return mAdditionalInfoErrors;
    }

    public List<String> getDetailsErrors() {
        return mDetailsErrors;
    }

    public List<String> getDetailsWithLinksErrors() {
        return mDetailsWithLinksErrors;
    }

    public List<String> getFilesUpdatedAtErrors() {
        return mFilesUpdatedAtErrors;
    }

    public List<String> getGroupingErrors() {
        return mGroupingErrors;
    }

    public List<String> getNameErrors() {
        return mNameErrors;
    }

    public List<String> getNotesErrors() {
        return mNotesErrors;
    }

    public List<String> getPositionErrors() {
        return mPositionErrors;
    }

    public List<String> getRequirementErrors() {
        return mRequirementErrors;
    }

    public List<String> getStatusErrors() {
        return mStatusErrors;
    }

    public List<String> getStatusValueErrors() {
        return mStatusValueErrors;
    }

    public List<String> getUrlErrors() {
        return mUrlErrors;
    }

    public List<String> getWeightErrors() {
        return mWeightErrors;
    }

}
