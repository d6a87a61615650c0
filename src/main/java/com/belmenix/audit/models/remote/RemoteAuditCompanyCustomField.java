/*
 * Holds one company custom field value of an audit and moves it between three forms: JSON through
 * Gson using the annotated keys, a local database row through the Cursor constructor and
 * populateContentValues, and an Android Parcel through the Parcel constructor and writeToParcel.
 * Every database column uses the auditCompanyCustomField_ prefix. The customFieldID column maps to
 * the id, while templateCustomFieldID maps to the checklist company field id. Reading and writing
 * a Parcel must keep the same field order, and each Long field carries a presence byte so that
 * null survives the round trip.
 */
package com.belmenix.audit.models.remote;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteAuditCompanyCustomField implements Parcelable {

    @SerializedName("id")
    @Expose
    private Long mId;

    @SerializedName("value")
    @Expose
    private String mValue;

    @SerializedName("date")
    @Expose
    private String mDate;

    /**
     * Gson reads this under checklist_company_custom_field_id, but the database keeps it in the
     * column ending templateCustomFieldID.
     */
    @SerializedName("checklist_company_custom_field_id")
    @Expose
    private Long mCheckListCompanyFieldId;

    @SerializedName("name")
    @Expose
    private String mName;

    @SerializedName("field_type")
    @Expose
    private String mFieldType;

    public RemoteAuditCompanyCustomField(Long id, String value, String date, Long checkListCompanyFieldId, String name, String fieldType) {
        super();
        mId = id;
        mValue = value;
        mDate = date;
        mCheckListCompanyFieldId = checkListCompanyFieldId;
        mName = name;
        mFieldType = fieldType;
    }

    /**
     * Constructor that takes a database cursor
     */
    public RemoteAuditCompanyCustomField(Cursor cursor) {
        super();

        // Each column is copied only when the row holds a non-null value, so a null column leaves
        // the matching field null instead of being read through getLong or getString.
        if(!cursor.isNull(cursor.getColumnIndex("auditCompanyCustomField_customFieldID"))) {
            setId(cursor.getLong(cursor.getColumnIndex("auditCompanyCustomField_customFieldID")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("auditCompanyCustomField_value"))) {
            setValue(cursor.getString(cursor.getColumnIndex("auditCompanyCustomField_value")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("auditCompanyCustomField_date"))) {
            setDate(cursor.getString(cursor.getColumnIndex("auditCompanyCustomField_date")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("auditCompanyCustomField_templateCustomFieldID"))) {
            setCheckListCompanyFieldId(cursor.getLong(cursor.getColumnIndex("auditCompanyCustomField_templateCustomFieldID")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("auditCompanyCustomField_name"))) {
            setName(cursor.getString(cursor.getColumnIndex("auditCompanyCustomField_name")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("auditCompanyCustomField_fieldType"))) {
            setFieldType(cursor.getString(cursor.getColumnIndex("auditCompanyCustomField_fieldType")));
        }
    }

    /**
     * Constructor that takes a parcel
     */
    public RemoteAuditCompanyCustomField(Parcel in) {
        super();

        // A zero byte means writeToParcel found mId null and wrote no long after it, and any other
        // byte means a long follows. For example, a null id takes one byte, while an id of 7 takes
        // the byte 1 and then the long 7.
        if (in.readByte() == 0) {
            mId = null;
        } else {
            mId = in.readLong();
        }

        // The strings are read in the exact order writeToParcel writes them, and reading one out
        // of order would shift every later field.
        mValue = in.readString();
        mDate = in.readString();

        if (in.readByte() == 0) {
            mCheckListCompanyFieldId = null;
        } else {
            mCheckListCompanyFieldId = in.readLong();
        }
        mName = in.readString();
        mFieldType = in.readString();
    }

    /**
     * Parcelable needs this so the platform can rebuild instances from a Parcel, and each
     * createFromParcel call reads one object through the Parcel constructor.
     */
    public static final Parcelable.Creator<RemoteAuditCompanyCustomField> CREATOR = new Parcelable.Creator<RemoteAuditCompanyCustomField>() {
        public RemoteAuditCompanyCustomField createFromParcel(Parcel in) {
            return new RemoteAuditCompanyCustomField(in);
        }

        public RemoteAuditCompanyCustomField[] newArray(int size) {
            return new RemoteAuditCompanyCustomField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getCheckListCompanyFieldId() {
        return mCheckListCompanyFieldId;
    }

    public String getDate() {
        return mDate;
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

    public String getValue() {
        return mValue;
    }

    /**
     * Every field is put into the caller's ContentValues, null ones included, under the same
     * column names the Cursor constructor reads back.
     */
    public void populateContentValues(ContentValues contentValues) {
        contentValues.put("auditCompanyCustomField_templateCustomFieldID", getCheckListCompanyFieldId());
        contentValues.put("auditCompanyCustomField_customFieldID", getId());
        contentValues.put("auditCompanyCustomField_fieldType", getFieldType());
        contentValues.put("auditCompanyCustomField_name", getName());
        contentValues.put("auditCompanyCustomField_date", getDate());
        contentValues.put("auditCompanyCustomField_value", getValue());
    }

    public void setCheckListCompanyFieldId(Long checkListCompanyFieldId) {
        mCheckListCompanyFieldId = checkListCompanyFieldId;
    }

    public void setDate(String date) {
        mDate = date;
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

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The 0 or 1 flag byte lets the reader tell a null id from a real one, and the order of
        // writes here must match the Parcel constructor.
        if (mId == null) {
            parcel.writeByte((byte)0);
        } else {
            parcel.writeByte((byte)1);
            parcel.writeLong(mId);
        }

        parcel.writeString(mValue);
        parcel.writeString(mDate);

        if(mCheckListCompanyFieldId == null) {
            parcel.writeByte((byte)0);
        } else {
            parcel.writeByte((byte)1);
            parcel.writeLong(mCheckListCompanyFieldId);
        }

        parcel.writeString(mName);
        parcel.writeString(mFieldType);
    }
}
