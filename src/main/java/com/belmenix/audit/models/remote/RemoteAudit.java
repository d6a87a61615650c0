/*
 * Models an audit record that moves between three forms: JSON from the server through Gson's
 * annotated fields, rows in a local SQLite table through the Cursor constructor and
 * populateContentValues, and Android Parcels through writeToParcel and readFromParcel. Base fields
 * such as id, auth, timestamps, sync status and deletion come from RemoteObjectWithAuth, while
 * this class adds audit data plus local links to a facility and an auditor. Every table column
 * carries an "audit_" prefix. The parcel layout is a fixed sequence of presence flags and values,
 * and the write and read methods must walk it in the same order. Tags, custom fields, and the
 * facility and auditor objects travel in parcels but have no column in the stored row.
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
import java.util.List;

public class RemoteAudit extends RemoteObjectWithAuth implements Parcelable {

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of the requested size with null slots.
     */
    public static Parcelable.Creator<RemoteAudit> CREATOR = new Parcelable.Creator<RemoteAudit>() {
        public RemoteAudit createFromParcel(Parcel in) {
            return new RemoteAudit(in);
        }

        public RemoteAudit[] newArray(int size) {
            return new RemoteAudit[size];
        }
    };

    /**
     * Column name used as the single key in getIdentifiers; it is the same column that the Cursor
     * constructor and populateContentValues use for the server audit id.
     */
    public static final String[] IDENTIFIERS = new String[]{"audit_auditId"};

    /**
     * Local database ids of the linked facility and auditor. Unlike the annotated fields below,
     * they have no JSON key and travel only through the table row and the parcel.
     */
    private Long mLocalFacilityId;

    private Long mLocalAuditorId;

    @Expose
    @SerializedName("template_id")
    private Long mTemplateId;

    @Expose
    @SerializedName("auditor_id")
    private Long mAuditorId;

    /**
     * Gson-mapped list of tag ids with only a setter here. Neither the row nor the parcel carries
     * it, so it lives only in JSON and in memory.
     */
    @Expose
    @SerializedName("department_tag_ids")
    private List<Long> mTagIds;

    @Expose
    @SerializedName("facility_asset_id")
    private Long mFacilityAssetId;

    /**
     * Server-side audit id, separate from the base class local id; getIdentifiers builds its key
     * from this value.
     */
    @Expose
    @SerializedName("id")
    private Long mAuditId;

    @Expose
    @SerializedName("date")
    private String mDate;

    @Expose
    @SerializedName("language")
    private String mLanguage;

    @Expose
    @SerializedName("title")
    private String mTitle;

    @Expose
    @SerializedName("scope")
    private String mScope;

    @Expose
    @SerializedName("statuses")
    private String mStatuses;

    @Expose
    @SerializedName("state")
    private String mState;

    @Expose
    @SerializedName("completed_at")
    private String mCompletedAt;

    @Expose
    @SerializedName("url")
    private String mUrl;

    @Expose
    @SerializedName("report_url")
    private String mReportUrl;

    @Expose
    @SerializedName("archived")
    private Boolean mArchived;

    @Expose
    @SerializedName("obligation_id")
    private Integer mObligationID;

    @Expose
    @SerializedName("custom_labels")
    private RemoteCustomLabel mRemoteCustomLabel;

    /**
     * Gson reads this list from either JSON key and writes it under the first one.
     */
    @Expose
    @SerializedName(value = "checklist_custom_fields_attributes", alternate = {"checklist_custom_fields"})
    private List<RemoteAuditCompanyCustomField> mAuditCompanyCustomFields;

    @Expose
    @SerializedName("department_tags")
    private List<RemoteTag> mTags;

    /**
     * Signature as Base64 text; it is stored in the row and the parcel but has no JSON key.
     */
    private String mSignatureBase64;

    /**
     * Facility and auditor objects are set from parcels or by callers; the Cursor constructor does
     * not load them.
     */
    private RemoteFacility mFacility;

    private RemoteUser mAuditor;

    /**
     * Selection flag kept only in memory; no column or parcel slot holds it, so a parcel round
     * trip resets it to false.
     */
    private boolean mIsSelected;

    /**
     * No-argument constructor, which Gson uses to create instances before it fills the annotated
     * fields.
     */
    public RemoteAudit() {
        super();
    }

    @SuppressLint("Range")
    public RemoteAudit(final Cursor cursor) {
        super();

        int index;

        // Each block fetches a column index and copies the value only when it is not SQL NULL, so
        // absent values stay null; the assignment inside the condition reuses index for the read.
        if (!cursor.isNull(index = cursor.getColumnIndex("audit__id"))) {
            setId(cursor.getLong(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_auth"))) {
            setAuth(new Auth(cursor.getInt(index)));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_createdAt"))) {
            setCreatedAt(cursor.getString(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_updatedAt"))) {
            setUpdatedAt(cursor.getString(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_syncStatus"))) {
            // The stored integer is turned back into a SyncStatus through getSyncStatusForCode;
            // populateContentValues writes the enum ordinal into this column.
            setSyncStatus(SyncStatus.getSyncStatusForCode(cursor.getInt(index)));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_isDeleted"))) {
            // Booleans are stored as integers, so only 1 maps to true; for example, 0 and 2 both
            // give false.
            setIsDeleted(cursor.getInt(index) == 1);
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_localFacilityId"))) {
            setLocalFacilityId(cursor.getLong(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_localAuditorId"))) {
            setLocalAuditorId(cursor.getLong(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_templateId"))) {
            setTemplateId(cursor.getLong(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_auditorId"))) {
            setAuditorId(cursor.getLong(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_auditId"))) {
            setAuditId(cursor.getLong(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_date"))) {
            setDate(cursor.getString(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_language"))) {
            setLanguage(cursor.getString(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_title"))) {
            setTitle(cursor.getString(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_scope"))) {
            setScope(cursor.getString(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_statuses"))) {
            setStatuses(cursor.getString(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_state"))) {
            setState(cursor.getString(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_completedAt"))) {
            setCompletedAt(cursor.getString(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_archived"))) {
            setArchived(cursor.getInt(index) == 1);
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_url"))) {
            setUrl(cursor.getString(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_reportUrl"))) {
            setReportUrl(cursor.getString(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_signatureBase64"))) {
            setSignatureBase64(cursor.getString(index));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_obligationID"))) {
            setmObligationID(cursor.getInt(index));
        }

        // The custom label is kept as JSON text in this column and parsed back with a fresh Gson
        // instance.
        if (!cursor.isNull(index = cursor.getColumnIndex("audit_cutom_label"))) {
            setmRemoteCustomLabel(new Gson().fromJson(cursor.getString(index), RemoteCustomLabel.class));
        }

        if (!cursor.isNull(index = cursor.getColumnIndex("audit_facilityAssetId"))) {
            setFacilityAssetId(cursor.getLong(index));
        }
    }

    /**
     * Builds an instance from a parcel through the base class constructor; CREATOR uses it.
     */
    public RemoteAudit(Parcel in) {
        super(in);
    }

    /**
     * The first six arguments go to the base class and the rest to fields, with asset_id filling
     * mFacilityAssetId; signature, facility, auditor, tag ids and selection are left unset.
     */
    public RemoteAudit(Long id, Auth auth, String createdAt, String updatedAt, SyncStatus syncStatus, Boolean isDeleted, Long localFacilityId, Long localAuditorId, Long templateId, Long auditorId, Long auditId, String date, String language, String title, String scope, String statuses, String state, String completedAt, Boolean archived, String url, String reportUrl, Integer obligationID, RemoteCustomLabel remoteCustomLabel, List<RemoteAuditCompanyCustomField> auditCompanyCustomFields, List<RemoteTag> tags,Long asset_id) {
        super(id, auth, createdAt, updatedAt, syncStatus, isDeleted);

        this.mLocalAuditorId = localAuditorId;
        this.mLocalFacilityId = localFacilityId;
        this.mTemplateId = templateId;
        this.mAuditorId = auditorId;
        this.mAuditId = auditId;
        this.mDate = date;
        this.mLanguage = language;
        this.mTitle = title;
        this.mScope = scope;
        this.mStatuses = statuses;
        this.mState = state;
        this.mCompletedAt = completedAt;
        this.mArchived = archived;
        this.mUrl = url;
        this.mReportUrl = reportUrl;
        this.mObligationID = obligationID;
        this.mRemoteCustomLabel = remoteCustomLabel;
        this.mAuditCompanyCustomFields = auditCompanyCustomFields;
        this.mTags = tags;
        this.mFacilityAssetId = asset_id;
    }

    /**
     * Reports no special parcel contents; 0 means no file descriptors are flagged.
     */
    public int describeContents() {
        return 0;
    }

    public Boolean getArchived() {
        return mArchived;
    }

    public List<RemoteAuditCompanyCustomField> getAuditCompanyCustomFields() {
        return mAuditCompanyCustomFields;
    }

    public Long getAuditId() {
        return mAuditId;
    }

    public RemoteUser getAuditor() {
        return mAuditor;
    }

    public Long getAuditorId() {
        return mAuditorId;
    }

    public String getCompletedAt() {
        return mCompletedAt;
    }

    public String getDate() {
        return mDate;
    }

    public RemoteFacility getFacility() {
        return mFacility;
    }

    public Long getFacilityAssetId() {
        return mFacilityAssetId;
    }

    /**
     * Returns a one-entry ordered map from the audit id column name to the id as text; for
     * instance, auditId 42 gives {audit_auditId=42}, and a null id becomes the string "null"
     * through string concatenation.
     */
    public LinkedHashMap<String, String> getIdentifiers() {
        final LinkedHashMap<String, String> identifiers = new LinkedHashMap<>();

        identifiers.put(IDENTIFIERS[0], getAuditId() + "");

        return identifiers;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public Long getLocalAuditorId() {
        return mLocalAuditorId;
    }

    public Long getLocalFacilityId() {
        return mLocalFacilityId;
    }

    public String getReportUrl() {
        return mReportUrl;
    }

    public String getScope() {
        return mScope;
    }

    public String getSignatureBase64() {
        return mSignatureBase64;
    }

    public String getState() {
        return mState;
    }

    public String getStatuses() {
        return mStatuses;
    }

    public List<RemoteTag> getTags() {
        return mTags;
    }

    public Long getTemplateId() {
        return mTemplateId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public Integer getmObligationID() {
        return mObligationID;
    }

    public RemoteCustomLabel getmRemoteCustomLabel() {
        return mRemoteCustomLabel;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    /**
     * True only when state is exactly "complete". The comparison is case-sensitive, and a null
     * state gives false, so "Complete" and null both count as not terminated.
     */
    public boolean isTerminate(){
        return getState() != null && getState().equals("complete");
    }

    /**
     * Copies the fields into the table's "audit_" columns, mirroring the Cursor constructor; a
     * null value passed to put is written as SQL NULL.
     */
    @Override
    public void populateContentValues(final ContentValues contentValues) {
        // Requires a non-null Auth, since toInt is called on it directly; the integer is rebuilt
        // with new Auth(int) when the row is read.
        contentValues.put("audit_auth", getAuth().toInt());
        contentValues.put("audit_createdAt", getCreatedAt());
        contentValues.put("audit_updatedAt", getUpdatedAt());
        // Sync status is stored by ordinal, or as NULL when unset.
        contentValues.put("audit_syncStatus", getSyncStatus() != null ? getSyncStatus().ordinal() : null);
        contentValues.put("audit_isDeleted", getIsDeleted());
        contentValues.put("audit_localFacilityId", getLocalFacilityId());
        contentValues.put("audit_localAuditorId", getLocalAuditorId());
        contentValues.put("audit_templateId", getTemplateId());
        contentValues.put("audit_auditorId", getAuditorId());
        contentValues.put("audit_auditId", getAuditId());
        contentValues.put("audit_date", getDate());
        contentValues.put("audit_language", getLanguage());
        contentValues.put("audit_title", getTitle());
        contentValues.put("audit_scope", getScope());
        contentValues.put("audit_statuses", getStatuses());
        contentValues.put("audit_state", getState());
        contentValues.put("audit_completedAt", getCompletedAt());
        contentValues.put("audit_archived", getArchived());
        contentValues.put("audit_url", getUrl());
        contentValues.put("audit_reportUrl", getReportUrl());
        contentValues.put("audit_signatureBase64", getSignatureBase64());
        contentValues.put("audit_obligationID", getmObligationID());
        contentValues.put("audit_facilityAssetId", getFacilityAssetId());
        // When no label exists, the key is left out of the values entirely, so an update through
        // these values keeps whatever label text the row already has.
        if(getmRemoteCustomLabel() != null) {
            contentValues.put("audit_cutom_label", new Gson().toJson(getmRemoteCustomLabel()));
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, each guarded by its presence
     * flag. Adding or moving a field on one side without the other shifts every later read.
     */
    @Override
    public void readFromParcel(Parcel in) {
        // Base fields come first, matching writeToParcel's call to the base writer before any
        // audit field.
        super.readFromParcel(in);

        if (in.readInt() == 1) {
            setLocalFacilityId(in.readLong());
        }

        if (in.readInt() == 1) {
            setLocalAuditorId(in.readLong());
        }

        if (in.readInt() == 1) {
            setTemplateId(in.readLong());
        }

        if (in.readInt() == 1) {
            setAuditorId(in.readLong());
        }

        if (in.readInt() == 1) {
            setAuditId(in.readLong());
        }

        if (in.readInt() == 1) {
            setDate(in.readString());
        }

        if (in.readInt() == 1) {
            setLanguage(in.readString());
        }

        if (in.readInt() == 1) {
            setTitle(in.readString());
        }

        if (in.readInt() == 1) {
            setScope(in.readString());
        }

        if (in.readInt() == 1) {
            setStatuses(in.readString());
        }

        if (in.readInt() == 1) {
            setState(in.readString());
        }

        if (in.readInt() == 1) {
            setCompletedAt(in.readString());
        }

        if (in.readInt() == 1) {
            setUrl(in.readString());
        }

        if (in.readInt() == 1) {
            setReportUrl(in.readString());
        }

        // Archived uses two ints: the presence flag, then 0 or 1 for the value.
        if (in.readInt() == 1) {
            setArchived(in.readInt() == 1);
        }

        if (in.readInt() == 1) {
            setSignatureBase64(in.readString());
        }

        // Nested parcelables are read with their own class loader so the platform can find their
        // CREATOR.
        if (in.readInt() == 1) {
            setFacility((RemoteFacility) in.readParcelable(RemoteFacility.class.getClassLoader()));
        }

        if (in.readInt() == 1) {
            setAuditor((RemoteUser) in.readParcelable(RemoteUser.class.getClassLoader()));
        }

        if (in.readInt() == 1) {
            setmObligationID(in.readInt());
        }

        if (in.readInt() == 1) {
            setmRemoteCustomLabel((RemoteCustomLabel) in.readParcelable(RemoteCustomLabel.class.getClassLoader()));
        }

        // Lists were written with writeList and come back as ArrayList, using the element class
        // loader to rebuild each item.
        if (in.readInt() == 1) {
            setAuditCompanyCustomFields(in.readArrayList(RemoteAuditCompanyCustomField.class.getClassLoader()));
        }

        if (in.readInt() == 1) {
            setTags(in.readArrayList(RemoteTag.class.getClassLoader()));
        }

        if (in.readInt() == 1) {
            setFacilityAssetId(in.readLong());
        }
    }

    public void setArchived(Boolean archived) {
        this.mArchived = archived;
    }

    public void setAuditCompanyCustomFields(List<RemoteAuditCompanyCustomField> auditCompanyCustomFields) {
        this.mAuditCompanyCustomFields = auditCompanyCustomFields;
    }

    public void setAuditId(Long auditId) {
        this.mAuditId = auditId;
    }

    public void setAuditor(RemoteUser auditor) {
        this.mAuditor = auditor;
    }

    public void setAuditorId(Long auditorId) {
        this.mAuditorId = auditorId;
    }

    public void setCompletedAt(String completedAt) {
        this.mCompletedAt = completedAt;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public void setFacility(RemoteFacility facility) {
        this.mFacility = facility;
    }

    public void setFacilityAssetId(Long facility_asset_id) {
        this.mFacilityAssetId = facility_asset_id;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public void setLocalAuditorId(Long localAuditorId) {
        this.mLocalAuditorId = localAuditorId;
    }

    public void setLocalFacilityId(Long localFacilityId) {
        this.mLocalFacilityId = localFacilityId;
    }

    public void setReportUrl(String reportUrl) {
        this.mReportUrl = reportUrl;
    }

    public void setScope(String scope) {
        this.mScope = scope;
    }

    public void setSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    public void setSignatureBase64(String signatureBase64) {
        this.mSignatureBase64 = signatureBase64;
    }

    public void setState(String state) {
        this.mState = state;
    }

    public void setStatuses(String statuses) {
        this.mStatuses = statuses;
    }

    public void setTagIds(List<Long> tagIds) {
        this.mTagIds = tagIds;
    }

    public void setTags(List<RemoteTag> tags) {
        this.mTags = tags;
    }

    public void setTemplateId(Long templateId) {
        this.mTemplateId = templateId;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void setmObligationID(Integer mObligationID) {
        this.mObligationID = mObligationID;
    }

    public void setmRemoteCustomLabel(RemoteCustomLabel mRemoteCustomLabel) {
        this.mRemoteCustomLabel = mRemoteCustomLabel;
    }

    /**
     * Writes base fields, then each audit field in a fixed order ending with facilityAssetId;
     * mIsSelected and mTagIds get no slot.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // Each nullable field is preceded by a presence flag (1 = value follows).
        out.writeInt(getLocalFacilityId() != null ? 1 : 0);

        // The value is written only when present. For a null local facility id, the parcel holds
        // just the 0 flag, and the next int read is the local auditor id flag.
        if (getLocalFacilityId() != null) {
            out.writeLong(getLocalFacilityId());
        }

        out.writeInt(getLocalAuditorId() != null ? 1 : 0);

        if (getLocalAuditorId() != null) {
            out.writeLong(getLocalAuditorId());
        }

        out.writeInt(getTemplateId() != null ? 1 : 0);

        if (getTemplateId() != null) {
            out.writeLong(getTemplateId());
        }

        out.writeInt(getAuditorId() != null ? 1 : 0);

        if (getAuditorId() != null) {
            out.writeLong(getAuditorId());
        }

        out.writeInt(getAuditId() != null ? 1 : 0);

        if (getAuditId() != null) {
            out.writeLong(getAuditId());
        }

        out.writeInt(getDate() != null ? 1 : 0);

        if (getDate() != null) {
            out.writeString(getDate());
        }

        out.writeInt(getLanguage() != null ? 1 : 0);

        if (getLanguage() != null) {
            out.writeString(getLanguage());
        }

        out.writeInt(getTitle() != null ? 1 : 0);

        if (getTitle() != null) {
            out.writeString(getTitle());
        }

        out.writeInt(getScope() != null ? 1 : 0);

        if (getScope() != null) {
            out.writeString(getScope());
        }

        out.writeInt(getStatuses() != null ? 1 : 0);

        if (getStatuses() != null) {
            out.writeString(getStatuses());
        }

        out.writeInt(getState() != null ? 1 : 0);

        if (getState() != null) {
            out.writeString(getState());
        }

        out.writeInt(getCompletedAt() != null ? 1 : 0);

        if (getCompletedAt() != null) {
            out.writeString(getCompletedAt());
        }

        out.writeInt(getUrl() != null ? 1 : 0);

        if (getUrl() != null) {
            out.writeString(getUrl());
        }

        out.writeInt(getReportUrl() != null ? 1 : 0);

        if (getReportUrl() != null) {
            out.writeString(getReportUrl());
        }

        out.writeInt(getArchived() != null ? 1 : 0);

        if (getArchived() != null) {
            out.writeInt(getArchived() ? 1 : 0);
        }

        out.writeInt(getSignatureBase64() != null ? 1 : 0);

        if (getSignatureBase64() != null) {
            out.writeString(getSignatureBase64());
        }

        out.writeInt(getFacility() != null ? 1 : 0);

        if (getFacility() != null) {
            out.writeParcelable(getFacility(), flags);
        }

        out.writeInt(getAuditor() != null ? 1 : 0);

        if (getAuditor() != null) {
            out.writeParcelable(getAuditor(), flags);
        }

        out.writeInt(getmObligationID() != null ? 1 : 0);

        if (getmObligationID() != null) {
            out.writeInt(getmObligationID());
        }

        out.writeInt(getmRemoteCustomLabel() != null ? 1 : 0);

        if (getmRemoteCustomLabel() != null) {
            out.writeParcelable(getmRemoteCustomLabel(), flags);
        }

        out.writeInt(getAuditCompanyCustomFields() != null ? 1 : 0);

        if (getAuditCompanyCustomFields() != null) {
            out.writeList(getAuditCompanyCustomFields());
        }

        out.writeInt(getTags() != null ? 1 : 0);

        if (getTags() != null) {
            out.writeList(getTags());
        }

        // facilityAssetId is last in the layout, matching the final read in readFromParcel.
        out.writeInt(getFacilityAssetId() != null ? 1 : 0);

        if (getFacilityAssetId() != null) {
            out.writeLong(getFacilityAssetId());
        }
    }
}
