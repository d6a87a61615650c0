/*
 * Maps a JSON object with three keys, "activity", "errors" and "legislation_info", onto one
 * activity, one audit error and that activity's legislation details. The constructor sets only the
 * activity, so an object built in code carries no error or legislation until the setters are used.
 * When Gson reads a response, each absent key leaves its field null.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteActivity;
import com.belmenix.audit.models.remote.RemoteActivityLegislation;
import com.belmenix.audit.models.remote.errors.RemoteAuditError;

public class ActivityLegislationContainer {

    @Expose
    @SerializedName("activity")
    private RemoteActivity remoteActivity;

    @Expose
    @SerializedName("errors")
    private RemoteAuditError mAuditError;

    @Expose
    @SerializedName("legislation_info")
    private RemoteActivityLegislation legislationInfo;

    public ActivityLegislationContainer(RemoteActivity remoteActivity) {
        this.remoteActivity = remoteActivity;
    }

    public RemoteAuditError getAuditError() {
        return mAuditError;
    }

    public RemoteActivityLegislation getLegislationInfo() {
        return legislationInfo;
    }

    public RemoteActivity getRemoteActivity() {
        return remoteActivity;
    }

    public void setAuditError(RemoteAuditError mAuditError) {
        this.mAuditError = mAuditError;
    }

    public void setLegislationInfo(RemoteActivityLegislation legislationInfo) {
        this.legislationInfo = legislationInfo;
    }

    public void setRemoteActivity(RemoteActivity remoteActivity) {
        this.remoteActivity = remoteActivity;
    }

}
