/*
 * Maps a user group between a JSON object (through Gson), a database row with "groups_"-prefixed
 * columns, ContentValues and a Parcel. Unlike the facility model, it has no auth field. The Cursor
 * constructor and populateContentValues share the same column names. writeToParcel and
 * readFromParcel must keep the same field order, each field preceded by a presence flag. create
 * and serialize convert between a JSON string and an instance.
 */
package com.belmenix.audit.models.remote;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

public class RemoteGroup extends RemoteObject implements Parcelable {

    /**
     * Column name used by getIdentifiers at index 0 to key a group row.
     */
    public static final String[] IDENTIFIERS = new String[]{
            "groups_groupId"
    };

    /**
     * The creator.
     */
    public static Creator<RemoteGroup> CREATOR = new Creator<RemoteGroup>() {
        public RemoteGroup createFromParcel(Parcel source) {
            return new RemoteGroup(source);
        }

        public RemoteGroup[] newArray(int size) {
            return new RemoteGroup[size];
        }
    };

    /**
     * The m group id.
     */
    @SerializedName("id")
    @Expose
    private Long mGroupId;

    /**
     * The m name.
     */
    @SerializedName("name")
    @Expose
    private String mName;

    /**
     * The m virtual group.
     */
    @SerializedName("virtual_group")
    @Expose
    private Boolean mVirtualGroup;

    /**
     * Sets only the three group fields, with the name passed first; the base fields keep whatever
     * the superclass no-argument constructor leaves.
     */
    public RemoteGroup(String name, Long groupId, Boolean virtualGroup) {
        mGroupId = groupId;
        mName = name;
        mVirtualGroup = virtualGroup;
    }

    /**
     * Reads the cursor's current row; a NULL column leaves the matching field null. No auth column
     * is read, because this type has no auth field.
     */
    public RemoteGroup(Cursor cursor) {
        //RemoteObject
        if (!cursor.isNull(cursor.getColumnIndex("groups__id"))) {
            setId(cursor.getLong(cursor.getColumnIndex("groups__id")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("groups_createdAt"))) {
            setCreatedAt(cursor.getString(cursor.getColumnIndex("groups_createdAt")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("groups_updatedAt"))) {
            setUpdatedAt(cursor.getString(cursor.getColumnIndex("groups_updatedAt")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("groups_syncStatus"))) {
            setSyncStatus(SyncStatus.getSyncStatusForCode(
                    cursor.getInt(cursor.getColumnIndex("groups_syncStatus"))));
        }

        if (!cursor.isNull(cursor.getColumnIndex("groups_isDeleted"))) {
            setIsDeleted(cursor.getInt(cursor.getColumnIndex("groups_isDeleted")) == 1);
        }

        //RemoteGroup
        if (!cursor.isNull(cursor.getColumnIndex("groups_groupId"))) {
            setmGroupId(cursor.getLong(cursor.getColumnIndex("groups_groupId")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("groups_name"))) {
            setmName(cursor.getString(cursor.getColumnIndex("groups_name")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("groups_virtual_group"))) {
            // Only a stored 1 gives true; any other number gives false.
            setmVirtualGroup(
                    cursor.getInt(cursor.getColumnIndex("groups_virtual_group")) == 1);
        }
    }

    /**
     * Instantiates a new remote group.
     *
     * @param source the source
     */
    public RemoteGroup(Parcel source) {
        // Delegates wholly to the superclass constructor; group fields are filled only if that
        // path reaches the readFromParcel override below.
        super(source);
    }

    /**
     * Instantiates a new remote group.
     *
     * @param id                the id
     * @param createdAt         the created at
     * @param updatedAt         the updated at
     * @param syncStatus        the sync status
     * @param isDeleted         the is deleted
     * @param mGroupId          the m group id
     * @param mName             the m name
     * @param mVirtualGroup     the m virtual group
     */
    public RemoteGroup(Long id, String createdAt, String updatedAt, SyncStatus
            syncStatus, Boolean isDeleted, Long mGroupId, String mName, Boolean mVirtualGroup) {
        super(id, createdAt, updatedAt, syncStatus, isDeleted);
        this.mGroupId = mGroupId;
        this.mName = mName;
        this.mVirtualGroup = mVirtualGroup;
    }

    /**
     * Parses JSON into a new group, binding the keys "id", "name" and "virtual_group" through the
     * SerializedName annotations.
     */
    public static RemoteGroup create(String jsonString) {

        Gson gson = new Gson();
        return  gson.fromJson(jsonString, RemoteGroup.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public LinkedHashMap<String, String> getIdentifiers() {
        LinkedHashMap<String, String> identifiers = new LinkedHashMap<>();

        // A group id of 5 gives {"groups_groupId": "5"}; a null id gives the text "null".
        identifiers.put(IDENTIFIERS[0], "" + getmGroupId());

        return identifiers;
    }

    /**
     * Gets the m group id.
     *
     * @return the m group id
     */
    public Long getmGroupId() {
        return mGroupId;
    }

    /**
     * Gets the m name.
     *
     * @return the m name
     */
    public String getmName() {
        return mName;
    }

    public Boolean ismVirtualGroup() {
        return mVirtualGroup;
    }

    /**
     * Mirrors the Cursor constructor's columns except "groups__id". A null sync status is stored
     * as NULL, and any other status as its ordinal.
     */
    @Override
    public void populateContentValues(ContentValues values) {
        values.put("groups_createdAt", getCreatedAt());

        values.put("groups_updatedAt", getUpdatedAt());

        values.put("groups_syncStatus",
                getSyncStatus() != null
                        ? getSyncStatus().ordinal()
                        : null);

        values.put("groups_isDeleted", getIsDeleted());

        values.put("groups_groupId", getmGroupId());

        values.put("groups_name", getmName());

        // Stored by SQLite as 1 or 0, matching the "== 1" check when the row is read back.
        values.put("groups_virtual_group", ismVirtualGroup());
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);

        // Must read in the same order writeToParcel writes: base fields, then group id, name and
        // virtual-group flag, each behind a presence int.
        if (source.readInt() == 1) {
            setmGroupId(source.readLong());
        }

        if (source.readInt() == 1) {
            setmName(source.readString());
        }

        if (source.readInt() == 1) {
            // The virtual-group value takes two ints: the presence flag already read, then 1 or 0
            // for the Boolean itself.
            setmVirtualGroup(source.readInt() == 1);
        }
    }

    /**
     * Uses a default Gson instance, producing JSON keyed by the SerializedName values, which
     * create can read back.
     */
    public String serialize() {
        Gson gson =  new Gson();
        String jsonString = gson.toJson(this);
        return jsonString;
    }

    /**
     * Sets the m group id.
     *
     * @param groupId the new m group id
     */
    public void setmGroupId(Long groupId) {
        mGroupId = groupId;
    }

    /**
     * Sets the m name.
     *
     * @param name the new m name
     */
    public void setmName(String name) {
        mName = name;
    }

    public void setmVirtualGroup(Boolean virtualGroup) {
        mVirtualGroup = virtualGroup;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(getmGroupId() != null ? 1 : 0);

        if (getmGroupId() != null) {
            dest.writeLong(getmGroupId());
        }

        dest.writeInt(getmName() != null ? 1 : 0);

        if (getmName() != null) {
            dest.writeString(getmName());
        }

        // true is written as 1 then 1, false as 1 then 0, and null as a single 0, so
        // readFromParcel can tell all three apart.
        dest.writeInt(ismVirtualGroup() != null ? 1 : 0);

        if (ismVirtualGroup() != null) {
            dest.writeInt(ismVirtualGroup() ? 1 : 0);
        }
    }
}
