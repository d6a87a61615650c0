/*
 * Holds one register record and moves it between three forms: JSON through Gson (id, name,
 * updatedAt and facilities carry Expose), a database row, and an Android Parcel. The Cursor
 * constructor reads, and populateContentValues writes, the same "register_"-prefixed columns.
 * writeToParcel and readFromParcel handle the superclass state first, then the same five fields in
 * the same order, each behind a 1/0 presence flag. createdAt, sync status and the deletion flag
 * come from inherited accessors. This class puts only facilitiesName, never the facilities or
 * activities lists, into rows or parcels.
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

public class RemoteRegister extends RemoteObjectWithAuth implements Parcelable {

    /**
     * Key used by getIdentifiers; it matches the id column name used in the cursor and
     * ContentValues.
     */
    public static final String[] IDENTIFIERS = { "register_registerId" };

    /* CREATOR required by Parcelable interface */
    public static Parcelable.Creator<RemoteRegister> CREATOR = new Parcelable.Creator<RemoteRegister>() {
        @Override
        public RemoteRegister createFromParcel(Parcel in) {
            return new RemoteRegister(in);
        }

        @Override
        public RemoteRegister[] newArray(int size) {
            return new RemoteRegister[size];
        }
    };

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;

    @Expose
    @SerializedName("facilities")
    private List<RemoteFacility> facilities;

    /**
     * It has no Expose annotation, so a Gson set to require that annotation leaves it out of JSON,
     * but the database row and the parcel both carry it.
     */
    private String facilitiesName;

    private List<RemoteActivity> activities;

    public RemoteRegister() {
        
    }

    @SuppressLint("Range")
    public RemoteRegister(Cursor cursor) {

        // Each column is copied only when it is not NULL, so a missing value leaves the field
        // null. The query is expected to supply every one of these register_-prefixed column
        // names.
        if (!cursor.isNull(cursor.getColumnIndex("register_registerId"))) {
            setId(cursor.getLong(cursor.getColumnIndex("register_registerId")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("register_name"))) {
            setName(cursor.getString(cursor.getColumnIndex("register_name")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("register_createdAt"))) {
            setCreatedAt(cursor.getString(cursor.getColumnIndex("register_createdAt")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("register_updatedAt"))) {
            setUpdatedAt(cursor.getString(cursor.getColumnIndex("register_updatedAt")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("register_syncStatus"))) {
            // populateContentValues stores the ordinal, so that ordinal is what this lookup
            // receives.
            setSyncStatus(SyncStatus.getSyncStatusForCode(
                    cursor.getInt(cursor.getColumnIndex("register_syncStatus"))));
        }
        if (!cursor.isNull(cursor.getColumnIndex("register_isDeleted"))) {
            // Only a stored 1 means deleted; 0 or any other integer reads as false.
            setIsDeleted(cursor.getInt(cursor.getColumnIndex("register_isDeleted")) == 1);
        }
        if (!cursor.isNull(cursor.getColumnIndex("register_facilitiesName"))) {
            setFacilitiesName(cursor.getString(cursor.getColumnIndex("register_facilitiesName")));
        }
    }

    public RemoteRegister(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<RemoteActivity> getActivities() {
        return activities;
    }

    public List<RemoteFacility> getFacilities() {
        return facilities;
    }

    public String getFacilitiesName() {
        return facilitiesName;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public LinkedHashMap<String, String> getIdentifiers() {
        LinkedHashMap<String, String> identifiers = new LinkedHashMap<String, String>();
        // String concatenation turns the Long into text, for example id 42 gives "42", while a
        // null id gives the text "null".
        identifiers.put(IDENTIFIERS[0], "" + getId());
        return identifiers;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public void populateContentValues(ContentValues values) {
        // A null sync status is stored as SQL NULL, which the Cursor constructor then skips.
        values.put("register_syncStatus", getSyncStatus() != null ? getSyncStatus().ordinal()
                : null);
        values.put("register_isDeleted", getIsDeleted());
        values.put("register_registerId", getId());
        values.put("register_name", getName());
        values.put("register_createdAt", getCreatedAt());
        values.put("register_updatedAt", getUpdatedAt());
        values.put("register_facilitiesName", getFacilitiesName());
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Each field is preceded by a flag int, and fields must be read in the order writeToParcel
        // writes them: id, name, createdAt, updatedAt, facilitiesName. Any change to one method
        // needs the same change in the other, or later values are read from the wrong position.
        if (in.readInt() == 1) {
            setId(in.readLong());
        }
        if (in.readInt() == 1) {
            setName(in.readString());
        }
        if (in.readInt() == 1) {
            setCreatedAt(in.readString());
        }
        if (in.readInt() == 1) {
            setUpdatedAt(in.readString());
        }
        if (in.readInt() == 1) {
            setFacilitiesName(in.readString());
        }
    }

    public void setActivities(List<RemoteActivity> activities) {
        this.activities = activities;
    }

    public void setFacilities(List<RemoteFacility> facilities) {
        this.facilities = facilities;
    }

    public void setFacilitiesName(String facilitiesName) {
        this.facilitiesName = facilitiesName;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Superclass state is written first, matching readFromParcel, which calls
        // super.readFromParcel before reading its own fields.
        super.writeToParcel(out, flags);
        // A present value writes 1 and then the value, while null writes only 0. For example, a
        // null name writes a single 0 and no string, so the reader skips setName.
        out.writeInt(getId() != null ? 1 : 0);
        if (getId() != null) {
            out.writeLong(getId());
        }
        out.writeInt(getName() != null ? 1 : 0);
        if (getName() != null) {
            out.writeString(getName());
        }
        out.writeInt(getCreatedAt() != null ? 1 : 0);
        if (getCreatedAt() != null) {
            out.writeString(getCreatedAt());
        }
        out.writeInt(getUpdatedAt() != null ? 1 : 0);
        if (getUpdatedAt() != null) {
            out.writeString(getUpdatedAt());
        }
        out.writeInt(getFacilitiesName() != null ? 1 : 0);
        if (getFacilitiesName() != null) {
            out.writeString(getFacilitiesName());
        }
    }
}
