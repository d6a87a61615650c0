/*
 * Carries the body of a save-internal-action reply as Gson maps it: snake_case JSON keys such as
 * internal_action_id land in m-prefixed fields, reached through getters and setters that keep the
 * m in their names.
 */
package com.belmenix.audit.models.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteSaveInternalActionResponse {

    /**
     * Boxed Integer types let a missing or null key stay null rather than defaulting to 0.
     */
    @SerializedName("id")
    @Expose
    private Integer mId;

    @SerializedName("internal_action_id")
    @Expose
    private Integer mInternalActionId;

    @SerializedName("note")
    @Expose
    private String mNote;

    @SerializedName("created_at")
    @Expose
    private String mCreatedAt;

    @SerializedName("updated_at")
    @Expose
    private String mUpdatedAt;

    public String getmCreatedAt() {
        return mCreatedAt;
    }

    public Integer getmId() {
        return mId;
    }

    public Integer getmInternalActionId() {
        return mInternalActionId;
    }

    public String getmNote() {
        return mNote;
    }

    public String getmUpdatedAt() {
        return mUpdatedAt;
    }

    public void setmCreatedAt(String mCreatedAt) {
        this.mCreatedAt = mCreatedAt;
    }

    public void setmId(Integer mId) {
        this.mId = mId;
    }

    public void setmInternalActionId(Integer mInternalActionId) {
        this.mInternalActionId = mInternalActionId;
    }

    public void setmNote(String mNote) {
        this.mNote = mNote;
    }

    public void setmUpdatedAt(String mUpdatedAt) {
        this.mUpdatedAt = mUpdatedAt;
    }

}
