/*
 * Holds one company custom field attached to a template, with an id, a name, a field type and
 * created and updated strings, and fills it from a database row, a Parcel or JSON. Rows come
 * through the Cursor constructor. Parcels go through the Parcel constructor and writeToParcel,
 * which must keep one field order. Gson fills it from the SerializedName keys, and RemoteTemplate
 * parcels lists of these through writeList and readArrayList.
 */
package com.belmenix.audit.models.remote;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteTemplateCompanyCustomField implements Parcelable {
    @Expose
    @SerializedName("created_at")
    private String mCreatedAt;
    @Expose
    @SerializedName("field_type")
    private String mFieldType;
    @Expose
    @SerializedName("id")
    private Long   mId;
    @Expose
    @SerializedName("name")
    private String mName;
    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    public static final Parcelable.Creator<RemoteTemplateCompanyCustomField> CREATOR = new Parcelable.Creator<RemoteTemplateCompanyCustomField>() {
        @Override
        public RemoteTemplateCompanyCustomField createFromParcel(Parcel parcel) {
            return new RemoteTemplateCompanyCustomField(parcel);
        }

        @Override
        public RemoteTemplateCompanyCustomField[] newArray(int size) {
            return new RemoteTemplateCompanyCustomField[size];
        }
    };

    /**
     * Reads the current row of a cursor whose columns use the templateCompanyCustomFieldTable_
     * prefix; the id comes from the customFieldID column, and any SQL NULL column leaves its field
     * null.
     */
    @SuppressLint("Range")
    public RemoteTemplateCompanyCustomField(Cursor cursor) {

        // Id
        if (!cursor.isNull(cursor.getColumnIndex("templateCompanyCustomFieldTable_customFieldID"))) {
            setId(cursor.getLong(cursor.getColumnIndex("templateCompanyCustomFieldTable_customFieldID")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("templateCompanyCustomFieldTable_name"))) {
            setName(cursor.getString(cursor.getColumnIndex("templateCompanyCustomFieldTable_name")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("templateCompanyCustomFieldTable_fieldType"))) {
            setFieldType(cursor.getString(cursor.getColumnIndex("templateCompanyCustomFieldTable_fieldType")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("templateCompanyCustomFieldTable_createdAt"))) {
            setCreatedAt(cursor.getString(cursor.getColumnIndex("templateCompanyCustomFieldTable_createdAt")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("templateCompanyCustomFieldTable_updatedAt"))) {
            setUpdatedAt(cursor.getString(cursor.getColumnIndex("templateCompanyCustomFieldTable_updatedAt")));
        }
    }

    /**
     * Reads the layout writeToParcel produces: a byte flag, a long only when the flag is not 0,
     * then the name, field type, created and updated strings in that order. The strings need no
     * flags because Parcel writes and reads null strings itself.
     */
    public RemoteTemplateCompanyCustomField(Parcel parcel) {
        mId = parcel.readByte() == 0 ? null : parcel.readLong();
        mName = parcel.readString();
        mFieldType = parcel.readString();
        mCreatedAt = parcel.readString();
        mUpdatedAt = parcel.readString();
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getFieldType() {
        return mFieldType;
    }

    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setFieldType(String fieldType) {
        mFieldType = fieldType;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    /**
     * Only the id needs an explicit presence byte, because a primitive long cannot hold null. For
     * example, a null id writes 0 and the reader restores null, while an id of 7 writes 1 then 7.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (mId == null) {
            parcel.writeByte((byte) 0);
        }
        else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(mId);
        }

        parcel.writeString(mName);
        parcel.writeString(mFieldType);
        parcel.writeString(mCreatedAt);
        parcel.writeString(mUpdatedAt);
    }
}
