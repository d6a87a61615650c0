/*
 * Holds a named audit custom field with an optional remote id and a value, and Gson fills it from
 * the JSON keys id, name and value. It also converts to and from a database row with
 * auditCustomField_ columns, a ContentValues map and an Android Parcel. The Parcel constructor and
 * writeToParcel must agree on field order: a null-flag byte and an optional long for the remote
 * id, then the name, then the value.
 */
package com.belmenix.audit.models.remote;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteAuditCustomField implements Parcelable {

    @SerializedName("id")
    @Expose
    private Long mRemoteId;

    @SerializedName("name")
    @Expose
    private String mName;

    @SerializedName("value")
    @Expose
    private String mValue;

    /**
     * Constructor that takes a database cursor
     */
    public RemoteAuditCustomField(Cursor cursor) {
        super();

        // Only non-null columns are copied, so a null column leaves its field null.
        if (!cursor.isNull(cursor.getColumnIndex("auditCustomField_remoteId"))) {
            setRemoteId(cursor.getLong(cursor.getColumnIndex("auditCustomField_remoteId")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("auditCustomField_name"))) {
            setName(cursor.getString(cursor.getColumnIndex("auditCustomField_name")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("auditCustomField_value"))) {
            setValue(cursor.getString(cursor.getColumnIndex("auditCustomField_value")));
        }

    }

    /**
     * Constructor that takes a parcel
     */
    private RemoteAuditCustomField(Parcel in) {
        // This constructor is private, so it is reached only through CREATOR, and a zero flag byte
        // means no long follows for the remote id.
        if (in.readByte() == 0) {
            mRemoteId = null;
        } else {
            mRemoteId = in.readLong();
        }
        mName = in.readString();
        mValue = in.readString();
    }

    /**
     * Builds a field known only by its name, leaving the remote id and value null until they are
     * set.
     */
    public RemoteAuditCustomField(String name) {
        super();
        mName = name;
    }

    public static final Parcelable.Creator<RemoteAuditCustomField> CREATOR = new Parcelable.Creator<RemoteAuditCustomField>() {
        public RemoteAuditCustomField createFromParcel(Parcel in) {
            return new RemoteAuditCustomField(in);
        }

        public RemoteAuditCustomField[] newArray(int size) {
            return new RemoteAuditCustomField[size];
        }
    };

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getRemoteId() {
        return mRemoteId;
    }

    /**
     * Null fields are put too, so each column is written even when unset, using the same names the
     * Cursor constructor reads.
     */
    public void populateContentValues(ContentValues contentValues) {
        contentValues.put("auditCustomField_remoteId", getRemoteId());
        contentValues.put("auditCustomField_name", getName());
        contentValues.put("auditCustomField_value", getValue());
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public void setRemoteId(Long remoteId) {
        this.mRemoteId = remoteId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (mRemoteId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(mRemoteId);
        }
        parcel.writeString(mName);
        parcel.writeString(mValue);
    }
}
