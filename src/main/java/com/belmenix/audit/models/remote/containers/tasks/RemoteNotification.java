/*
 * Holds one task notification read from JSON and moves it between a database row and an Android
 * Parcel. The Cursor constructor and populateContentValues use the same tasks_ column names, so
 * values written by one are read back by the other. The inherited createdAt, updatedAt, syncStatus
 * and isDeleted fields share that prefix, and the nested RemoteOriginal is flattened into
 * tasks_original* columns. writeToParcel and readFromParcel must keep the same field order and
 * presence flags.
 */
package com.belmenix.audit.models.remote.containers.tasks;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteObject;

import java.util.LinkedHashMap;

public class RemoteNotification extends RemoteObject implements Parcelable {

    public static final String[] IDENTIFIERS = {"tasks_taskId"};


    /**
     * Server id from the JSON id key, stored in tasks_taskId, apart from the local row id that
     * setId takes from tasks__id.
     */
    @SerializedName("id")
    @Expose
    private Long mTaskID;

    @SerializedName("item_type")
    @Expose
    private String itemType;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("completed")
    @Expose
    private Boolean completed;

    @SerializedName("facility_id")
    @Expose
    private Long facilityId;

    @SerializedName("responsible_user_id")
    @Expose
    private Long responsibleUserId;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("original")
    @Expose
    private RemoteOriginal original;


    /**
     * The Range lint warning is silenced because getColumnIndex can return -1. Each column is
     * checked with isNull first, so a SQL NULL leaves the field null instead of becoming 0.
     * Integer flags turn true only for exactly 1, so 0 or any other number gives false.
     */
    @SuppressLint("Range")
    public RemoteNotification(Cursor pCursor) {
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks__id"))) {
            setId(pCursor.getLong(pCursor.getColumnIndex("tasks__id")));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_createdAt"))) {
            setCreatedAt(pCursor.getString(pCursor.getColumnIndex("tasks_createdAt")));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_updatedAt"))) {
            setUpdatedAt(pCursor.getString(pCursor.getColumnIndex("tasks_updatedAt")));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_syncStatus"))) {
            setSyncStatus(SyncStatus.getSyncStatusForCode(pCursor.getInt(pCursor.getColumnIndex("tasks_syncStatus"))));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_isDeleted"))) {
            setIsDeleted(pCursor.getInt(pCursor.getColumnIndex("tasks_isDeleted")) == 1);
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_completed"))) {
            setCompleted(pCursor.getInt(pCursor.getColumnIndex("tasks_completed")) == 1);
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_taskId"))) {
            setmTaskID(pCursor.getLong(pCursor.getColumnIndex("tasks_taskId")));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_type"))) {
            setItemType(pCursor.getString(pCursor.getColumnIndex("tasks_type")));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_date"))) {
            setDate(pCursor.getString(pCursor.getColumnIndex("tasks_date")));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_personResponsibleId"))) {
            setResponsibleUserId(pCursor.getLong(pCursor.getColumnIndex("tasks_personResponsibleId")));
        }

        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_facilityId"))) {
            setFacilityId(pCursor.getLong(pCursor.getColumnIndex("tasks_facilityId")));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_title"))) {
            setTitle(pCursor.getString(pCursor.getColumnIndex("tasks_title")));
        }

        // A RemoteOriginal is attached even when every tasks_original* column is NULL. In that
        // case a loaded notification has a non-null original with all fields null, and
        // populateContentValues then writes those eight columns back as nulls.
        RemoteOriginal remoteOriginal = new RemoteOriginal();
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_originalid"))) {
            remoteOriginal.setId(pCursor.getLong(pCursor.getColumnIndex("tasks_originalid")));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_originaltemplate_id"))) {
            remoteOriginal.setTemplateId(pCursor.getLong(pCursor.getColumnIndex("tasks_originaltemplate_id")));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_originalaction"))) {
            remoteOriginal.setAction(pCursor.getString(pCursor.getColumnIndex("tasks_originalaction")));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_originalduedate"))) {
            remoteOriginal.setDueDate(pCursor.getString(pCursor.getColumnIndex("tasks_originalduedate")));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_originaldescription"))) {
            remoteOriginal.setDescription(pCursor.getString(pCursor.getColumnIndex("tasks_originaldescription")));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_originalcompleted"))) {
            remoteOriginal.setCompleted(pCursor.getInt(pCursor.getColumnIndex("tasks_originalcompleted")) == 1);
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_originalincident_id"))) {
            remoteOriginal.setIncidentId(pCursor.getLong(pCursor.getColumnIndex("tasks_originalincident_id")));
        }
        if (!pCursor.isNull(pCursor.getColumnIndex("tasks_originalnoterequired"))) {
            remoteOriginal.setmNoteRequired(pCursor.getInt(pCursor.getColumnIndex("tasks_originalnoterequired")) == 1);
        }
        setOriginal(remoteOriginal);

    }

    /**
     * Used by CREATOR; only the superclass Parcel constructor runs here.
     */
    public RemoteNotification(Parcel pIn) {
        super(pIn);
    }

    public RemoteNotification() {
    }

    /**
     * Sets the task fields directly, bypassing the setters; the inherited fields keep what the
     * superclass no-argument constructor leaves.
     */
    public RemoteNotification(Long mTaskID, String itemType, String date, Boolean completed, Long facilityId, Long responsibleUserId, String title, RemoteOriginal original) {
        super();
        this.mTaskID = mTaskID;
        this.itemType = itemType;
        this.date = date;
        this.completed = completed;
        this.facilityId = facilityId;
        this.responsibleUserId = responsibleUserId;
        this.title = title;
        this.original = original;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public String getDate() {
        return date;
    }

    public Long getFacilityId() {
        return facilityId;
    }

    /**
     * Builds a one-entry map from the tasks_taskId column name to the task id as text. For
     * example, task id 42 gives {tasks_taskId=42}, while a null id becomes the text null through
     * string concatenation.
     */
    public LinkedHashMap<String, String> getIdentifiers() {
        LinkedHashMap<String, String> identifiers =
                new LinkedHashMap<>();

        identifiers.put(IDENTIFIERS[0], getmTaskID() + "");

        return identifiers;
    }

    public String getItemType() {
        return itemType;
    }

    public RemoteOriginal getOriginal() {
        return original;
    }

    public Long getResponsibleUserId() {
        return responsibleUserId;
    }

    public String getTitle() {
        return title;
    }

    public Long getmTaskID() {
        return mTaskID;
    }

    /**
     * Writes fields under the column names the Cursor constructor reads. The tasks__id row id is
     * not included. Boolean values are stored as 1 or 0, which matches the == 1 check on read.
     */
    @Override
    public void populateContentValues(ContentValues pValues) {

        pValues.put("tasks_createdAt", getCreatedAt());
        pValues.put("tasks_updatedAt", getUpdatedAt());
        // The null check is needed because calling ordinal on an unset status would throw; an
        // unset status is stored as NULL.
        pValues.put("tasks_syncStatus", getSyncStatus() != null ? getSyncStatus().ordinal() : null);
        pValues.put("tasks_isDeleted", getIsDeleted());
        pValues.put("tasks_taskId", getmTaskID());
        pValues.put("tasks_type", getItemType());
        pValues.put("tasks_date", getDate());
        pValues.put("tasks_completed", getCompleted());
        pValues.put("tasks_facilityId", getFacilityId());
        pValues.put("tasks_personResponsibleId", getResponsibleUserId());
        pValues.put("tasks_title", getTitle());

        RemoteOriginal remoteOriginal = getOriginal();
        // A null original leaves its eight columns out of the values entirely. An update built
        // from them then keeps those columns as they were, rather than clearing them.
        if (remoteOriginal != null) {
            pValues.put("tasks_originalid", remoteOriginal.getId());
            pValues.put("tasks_originaltemplate_id", remoteOriginal.getTemplateId());
            pValues.put("tasks_originalaction", remoteOriginal.getAction());
            pValues.put("tasks_originalduedate", remoteOriginal.getDueDate());
            pValues.put("tasks_originalcompleted", remoteOriginal.getCompleted());
            pValues.put("tasks_originaldescription", remoteOriginal.getDescription());
            pValues.put("tasks_originalincident_id", remoteOriginal.getIncidentId());
            pValues.put("tasks_originalnoterequired", remoteOriginal.getmNoteRequired());
        }


    }

    /**
     * Reads the superclass fields first. Each task field then comes as a presence int, followed by
     * its value only when that int is 1, in exactly the order writeToParcel uses. For example, a
     * null date was written as a lone 0, so setDate is skipped and the next int read is the
     * completed flag. Changing the order in one method without the other makes every later read go
     * out of step.
     */
    public void readFromParcel(Parcel pIn) {
        super.readFromParcel(pIn);

        if (pIn.readInt() == 1) {
            this.setmTaskID(pIn.readLong());
        }

        if (pIn.readInt() == 1) {
            this.setItemType(pIn.readString());
        }

        if (pIn.readInt() == 1) {
            this.setDate(pIn.readString());
        }
        // Completed takes two ints: the presence flag, then 1 for true or 0 for false.
        if (pIn.readInt() == 1) {
            this.setCompleted(pIn.readInt() == 1);
        }

        if (pIn.readInt() == 1) {
            this.setFacilityId(pIn.readLong());
        }

        if (pIn.readInt() == 1) {
            this.setResponsibleUserId(pIn.readLong());
        }

        if (pIn.readInt() == 1) {
            this.setTitle(pIn.readString());
        }

        if (pIn.readInt() == 1) {
            this.setOriginal(pIn.readParcelable(RemoteOriginal.class.getClassLoader()));
        }

    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFacilityId(Long facilityId) {
        this.facilityId = facilityId;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setOriginal(RemoteOriginal original) {
        this.original = original;
    }

    public void setResponsibleUserId(Long responsibleUserId) {
        this.responsibleUserId = responsibleUserId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setmTaskID(Long mTaskID) {
        this.mTaskID = mTaskID;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel goes through the
     * Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static Parcelable.Creator<RemoteNotification> CREATOR =
            new Parcelable.Creator<RemoteNotification>() {
                public RemoteNotification createFromParcel(Parcel pIn) {
                    return new RemoteNotification(pIn);
                }

                public RemoteNotification[] newArray(int pSize) {
                    return new RemoteNotification[pSize];
                }
            };

    /**
     * Writes the superclass fields, then for each task field an int saying whether it is non-null,
     * followed by the value only when it is. For example, task id 42 writes 1 and then the long
     * 42, while a null title writes just 0.
     */
    public void writeToParcel(Parcel pOut, int pFlags) {

        super.writeToParcel(pOut, pFlags);

        pOut.writeInt(getmTaskID() != null ? 1 : 0);
        if (this.getmTaskID() != null) {
            pOut.writeLong(this.getmTaskID());
        }

        pOut.writeInt(getItemType() != null ? 1 : 0);
        if (this.getItemType() != null) {
            pOut.writeString(this.getItemType());
        }

        pOut.writeInt(getDate() != null ? 1 : 0);
        if (this.getDate() != null) {
            pOut.writeString(this.getDate());
        }

        pOut.writeInt(getCompleted() != null ? 1 : 0);
        if (this.getCompleted() != null) {
            pOut.writeInt(this.getCompleted() ? 1 : 0);
        }

        pOut.writeInt(getFacilityId() != null ? 1 : 0);
        if (this.getFacilityId() != null) {
            pOut.writeLong(this.getFacilityId());
        }

        pOut.writeInt(getResponsibleUserId() != null ? 1 : 0);
        if (this.getResponsibleUserId() != null) {
            pOut.writeLong(this.getResponsibleUserId());
        }

        pOut.writeInt(getTitle() != null ? 1 : 0);
        if (this.getTitle() != null) {
            pOut.writeString(this.getTitle());
        }

        pOut.writeInt(getOriginal() != null ? 1 : 0);
        if (this.getOriginal() != null) {
            // writeParcelable records the class name before the original's own data, which is what
            // lets readParcelable rebuild it with the given class loader.
            pOut.writeParcelable(this.getOriginal(), pFlags);
        }

    }
}
