/*
 * Holds, for each listed JSON key, the list of strings found under it; Gson fills each field by
 * its @SerializedName key, and every getter hands back that same list object rather than a copy.
 */
package com.belmenix.audit.models.remote.errors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoteAuditError {

    /**
     * A key missing from the JSON leaves its field null, so each getter can return null rather
     * than an empty list.
     */
    @Expose
    @SerializedName("archived")
    private List<String> mArchivedErrors;

    @Expose
    @SerializedName("auditor_id")
    private List<String> mAuditorIdErrors;

    @Expose
    @SerializedName("completed_at")
    private List<String> mCompletedAtErrors;

    @Expose
    @SerializedName("date")
    private List<String> mDateErrors;

    @Expose
    @SerializedName("language")
    private List<String> mLanguageErrors;

    @Expose
    @SerializedName("report_url")
    private List<String> mReportUrlErrors;

    @Expose
    @SerializedName("scope")
    private List<String> mScopeErrors;

    @Expose
    @SerializedName("state")
    private List<String> mStateErrors;

    @Expose
    @SerializedName("statuses")
    private List<String> mStatusesErrors;

    @Expose
    @SerializedName("template_id")
    private List<String> mTemplateIdErrors;

    @Expose
    @SerializedName("title")
    private List<String> mTitleErrors;

    @Expose
    @SerializedName("url")
    private List<String> mUrlErrors;

    /*get methods*/

    public List<String> getArchivedErrors() {

        return mArchivedErrors;
    }

    public List<String> getAuditorIdErrors() {

        return mAuditorIdErrors;
    }

    public List<String> getCompletedAtErrors() {

        return mCompletedAtErrors;
    }

    public List<String> getDateErrors() {

        return mDateErrors;
    }

    public List<String> getLanguageErrors() {

        return mLanguageErrors;
    }

    public List<String> getReportUrlErrors() {

        return mReportUrlErrors;
    }

    public List<String> getScopeErrors() {

        return mScopeErrors;
    }

    public List<String> getStateErrors() {

        return mStateErrors;
    }

    public List<String> getStatusesErrors() {

        return mStatusesErrors;
    }

    public List<String> getTemplateIdErrors() {

        return mTemplateIdErrors;
    }

    public List<String> getTitleErrors() {

        return mTitleErrors;
    }

    public List<String> getUrlErrors() {

        return mUrlErrors;
    }
}
