/*
 * Maps a tag between JSON, a SQLite row with tag_-prefixed columns, and an Android Parcel. Two
 * identifiers coexist: the inherited id, read from the tag__id column, and the tag id taken from
 * the JSON "id" key and stored in tag_tagId. populateContentValues writes tag_tagId but never
 * tag__id. getIdentifiers keys the row on tag_tagId, so the tag id rather than the inherited id
 * identifies the record.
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

public class RemoteTag extends RemoteObject implements Parcelable {

    public static final String[] IDENTIFIERS = { "tag_tagId" };

    /* CREATOR required by Parcelable interface */
    public static Parcelable.Creator<RemoteTag> CREATOR = new Parcelable.Creator<RemoteTag>() {
        @Override
        public RemoteTag createFromParcel(Parcel in) {
            return new RemoteTag(in);
        }

        @Override
        public RemoteTag[] newArray(int size) {
            return new RemoteTag[size];
        }
    };

    @Expose
    @SerializedName("name")
    private String mName;

    /**
     * Separate from the inherited id, which comes from the tag__id column.
     */
    @Expose
    @SerializedName("id")
    private Long mTagId;

    @SuppressLint("Range")
    public RemoteTag(Cursor cursor) {

        // Each column is copied only when it is not SQL NULL, leaving the field null otherwise;
        // for tag_isDeleted only the value 1 counts as true.
        if (!cursor.isNull(cursor.getColumnIndex("tag__id"))) {
            setId(cursor.getLong(cursor.getColumnIndex("tag__id")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("tag_createdAt"))) {
            setCreatedAt(cursor.getString(cursor.getColumnIndex("tag_createdAt")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("tag_updatedAt"))) {
            setUpdatedAt(cursor.getString(cursor.getColumnIndex("tag_updatedAt")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("tag_syncStatus"))) {
            setSyncStatus(SyncStatus.getSyncStatusForCode(
                    cursor.getInt(cursor.getColumnIndex("tag_syncStatus"))));
        }
        if (!cursor.isNull(cursor.getColumnIndex("tag_isDeleted"))) {
            setIsDeleted((cursor.getInt(cursor.getColumnIndex("tag_isDeleted")) == 1 ? true : false));
        }
        if (!cursor.isNull(cursor.getColumnIndex("tag_tagId"))) {
            setTagId(cursor.getLong(cursor.getColumnIndex("tag_tagId")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("tag_name"))) {
            setName(cursor.getString(cursor.getColumnIndex("tag_name")));
        }
    }

    public RemoteTag(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public LinkedHashMap<String, String> getIdentifiers() {
        LinkedHashMap<String, String> identifiers = new LinkedHashMap<String, String>();
        // Example: tag id 7 gives {tag_tagId="7"}; a null tag id yields the text "null".
        identifiers.put(IDENTIFIERS[0], "" + getTagId());
        return identifiers;
    }

    public String getName() {
        return mName;
    }

    public Long getTagId() {
        return mTagId;
    }

    @Override
    public void populateContentValues(ContentValues values) {
        values.put("tag_createdAt", getCreatedAt());
        values.put("tag_updatedAt", getUpdatedAt());
        // Status is saved as the enum ordinal, or NULL when unset, and read back through
        // SyncStatus.getSyncStatusForCode.
        values.put("tag_syncStatus", (getSyncStatus() != null ? getSyncStatus().ordinal() : null));
        values.put("tag_isDeleted", getIsDeleted());
        values.put("tag_tagId", getTagId());
        values.put("tag_name", getName());
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Must mirror writeToParcel: base fields, then a 1/0 flag before the tag id and before the
        // name.
        if (in.readInt() == 1) {
            setTagId(in.readLong());
        }
        if (in.readInt() == 1) {
            setName(in.readString());
        }
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setTagId(Long tagId) {
        this.mTagId = tagId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Each optional value is preceded by 1 when present, or a lone 0 when null; e.g. a tag
        // with id 7 and no name writes 1, 7, 0.
        out.writeInt(getTagId() != null ? 1 : 0);
        if (getTagId() != null) {
            out.writeLong(getTagId());
        }
        out.writeInt(getName() != null ? 1 : 0);
        if (getName() != null) {
            out.writeString(getName());
        }
    }
}
