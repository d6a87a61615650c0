/*
 * Represents one company custom field attached to an internal action, with a name, field type,
 * value, date and two ids. The same six fields travel three ways: Gson uses the snake_case keys, a
 * local table uses the cursor constructor and populateContentValues (which share one set of column
 * names), and Android parceling uses the Parcel constructor and writeToParcel (which share one
 * field order). equals and hashCode cover all six fields, and getValueAsString returns the date or
 * the value depending on the field type.
 */
package com.belmenix.audit.models.remote;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class InternalActionCompanyCustomField implements Parcelable {

    /**
     * This id is stored in the templateCustomFieldID column, while mInternalActionId goes to the
     * customFieldID column. The cursor constructor and populateContentValues both use this same
     * pairing.
     */
    @Expose
    @SerializedName("checklist_company_custom_field_id")
    private Long mCheckListCompanyFieldId;
    @Expose
    @SerializedName("date")
    private String mDate;
    @Expose
    @SerializedName("field_type")
    private String mFieldType;
    @Expose
    @SerializedName("internal_action_id")
    private Long mInternalActionId;
    @Expose
    @SerializedName("name")
    private String mName;
    @Expose
    @SerializedName("value")
    private String mValue;

    /**
     * Lets Android rebuild single instances and arrays from a parcel by delegating to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<InternalActionCompanyCustomField> CREATOR = new Parcelable.Creator<InternalActionCompanyCustomField>() {
        @Override
        public InternalActionCompanyCustomField createFromParcel(Parcel source) {
            return new InternalActionCompanyCustomField(source);
        }

        @Override
        public InternalActionCompanyCustomField[] newArray(int size) {
            return new InternalActionCompanyCustomField[size];
        }
    };

    /**
     * Each column is read only when it is not SQL NULL, so missing values stay null. Id columns
     * are read with getLong and text columns with getString.
     */
    public InternalActionCompanyCustomField(Cursor cursor) {
        if (!cursor.isNull(cursor.getColumnIndex("internalActionCompanyCustomField_customFieldID"))) {
            setInternalActionId(cursor.getLong(cursor.getColumnIndex("internalActionCompanyCustomField_customFieldID")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("internalActionCompanyCustomField_value"))) {
            setValue(cursor.getString(cursor.getColumnIndex("internalActionCompanyCustomField_value")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("internalActionCompanyCustomField_date"))) {
            setDate(cursor.getString(cursor.getColumnIndex("internalActionCompanyCustomField_date")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("internalActionCompanyCustomField_templateCustomFieldID"))) {
            setCheckListCompanyFieldId(cursor.getLong(cursor.getColumnIndex("internalActionCompanyCustomField_templateCustomFieldID")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("internalActionCompanyCustomField_name"))) {
            setName(cursor.getString(cursor.getColumnIndex("internalActionCompanyCustomField_name")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("internalActionCompanyCustomField_fieldType"))) {
            setFieldType(cursor.getString(cursor.getColumnIndex("internalActionCompanyCustomField_fieldType")));
        }
    }

    /**
     * Reads in writeToParcel's order: a presence byte and the id, then value and date, then a
     * presence byte and the checklist id, then name and field type. Strings need no flag because
     * Parcel's writeString and readString carry null themselves.
     */
    public InternalActionCompanyCustomField(Parcel source) {
        // A flag of 0 means the id was null; any other byte means a long follows.
        if (source.readByte() == 0) {
            this.mInternalActionId = null;
        } else {
            this.mInternalActionId = source.readLong();
        }
        this.mValue = source.readString();
        this.mDate = source.readString();
        if (source.readByte() == 0) {
            this.mCheckListCompanyFieldId = null;
        } else {
            this.mCheckListCompanyFieldId = source.readLong();
        }
        this.mName = source.readString();
        this.mFieldType = source.readString();
    }

    public InternalActionCompanyCustomField(Long internalActionId, String value, String date, Long checkListCompanyFieldId, String name, String fieldType) {
        mInternalActionId = internalActionId;
        mValue = value;
        mDate = date;
        mCheckListCompanyFieldId = checkListCompanyFieldId;
        mName = name;
        mFieldType = fieldType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two instances are equal only if they have the same concrete class and all six fields match
     * by Objects.equals, so a null field equals only a null field.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        InternalActionCompanyCustomField that =
                (InternalActionCompanyCustomField) object;
        return Objects.equals(mInternalActionId, that.mInternalActionId)
                && Objects.equals(mValue, that.mValue)
                && Objects.equals(mDate, that.mDate)
                && Objects.equals(mCheckListCompanyFieldId, that.mCheckListCompanyFieldId)
                && Objects.equals(mName, that.mName)
                && Objects.equals(mFieldType, that.mFieldType);
    }

    /*
     * getters and setters
     */

    public Long getCheckListCompanyFieldId() {
        return mCheckListCompanyFieldId;
    }

    public String getDate() {
        return mDate;
    }

    public String getFieldType() {
        return mFieldType;
    }

    public Long getInternalActionId() {
        return mInternalActionId;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Returns mDate for type input_date and mValue for textarea. For any other type, a null type,
     * or a null chosen field, it returns the empty string. Example: type textarea with value "ok"
     * gives "ok"; type input_date with mDate null gives "".
     */
    public String getValueAsString() {
        String ret = "";
        if (mFieldType != null) {
            switch (mFieldType) {
                case "input_date":
                    if (mDate != null) {
                        ret = new StringBuilder(ret).append(mDate).toString();
                    }
                    break;
                case "textarea":
                    if (mValue != null) {
                        ret = new StringBuilder(ret).append(mValue).toString();
                    }
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Hashes the same six fields that equals compares, so equal objects always have equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mInternalActionId, mValue, mDate, mCheckListCompanyFieldId, mName, mFieldType);
    }

    /**
     * Writes all six fields under the columns the cursor constructor reads, so a row written here
     * reads back into an equal object. Null values are stored as SQL NULL.
     */
    public void populateContentValues(ContentValues values) {
        values.put("internalActionCompanyCustomField_templateCustomFieldID", getCheckListCompanyFieldId());
        values.put("internalActionCompanyCustomField_customFieldID", getInternalActionId());
        values.put("internalActionCompanyCustomField_fieldType", getFieldType());
        values.put("internalActionCompanyCustomField_name", getName());
        values.put("internalActionCompanyCustomField_date", getDate());
        values.put("internalActionCompanyCustomField_value", getValue());
    }

    public void setCheckListCompanyFieldId(Long CheckListCompanyFieldId) {
        this.mCheckListCompanyFieldId = CheckListCompanyFieldId;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setFieldType(String fieldType) {
        mFieldType = fieldType;
    }

    public void setInternalActionId(Long internalActionId) {
        mInternalActionId = internalActionId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setValue(String value) {
        mValue = value;
    }

    /**
     * Layout example: id 5, value "v", date null, checklist id null, name "n" and type "textarea"
     * write byte 1, long 5, "v", null, byte 0, "n", "textarea".
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mInternalActionId == null) {
            // Byte.valueOf("0") is the byte 0, which the Parcel constructor reads back as the null
            // marker.
            dest.writeByte(Byte.valueOf("0"));
        } else {
            dest.writeByte(Byte.valueOf("1"));
            dest.writeLong(mInternalActionId);
        }
        dest.writeString(mValue);
        dest.writeString(mDate);
        if (mCheckListCompanyFieldId == null) {
            dest.writeByte(Byte.valueOf("0"));
        } else {
            dest.writeByte(Byte.valueOf("1"));
            dest.writeLong(mCheckListCompanyFieldId);
        }
        dest.writeString(mName);
        dest.writeString(mFieldType);
    }
}
