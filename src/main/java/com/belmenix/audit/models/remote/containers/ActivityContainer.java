/*
 * Wraps a JSON body whose "activities" key holds a list of activities and whose "errors" key holds
 * an audit error, so Gson can map either part of a response onto one type.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteActivity;
import com.belmenix.audit.models.remote.errors.RemoteAuditError;

import java.util.List;

public class ActivityContainer {

    @Expose
    @SerializedName("activities")
    private List<RemoteActivity> activities;

    /**
     * Stays null unless the parsed JSON carries an "errors" key or setAuditError is called; the
     * constructor never sets it.
     */
    @Expose
    @SerializedName("errors")
    private RemoteAuditError mAuditError;

    public ActivityContainer(List<RemoteActivity> activities) {
        this.activities = activities;
    }

    public List<RemoteActivity> getActivities() {
        return activities;
    }

    public RemoteAuditError getAuditError() {
        return mAuditError;
    }

    public void setActivities(List<RemoteActivity> activities) {
        this.activities = activities;
    }

    public void setAuditError(RemoteAuditError mAuditError) {
        this.mAuditError = mAuditError;
    }

}
