/*
 * Maps a facility record between four forms: JSON fields bound by Gson annotations, a database row
 * whose columns all carry a "facility_" prefix, ContentValues for writing that row, and a Parcel.
 * The Cursor constructor and populateContentValues use the same column names. writeToParcel and
 * readFromParcel must handle the fields in the same order, each preceded by a presence flag. Base
 * fields (id, auth, timestamps, sync status, deleted flag) come from the superclass, and this
 * class reads and writes them under its own column prefix. getOngoingAuditList narrows an attached
 * audit list with IncompleteAuditFilter.
 */
package com.belmenix.audit.models.remote;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.audit.filter.IncompleteAuditFilter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

public class RemoteFacility extends RemoteObjectWithAuth
        implements Parcelable {

    /**
     * Column names that identify a facility row; getIdentifiers reads only index 0, so the order
     * of entries matters.
     */
    public static final String[] IDENTIFIERS = new String[] {
        "facility_facilityId",
    };

    /**
     * Rebuilds facilities passed through a Parcel by calling the Parcel constructor, which
     * delegates to the superclass.
     */
    public static Creator<RemoteFacility> CREATOR = new Creator<RemoteFacility>() {
        @Override
        public RemoteFacility createFromParcel(Parcel source) {
            return new RemoteFacility(source);
        }

        @Override
        public RemoteFacility[] newArray(int size) {
            return new RemoteFacility[size];
        }
    };

    @SerializedName("company_id")
    @Expose
    private Long mCompanyId;

    @SerializedName("jurisdiction_id")
    @Expose
    private Long mJurisdictionId;

    @SerializedName("plant_manager_id")
    @Expose
    private Long mPlantManagerId;

    /**
     * Comes from the JSON "id" key, yet it is kept apart from the base id, which is stored in the
     * "facility__id" column.
     */
    @SerializedName("id")
    @Expose
    private Long mFacilityId;

    @SerializedName("name")
    @Expose
    private String mName;

    @SerializedName("street")
    @Expose
    private String mStreet;

    @SerializedName("city")
    @Expose
    private String mCity;

    @SerializedName("province")
    @Expose
    private String mProvince;

    @SerializedName("country")
    @Expose
    private String mCountry;

    @SerializedName("postal_code")
    @Expose
    private String mPostalCode;

    @SerializedName("primary_activity")
    @Expose
    private String mPrimaryActivity;

    @SerializedName("url")
    @Expose
    private String mUrl;

    /**
     * Is not touched by the cursor, content-values or parcel code, so it holds only what
     * setRemoteAuditList stores and starts as null.
     */
    private List<RemoteAudit> remoteAuditList;

    public RemoteFacility() {
    }

    /**
     * Reads the cursor's current row, so the caller must position the cursor first and include
     * every listed column. A column that is SQL NULL is skipped, and its field keeps its default
     * of null. The lint suppression covers getColumnIndex possibly returning -1.
     */
    @SuppressLint("Range")
    public RemoteFacility(Cursor cursor) {
        //RemoteObject
        if (!cursor.isNull(cursor.getColumnIndex("facility__id"))) {
            setId(cursor.getLong(cursor.getColumnIndex("facility__id")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_auth"))) {
            // Auth is stored as a single int and rebuilt here; populateContentValues writes it
            // back through toInt.
            setAuth( new Auth(cursor.getInt(cursor.getColumnIndex("facility_auth"))));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_createdAt"))) {
            setCreatedAt(cursor.getString(cursor.getColumnIndex("facility_createdAt")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_updatedAt"))) {
            setUpdatedAt(cursor.getString(cursor.getColumnIndex("facility_updatedAt")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_syncStatus"))) {
            // The stored integer is turned back into an enum through getSyncStatusForCode;
            // populateContentValues writes getSyncStatus().ordinal() into this column.
            setSyncStatus(SyncStatus.getSyncStatusForCode(cursor.getInt(cursor.getColumnIndex("facility_syncStatus"))));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_isDeleted"))) {
            // Only a stored 1 gives true; 0 or any other number gives false.
            setIsDeleted(cursor.getInt(cursor.getColumnIndex("facility_isDeleted")) == 1);
        }

        //RemoteFacility
        if (!cursor.isNull(cursor.getColumnIndex("facility_companyId"))) {
            setCompanyId(cursor.getLong(cursor.getColumnIndex("facility_companyId")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_jurisdictionId"))) {
            setJurisdictionId(cursor.getLong(cursor.getColumnIndex("facility_jurisdictionId")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_plantManagerId"))) {
            setPlantManagerId(cursor.getLong(cursor.getColumnIndex("facility_plantManagerId")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_facilityId"))) {
            setFacilityId(cursor.getLong(cursor.getColumnIndex("facility_facilityId")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_name"))) {
            setName(cursor.getString(cursor.getColumnIndex("facility_name")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_street"))) {
            setStreet(cursor.getString(cursor.getColumnIndex("facility_street")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_city"))) {
            setCity(cursor.getString(cursor.getColumnIndex("facility_city")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_province"))) {
            setProvince(cursor.getString(cursor.getColumnIndex("facility_province")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_country"))) {
            setCountry(cursor.getString(cursor.getColumnIndex("facility_country")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_postalCode"))) {
            setPostalCode(cursor.getString(cursor.getColumnIndex("facility_postalCode")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_primaryActivity"))) {
            setPrimaryActivity(cursor.getString(cursor.getColumnIndex("facility_primaryActivity")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("facility_url"))) {
            setUrl(cursor.getString(cursor.getColumnIndex("facility_url")));
        }
    }

    /**
     * Delegates wholly to the superclass constructor; the facility fields are filled only if that
     * path reaches the readFromParcel override below.
     */
    public RemoteFacility(Parcel source) {
        super(source);
    }

    //All arguments constructor
    public RemoteFacility(Long id, Auth auth, String createdAt, String updatedAt, SyncStatus
            syncStatus, Boolean isDeleted, Long mCompanyId, Long mJurisdictionId,
            Long mPlantManagerId, Long mFacilityId, String mName, String mStreet, String mCity,
            String mProvince, String mCountry, String mPostalCode, String mPrimaryActivity,
            String mUrl) {
        // Base fields go to the superclass; the remaining arguments are assigned to the facility
        // fields in the same order as they are declared.
        super(id, auth, createdAt, updatedAt, syncStatus, isDeleted);
        this.mCompanyId = mCompanyId;
        this.mJurisdictionId = mJurisdictionId;
        this.mPlantManagerId = mPlantManagerId;
        this.mFacilityId = mFacilityId;
        this.mName = mName;
        this.mStreet = mStreet;
        this.mCity = mCity;
        this.mProvince = mProvince;
        this.mCountry = mCountry;
        this.mPostalCode = mPostalCode;
        this.mPrimaryActivity = mPrimaryActivity;
        this.mUrl = mUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCity() {
        return mCity;
    }

    public Long getCompanyId() {
        return mCompanyId;
    }

    public String getCountry() {
        return mCountry;
    }

    public Long getFacilityId() {
        return mFacilityId;
    }

    /**
     * Returns a one-entry ordered map from the identifier column to the facility id as text.
     */
    @Override
    public LinkedHashMap<String, String> getIdentifiers() {
        LinkedHashMap<String, String> identifiers = new LinkedHashMap<>();

        // The string concatenation turns the id 42 into "42", and a null id into the text "null".
        identifiers.put(IDENTIFIERS[0], "" + getFacilityId());

        return identifiers;
    }

    public Long getJurisdictionId() {
        return mJurisdictionId;
    }

    public String getName() {
        return mName;
    }

    /**
     * On Android N (API 24) and later, returns a new list holding only the audits that
     * IncompleteAuditFilter accepts. For example, three audits of which one is rejected give a
     * two-item list. On older versions, which lack streams, the stored list itself is returned
     * unfiltered.
     */
    public List<RemoteAudit> getOngoingAuditList() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return (List<RemoteAudit>) remoteAuditList.stream()
                    .filter(IncompleteAuditFilter.INSTANCE)
                    .collect(Collectors.toList());
        }else {
            return remoteAuditList;
        }
    }

    public Long getPlantManagerId() {
        return mPlantManagerId;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getPrimaryActivity() {
        return mPrimaryActivity;
    }

    public String getProvince() {
        return mProvince;
    }

    public List<RemoteAudit> getRemoteAuditList() {
        return remoteAuditList;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Writes the same columns the Cursor constructor reads, except "facility__id". Null fields are
     * put as nulls.
     */
    @Override
    public void populateContentValues(ContentValues values) {
        values.put("facility_auth", getAuth().toInt());

        values.put("facility_createdAt", getCreatedAt());

        values.put("facility_updatedAt", getUpdatedAt());

        // A null sync status is stored as SQL NULL, which the Cursor constructor then skips.
        values.put("facility_syncStatus",
                getSyncStatus() != null
                        ? getSyncStatus().ordinal()
                        : null);

        // A Boolean in ContentValues is stored by SQLite as 1 or 0, which the Cursor constructor
        // maps back with "== 1".
        values.put("facility_isDeleted", getIsDeleted());

        values.put("facility_companyId", getCompanyId());

        values.put("facility_jurisdictionId", getJurisdictionId());

        values.put("facility_plantManagerId", getPlantManagerId());

        values.put("facility_facilityId", getFacilityId());

        values.put("facility_name", getName());

        values.put("facility_street", getStreet());

        values.put("facility_city", getCity());

        values.put("facility_province", getProvince());

        values.put("facility_country", getCountry());

        values.put("facility_postalCode", getPostalCode());

        values.put("facility_primaryActivity", getPrimaryActivity
                ());

        values.put("facility_url", getUrl());
    }

    /**
     * Reads the base fields first, then each facility field behind an int flag. The order must
     * match writeToParcel exactly, or every later value is read from the wrong position.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);

        // A flag of 1 means a value follows; 0 means the field was null and nothing follows, so
        // the field is left unset.
        if (source.readInt() == 1) {
            setCompanyId(source.readLong());
        }

        if (source.readInt() == 1) {
            setJurisdictionId(source.readLong());
        }

        if (source.readInt() == 1) {
            setPlantManagerId(source.readLong());
        }

        if (source.readInt() == 1) {
            setFacilityId(source.readLong());
        }

        if (source.readInt() == 1) {
            setName(source.readString());
        }

        if (source.readInt() == 1) {
            setStreet(source.readString());
        }

        if (source.readInt() == 1) {
            setCity(source.readString());
        }

        if (source.readInt() == 1) {
            setProvince(source.readString());
        }

        if (source.readInt() == 1) {
            setCountry(source.readString());
        }

        if (source.readInt() == 1) {
            setPostalCode(source.readString());
        }

        if (source.readInt() == 1) {
            setPrimaryActivity(source.readString());
        }

        if (source.readInt() == 1) {
            setUrl(source.readString());
        }
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setCompanyId(Long companyId) {
        mCompanyId = companyId;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setFacilityId(Long facilityId) {
        mFacilityId = facilityId;
    }

    public void setJurisdictionId(Long jurisdictionId) {
        mJurisdictionId = jurisdictionId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPlantManagerId(Long plantManagerId) {
        mPlantManagerId = plantManagerId;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    public void setPrimaryActivity(String primaryActivity) {
        mPrimaryActivity = primaryActivity;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public void setRemoteAuditList(List<RemoteAudit> remoteAuditList) {
        this.remoteAuditList = remoteAuditList;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Writes the base fields, then for each facility field an int flag (1 present, 0 null) and the
     * value only when present.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // For example, companyId 7 writes 1 then 7L, while a null companyId writes only 0.
        // readFromParcel relies on this layout.
        dest.writeInt(getCompanyId() != null ? 1 : 0);

        if (getCompanyId() != null) {
            dest.writeLong(getCompanyId());
        }

        dest.writeInt(getJurisdictionId() != null ? 1 : 0);

        if (getJurisdictionId() != null) {
            dest.writeLong(getJurisdictionId());
        }

        dest.writeInt(getPlantManagerId() != null ? 1 : 0);

        if (getPlantManagerId() != null) {
            dest.writeLong(getPlantManagerId());
        }

        dest.writeInt(getFacilityId() != null ? 1 : 0);

        if (getFacilityId() != null) {
            dest.writeLong(getFacilityId());
        }

        // Strings use the same flag pattern, so a null name writes 0 and no string. This keeps
        // null apart from an empty string when the parcel is read back.
        dest.writeInt(getName() != null ? 1 : 0);

        if (getName() != null) {
            dest.writeString(getName());
        }

        dest.writeInt(getStreet() != null ? 1 : 0);

        if (getStreet() != null) {
            dest.writeString(getStreet());
        }

        dest.writeInt(getCity() != null ? 1 : 0);

        if (getCity() != null) {
            dest.writeString(getCity());
        }

        dest.writeInt(getProvince() != null ? 1 : 0);

        if (getProvince() != null) {
            dest.writeString(getProvince());
        }

        dest.writeInt(getCountry() != null ? 1 : 0);

        if (getCountry() != null) {
            dest.writeString(getCountry());
        }

        dest.writeInt(getPostalCode() != null ? 1 : 0);

        if (getPostalCode() != null) {
            dest.writeString(getPostalCode());
        }

        dest.writeInt(getPrimaryActivity() != null ? 1 : 0);

        if (getPrimaryActivity() != null) {
            dest.writeString(getPrimaryActivity());
        }

        dest.writeInt(getUrl() != null ? 1 : 0);

        if (getUrl() != null) {
            dest.writeString(getUrl());
        }
    }
}
