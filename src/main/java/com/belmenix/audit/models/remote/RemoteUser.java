/*
 * Models an app user that moves between three forms: JSON through Gson (create and serialize,
 * keyed by the Keys names), a database row through the Cursor constructor and
 * populateContentValues using "user_"-prefixed columns, and a Parcel through writeToParcel,
 * readFromParcel and CREATOR. The parcel form writes the parent's fields first and then each user
 * field behind a 1/0 presence flag, so reading must follow the same order. The role checks decide
 * what the user may create, and getIdentifiers gives the row key built from the user id.
 */
package com.belmenix.audit.models.remote;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

public class RemoteUser extends RemoteObject implements Parcelable {

    /**
     * Column name used as the single identifier key; getIdentifiers pairs it with the user id, so
     * it must match the column written by populateContentValues.
     */
    public static final String[] IDENTIFIERS = new String[]{
            "user_userId"
    };

    @SerializedName(Keys.USER_ID)
    @Expose
    private Long mUserId;

    @SerializedName(Keys.AUTHENTICATION_TOKEN)
    @Expose
    private String mAuthToken;

    @SerializedName(Keys.EMAIL)
    @Expose
    private String mEmail;

    @SerializedName(Keys.PASSWORD)
    @Expose
    private String mPassword;

    @SerializedName(Keys.FIRST_NAME)
    @Expose
    private String mFirstName;

    @SerializedName(Keys.LAST_NAME)
    @Expose
    private String mLastName;

    @SerializedName(Keys.COMPANY)
    @Expose
    private RemoteCompany mCompany;

    @SerializedName(Keys.COMPANY_NAME)
    @Expose
    private String mCompanyName;

    @SerializedName(Keys.ROLE)
    @Expose
    private String mRole;

    @SerializedName(Keys.COUNTRY)
    @Expose
    private String mCountry;

    @SerializedName(Keys.PHONE)
    @Expose
    private String mPhone;

    /**
     * Expects a row whose columns carry the "user_" prefix and copies each one only when it is not
     * SQL NULL, so absent values leave the fields untouched; token, password, role, company,
     * company name, country and phone are never read here and stay null.
     */
    @SuppressLint("Range")
    public RemoteUser(Cursor cursor) {
        if (!cursor.isNull(cursor.getColumnIndex("user__id"))) {
            setId(cursor.getLong(cursor.getColumnIndex("user__id")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("user_createdAt"))) {
            setCreatedAt(cursor.getString(cursor.getColumnIndex("user_createdAt")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("user_updatedAt"))) {
            setUpdatedAt(cursor.getString(cursor.getColumnIndex("user_updatedAt")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("user_syncStatus"))) {
            // The stored integer is the ordinal written by populateContentValues; an unknown code
            // falls back to NO_CHANGES rather than failing.
            setSyncStatus(SyncStatus.getSyncStatusForCode(cursor.getInt(cursor.getColumnIndex("user_syncStatus"))));
        }
        if (!cursor.isNull(cursor.getColumnIndex("user_isDeleted"))) {
            // Any value other than 1, such as 0 or 2, reads as not deleted.
            setIsDeleted(cursor.getInt(cursor.getColumnIndex("user_isDeleted")) == 1);
        }
        if (!cursor.isNull(cursor.getColumnIndex("user_userId"))) {
            setUserId(cursor.getLong(cursor.getColumnIndex("user_userId")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("user_email"))) {
            setEmail(cursor.getString(cursor.getColumnIndex("user_email")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("user_firstName"))) {
            setFirstName(cursor.getString(cursor.getColumnIndex("user_firstName")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("user_lastName"))) {
            setLastName(cursor.getString(cursor.getColumnIndex("user_lastName")));
        }
    }

    /**
     * Used by CREATOR to rebuild a user from a Parcel.
     */
    public RemoteUser(Parcel in) {
        super(in);
    }

    /**
     * Carries only email and password; every other field stays null, so both role checks return
     * false until setRole is called.
     */
    public RemoteUser(String email, String password) {

        mEmail = email;
        mPassword = password;
    }


    /**
     * Like the two-argument constructor but also keeps phone and country; role is still null.
     */
    public RemoteUser(String email, String password, String phone, String country) {

        mEmail = email;
        mPassword = password;
        mPhone = phone;
        mCountry = country;
    }

    /**
     * Parses JSON using the names in Keys, e.g. {"id": 5, "role": "admin"} gives userId 5 and role
     * "admin"; a null input gives back null.
     */
    public static RemoteUser create(String serialized) {
        return (new Gson()).fromJson(serialized, RemoteUser.class);
    }

    /**
     * True only for a non-null role other than "restricted_general_user"; a user built from the
     * Cursor or the credential constructors has no role and gets false.
     */
    public boolean canCreateAuditItems() {
        boolean can = mRole != null && !mRole.equals("restricted_general_user");
        return can;
    }

    /**
     * Applies the same rule as canCreateAuditItems as a separate copy, so changing one check does
     * not change the other.
     */
    public boolean canCreateFacilities() {
        boolean can = mRole != null && !mRole.equals("restricted_general_user");
        return can;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public RemoteCompany getCompany() {
        return mCompany;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    @Override
    public LinkedHashMap<String, String> getIdentifiers() {

        // Builds a one-entry ordered map keyed by IDENTIFIERS[0]; string concatenation turns user
        // id 42 into "42" and a null id into the text "null".
        LinkedHashMap<String, String> identifiers = new LinkedHashMap<>();

        identifiers.put(IDENTIFIERS[0], "" + getUserId());

        return identifiers;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getRole() {
        return mRole;
    }

    public Long getUserId() {
        return mUserId;
    }

    @Override
    public void populateContentValues(ContentValues contentValues) {

        contentValues.put("user_createdAt", getCreatedAt());
        contentValues.put("user_updatedAt", getUpdatedAt());
        contentValues.put("user_syncStatus", getSyncStatus() != null ? getSyncStatus().ordinal() : null);
        contentValues.put("user_isDeleted", getIsDeleted());

        contentValues.put("user_userId", getUserId());
        contentValues.put("user_email", getEmail());
        contentValues.put("user_firstName", getFirstName());
        contentValues.put("user_lastName", getLastName());
    }

    @Override
    public void readFromParcel(Parcel in) {

        super.readFromParcel(in);

        if (in.readInt() == 1) {
            setUserId(in.readLong());
        }

        if (in.readInt() == 1) {
            setEmail(in.readString());
        }

        if (in.readInt() == 1) {
            setPassword(in.readString());
        }

        if (in.readInt() == 1) {
            setAuthToken(in.readString());
        }

        if (in.readInt() == 1) {
            setFirstName(in.readString());
        }

        if (in.readInt() == 1) {
            setLastName(in.readString());
        }

        if (in.readInt() == 1) {
            setRole(in.readString());
        }

        if (in.readInt() == 1) {
            // The RemoteCompany class loader lets the Parcel locate that class's CREATOR when
            // rebuilding the nested company.
            setCompany((RemoteCompany) in.readParcelable(RemoteCompany.class.getClassLoader()));
        }

        if (in.readInt() == 1) {
            setCountry(in.readString());
        }

        if (in.readInt() == 1) {
            setPhone(in.readString());
        }
    }

    /**
     * Writes this object as JSON with Gson, naming fields by the Keys constants, so create can
     * read the result back.
     */
    public String serialize() {
        return (new Gson()).toJson(this);
    }

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }

    public void setCompany(RemoteCompany company) {
        mCompany = company;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setRole(String role) {
        mRole = role;
    }

    public void setUserId(Long userId) {
        mUserId = userId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        super.writeToParcel(out, flags);

        out.writeInt(getUserId() != null ? 1 : 0);
        if (getUserId() != null) {
            out.writeLong(getUserId());
        }
        out.writeInt(getEmail() != null ? 1 : 0);
        if (getEmail() != null) {
            out.writeString(getEmail());
        }
        out.writeInt(getPassword() != null ? 1 : 0);
        if (getPassword() != null) {
            out.writeString(getPassword());
        }
        out.writeInt(getAuthToken() != null ? 1 : 0);
        if (getAuthToken() != null) {
            out.writeString(getAuthToken());
        }
        out.writeInt(getFirstName() != null ? 1 : 0);
        if (getFirstName() != null) {
            out.writeString(getFirstName());
        }
        out.writeInt(getLastName() != null ? 1 : 0);
        if (getLastName() != null) {
            out.writeString(getLastName());
        }
        out.writeInt(getRole() != null ? 1 : 0);
        if (getRole() != null) {
            out.writeString(getRole());
        }
        out.writeInt(getCompany() != null ? 1 : 0);
        if (getCompany() != null) {
            // The nested company is written through its own Parcelable code with the same flags.
            out.writeParcelable(getCompany(), flags);
        }
        out.writeInt(getCountry() != null ? 1 : 0);
        if (getCountry() != null) {
            out.writeString(getCountry());
        }
        out.writeInt(getPhone() != null ? 1 : 0);
        if (getPhone() != null) {
            out.writeString(getPhone());
        }
    }

    /**
     * JSON names used by the SerializedName annotations; the user id travels as "id" in JSON while
     * its database column is user_userId.
     */
    private static class Keys {

        private final static String AUTHENTICATION_TOKEN = "authentication_token";

        private final static String COMPANY = "company";

        private final static String COMPANY_NAME = "company_name";

        private final static String COUNTRY = "country";

        private final static String EMAIL = "email";

        private final static String FIRST_NAME = "first_name";

        private final static String LAST_NAME = "last_name";

        private final static String ROLE = "role";

        private final static String PASSWORD = "password";

        private final static String PHONE = "phone";

        private final static String USER_ID = "id";
    }

    /**
     * Lets Android rebuild single users and arrays of users from a Parcel by way of the Parcel
     * constructor.
     */
    public static Creator<RemoteUser> CREATOR = new Creator<RemoteUser>() {
        public RemoteUser createFromParcel(Parcel in) {
            return new RemoteUser(in);
        }

        public RemoteUser[] newArray(int size) {
            return new RemoteUser[size];
        }
    };
}
