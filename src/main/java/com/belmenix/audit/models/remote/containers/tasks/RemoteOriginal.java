/*
 * Carries the Gson-read fields of a task's subject and parcels them. writeValue and readValue tag
 * each boxed value with its type, so null ids and flags come back as null. writeString keeps null
 * strings as null, and the tag list is written behind a presence flag.
 */
package com.belmenix.audit.models.remote.containers.tasks;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmenix.audit.models.remote.RemoteTag;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** What a task (notification) is about: the corrective action or the template to audit. */
public class RemoteOriginal implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<RemoteOriginal> CREATOR = new Parcelable.Creator<RemoteOriginal>() {
        @Override
        public RemoteOriginal createFromParcel(Parcel in) {
            return new RemoteOriginal(in);
        }

        @Override
        public RemoteOriginal[] newArray(int size) {
            return new RemoteOriginal[size];
        }
    };

    /**
     * Gson fills these fields from the keys named in SerializedName; a key absent from the JSON
     * leaves its field null.
     */
    @Expose
    @SerializedName("id")
    private Long mId;

    @Expose
    @SerializedName("template_id")
    private Long mTemplateId;

    @Expose
    @SerializedName("action")
    private String mAction;

    @Expose
    @SerializedName("due_date")
    private String mDueDate;

    @Expose
    @SerializedName("description")
    private String mDescription;

    @Expose
    @SerializedName("completed")
    private Boolean mCompleted;

    @Expose
    @SerializedName("incident_id")
    private Long mIncidentId;

    @Expose
    @SerializedName("note_required")
    private Boolean mNoteRequired;

    @Expose
    @SerializedName("tags")
    private List<RemoteTag> mTags;

    public RemoteOriginal() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so moving one read shifts every later
     * field.
     */
    protected RemoteOriginal(Parcel in) {
        mId = (Long) in.readValue(Long.class.getClassLoader());
        mTemplateId = (Long) in.readValue(Long.class.getClassLoader());
        mAction = in.readString();
        mDueDate = in.readString();
        mDescription = in.readString();
        mCompleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIncidentId = (Long) in.readValue(Long.class.getClassLoader());
        mNoteRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // A flag of 1 means a typed tag list follows, read with RemoteTag.CREATOR; a flag of 0
        // leaves mTags null rather than empty.
        if (in.readInt() == 1) {
            mTags = new ArrayList<>();
            in.readTypedList(mTags, RemoteTag.CREATOR);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(mId);
        out.writeValue(mTemplateId);
        out.writeString(mAction);
        out.writeString(mDueDate);
        out.writeString(mDescription);
        out.writeValue(mCompleted);
        out.writeValue(mIncidentId);
        out.writeValue(mNoteRequired);
        // Writes 0 for a null list, so a null list comes back null and an empty list comes back
        // empty.
        out.writeInt(mTags != null ? 1 : 0);
        if (mTags != null) {
            out.writeTypedList(mTags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public Long getTemplateId() {
        return mTemplateId;
    }

    public void setTemplateId(Long templateId) {
        mTemplateId = templateId;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public String getDueDate() {
        return mDueDate;
    }

    public void setDueDate(String dueDate) {
        mDueDate = dueDate;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Boolean getCompleted() {
        return mCompleted;
    }

    /**
     * Takes a primitive, so this setter cannot reset the field to null.
     */
    public void setCompleted(boolean completed) {
        mCompleted = completed;
    }

    public Long getIncidentId() {
        return mIncidentId;
    }

    public void setIncidentId(Long incidentId) {
        mIncidentId = incidentId;
    }

    public Boolean getmNoteRequired() {
        return mNoteRequired;
    }

    public void setmNoteRequired(boolean noteRequired) {
        mNoteRequired = noteRequired;
    }

    /**
     * Returns the held list itself, or null when no tags were present.
     */
    public List<RemoteTag> getTags() {
        return mTags;
    }
}
