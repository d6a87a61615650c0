/*
 * Holds one activity record in three forms: JSON fields mapped by Gson annotations, a local
 * database row whose columns all start with "activity_", and a Parcel for passing between Android
 * components. A record is filled from a Cursor row, from a Parcel through CREATOR, or by setters,
 * and leaves through populateContentValues or writeToParcel. The created, updated and deleted
 * values live in the superclass and are reached only through its getters and setters. The Parcel
 * reader and writer share one field order and one null-flag scheme, so a change to either must be
 * made to both.
 */
package com.belmenix.audit.models.remote;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;

public class RemoteActivity extends RemoteObjectWithAuth implements Parcelable, Cloneable {
    @Expose
    @SerializedName("id")
    private Long activityId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("title_or_legislation_info_title")
    private String title_or_legislation_info_title;
    @Expose
    @SerializedName("sub_activity")
    private String sub_activity;
    @Expose
    @SerializedName("notes")
    private String notes;
    @Expose
    @SerializedName("legislation_info_id")
    private Long legislation_info_id;
    @Expose
    @SerializedName("legislation_id")
    private Long legislation_id;
    /**
     * Primitive, so it is 0 until set, unlike the Long ids, which stay null when absent.
     */
    @Expose
    @SerializedName("legislation_lock_status")
    private int legislation_lock_status;
    @Expose
    @SerializedName("register_id")
    private Long register_id;
    @SerializedName("facilities")
    private List<RemoteFacility> faciliites;
    /**
     * Has no Gson annotations and is filled only through setLegislationInfo.
     */
    private RemoteActivityLegislation legislationInfo;

    /**
     * The one key getIdentifiers uses; it equals the id column name used by the Cursor constructor
     * and populateContentValues.
     */
    public static final String[] IDENTIFIERS = {
            "activity_activityID"
    };

    /**
     * Needed by the Parcelable protocol to rebuild instances; single objects go through the Parcel
     * constructor.
     */
    public static Parcelable.Creator<RemoteActivity> CREATOR = new Parcelable.Creator<RemoteActivity>() {
        @Override
        public RemoteActivity createFromParcel(Parcel source) {
            return new RemoteActivity(source);
        }

        @Override
        public RemoteActivity[] newArray(int size) {
            return new RemoteActivity[size];
        }
    };

    public RemoteActivity() {

    }

    /**
     * The lint suppression covers getColumnIndex, which can return -1 when a column is missing
     * from the query.
     */
    @SuppressLint("Range")
    public RemoteActivity(Cursor cursor) {
        // Each column is copied only when it is not SQL NULL, so fields whose column is NULL keep
        // their Java default, null for the object fields.
        if (!cursor.isNull(cursor.getColumnIndex("activity_activityID"))) {
            setActivityId(cursor.getLong(cursor.getColumnIndex("activity_activityID")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("activity_name"))) {
            setName(cursor.getString(cursor.getColumnIndex("activity_name")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("activity_titleOrLegislationInfoTitle"))) {
            setTitle_or_legislation_info_title(cursor.getString(cursor.getColumnIndex("activity_titleOrLegislationInfoTitle")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("activity_subActivity"))) {
            setSub_activity(cursor.getString(cursor.getColumnIndex("activity_subActivity")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("activity_notes"))) {
            setNotes(cursor.getString(cursor.getColumnIndex("activity_notes")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("activity_legislationInfoID"))) {
            setLegislation_info_id(cursor.getLong(cursor.getColumnIndex("activity_legislationInfoID")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("activity_legislationID"))) {
            setLegislation_id(cursor.getLong(cursor.getColumnIndex("activity_legislationID")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("activity_registerId"))) {
            setRegister_id(cursor.getLong(cursor.getColumnIndex("activity_registerId")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("activity_createdAt"))) {
            setCreatedAt(cursor.getString(cursor.getColumnIndex("activity_createdAt")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("activity_updatedAt"))) {
            setUpdatedAt(cursor.getString(cursor.getColumnIndex("activity_updatedAt")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("activity_isDeleted"))) {
            // The deleted flag is stored as an integer; only 1 counts as true, so 0 or 2 both give
            // false.
            setIsDeleted(cursor.getInt(cursor.getColumnIndex("activity_isDeleted")) == 1);
        }
    }

    /**
     * Hands the Parcel to the superclass constructor; this constructor reads no activity fields
     * itself.
     */
    public RemoteActivity(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /*
     * getters and setters
     */

    public Long getActivityId() {
        return activityId;
    }

    @Override
    public LinkedHashMap<String, String> getIdentifiers() {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        // The empty string prefix turns the Long into text, so an id of 42 gives "42" and a null
        // id gives the text "null" rather than failing.
        parameters.put(IDENTIFIERS[0], "" + getActivityId());
        return parameters;
    }

    public RemoteActivityLegislation getLegislationInfo() {
        return legislationInfo;
    }

    public Long getLegislation_id() {
        return legislation_id;
    }

    public Long getLegislation_info_id() {
        return legislation_info_id;
    }

    public int getLegislation_lock_status() {
        return legislation_lock_status;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public Long getRegister_id() {
        return register_id;
    }

    public String getSub_activity() {
        return sub_activity;
    }

    public String getTitle_or_legislation_info_title() {
        return title_or_legislation_info_title;
    }

    @Override
    public void populateContentValues(ContentValues values) {
        // Column names mirror the Cursor constructor, so a row written here reads back into the
        // same fields; null getters store SQL NULL in those columns.
        values.put("activity_activityID", getActivityId());
        values.put("activity_name", getName());
        values.put("activity_titleOrLegislationInfoTitle", getTitle_or_legislation_info_title());
        values.put("activity_subActivity", getSub_activity());
        values.put("activity_notes", getNotes());
        values.put("activity_legislationInfoID", getLegislation_info_id());
        values.put("activity_legislationID", getLegislation_id());
        values.put("activity_registerId", getRegister_id());
        values.put("activity_createdAt", getCreatedAt());
        values.put("activity_updatedAt", getUpdatedAt());
        values.put("activity_isDeleted", getIsDeleted());
    }

    @Override
    public void readFromParcel(Parcel source) {
        // The superclass part comes first because writeToParcel writes it first; the reads below
        // must follow the write order exactly.
        super.readFromParcel(source);
        // Each field is preceded by an int flag, and the value is read only when the flag is 1;
        // after a 0 the next readInt is already the flag of the following field.
        if (source.readInt() == 1) {
            setActivityId(source.readLong());
        }
        if (source.readInt() == 1) {
            setName(source.readString());
        }
        if (source.readInt() == 1) {
            setTitle_or_legislation_info_title(source.readString());
        }
        if (source.readInt() == 1) {
            setSub_activity(source.readString());
        }
        if (source.readInt() == 1) {
            setNotes(source.readString());
        }
        if (source.readInt() == 1) {
            setLegislation_info_id(source.readLong());
        }
        if (source.readInt() == 1) {
            setLegislation_id(source.readLong());
        }
        if (source.readInt() == 1) {
            setRegister_id(source.readLong());
        }
        if (source.readInt() == 1) {
            // The timestamps are read here through the superclass setters, matching their place at
            // the end of writeToParcel.
            setCreatedAt(source.readString());
        }
        if (source.readInt() == 1) {
            setUpdatedAt(source.readString());
        }
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public void setLegislationInfo(RemoteActivityLegislation legislationInfo) {
        this.legislationInfo = legislationInfo;
    }

    public void setLegislation_id(Long legislation_id) {
        this.legislation_id = legislation_id;
    }

    public void setLegislation_info_id(Long legislation_info_id) {
        this.legislation_info_id = legislation_info_id;
    }

    public void setLegislation_lock_status(int legislation_lock_status) {
        this.legislation_lock_status = legislation_lock_status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRegister_id(Long register_id) {
        this.register_id = register_id;
    }

    public void setSub_activity(String sub_activity) {
        this.sub_activity = sub_activity;
    }

    public void setTitle_or_legislation_info_title(String title_or_legislation_info_title) {
        this.title_or_legislation_info_title = title_or_legislation_info_title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data is written before the activity fields, the same order readFromParcel
        // reads them back.
        super.writeToParcel(dest, flags);
        // A 0 or 1 flag is written before each field and the value only when it is non-null. For
        // example, a null name writes just 0, and a name of "Audit" writes 1 and then the string,
        // which keeps the reader aligned either way.
        dest.writeInt(getActivityId() == null ? 0 : 1);
        if (getActivityId() != null) {
            dest.writeLong(getActivityId());
        }
        dest.writeInt(getName() == null ? 0 : 1);
        if (getName() != null) {
            dest.writeString(getName());
        }
        dest.writeInt(getTitle_or_legislation_info_title() == null ? 0 : 1);
        if (getTitle_or_legislation_info_title() != null) {
            dest.writeString(getTitle_or_legislation_info_title());
        }
        dest.writeInt(getSub_activity() == null ? 0 : 1);
        if (getSub_activity() != null) {
            dest.writeString(getSub_activity());
        }
        dest.writeInt(getNotes() == null ? 0 : 1);
        if (getNotes() != null) {
            dest.writeString(getNotes());
        }
        dest.writeInt(getLegislation_info_id() == null ? 0 : 1);
        if (getLegislation_info_id() != null) {
            dest.writeLong(getLegislation_info_id());
        }
        dest.writeInt(getLegislation_id() == null ? 0 : 1);
        if (getLegislation_id() != null) {
            dest.writeLong(getLegislation_id());
        }
        dest.writeInt(getRegister_id() == null ? 0 : 1);
        if (getRegister_id() != null) {
            dest.writeLong(getRegister_id());
        }
        // The createdAt and updatedAt values come from the superclass getters and go last, so
        // readFromParcel must also read them last.
        dest.writeInt(getCreatedAt() == null ? 0 : 1);
        if (getCreatedAt() != null) {
            dest.writeString(getCreatedAt());
        }
        dest.writeInt(getUpdatedAt() == null ? 0 : 1);
        if (getUpdatedAt() != null) {
            dest.writeString(getUpdatedAt());
        }
    }
}
