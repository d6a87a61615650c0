/*
 * Maps one internal action between three forms: JSON through the Gson-annotated fields, a SQLite
 * row whose columns all carry the "internalaction_" prefix (read by the Cursor constructor,
 * written by populateContentValues), and a Parcel. The Cursor and ContentValues paths must stay in
 * step column by column. The two id lists are stored in their columns as JSON text. Setting the
 * note-required flag, through its setter or the full constructor, also pushes it into
 * CorrectiveActionPrefs, so loading a row changes shared app state. The Parcel path carries only
 * the state handled by RemoteObjectWithAuth and its parent, not the action fields declared here.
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
import com.google.gson.reflect.TypeToken;
import com.belmenix.audit.NMKApplication;

import app.session.CorrectiveActionPrefs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RemoteInternalActionsItems extends RemoteObjectWithAuth implements Parcelable {

	/**
	 * Names the column that holds the server action id; getIdentifiers in this class does not
	 * build a map from it.
	 */
	public static final String[] IDENTIFIERS = { "internalaction_actionId" };

	@Expose
	@SerializedName("due_date")
	private String mDueDate;

	@Expose
	@SerializedName("complete_note")
	private String mCompleteNote;

	@Expose
	@SerializedName("responsible_group_id")
	private String mResponsibleGroupId;

	@Expose
	@SerializedName("recurrence_end_date")
	private String mRecurrenceEndDate;

	@Expose
	@SerializedName("frequency_count")
	private String mFrequencyCount;

	@Expose
	@SerializedName("frequency_unit")
	private String mFrequencyUnit;

	@Expose
	@SerializedName("original_type")
	private String mOriginalType;

	/**
	 * Persisted in the "internalaction_templatesIds" column as a JSON array such as "[3,7]".
	 */
	@Expose
	@SerializedName("company_template_ids")
	private List<Long> companyTemplateIds;

	/**
	 * Persisted in the column spelled "internalaction_tagsTds", which both the reader and the
	 * writer must keep using.
	 */
	@Expose
	@SerializedName("department_tag_ids")
	private List<Long> mDepartmentTagIds;

	/**
	 * Neither the Cursor constructor nor populateContentValues handles this list or mActivityIds,
	 * so they exist only after JSON parsing or the full constructor.
	 */
	@Expose
	@SerializedName("activity_section_ids")
	private List<Long> mActivitySectionIds;

	@Expose
	@SerializedName("activity_ids")
	private List<Long> mActivityIds;

	/**
	 * Filled only by JSON or its setter; it has no database column here.
	 */
	@Expose
	@SerializedName("custom_fields")
	private List<InternalActionCompanyCustomField> mCompanyCustomFields;

	/**
	 * The JSON "id" is the server action id, kept apart from the inherited local row id, which is
	 * read from "internalaction__id".
	 */
	@Expose
	@SerializedName("id")
	private Long mActionId;

	@Expose
	@SerializedName("completed_at")
	private String mCompletedAt;

	@Expose
	@SerializedName("created_by_id")
	private Long mCreatedById;

	@Expose
	@SerializedName("note_required")
	private Boolean mNoteRequired;

	@Expose
	@SerializedName("company_id")
	private Long mCompanyId;

	@Expose
	@SerializedName("completed")
	private Boolean mCompleted;

	@Expose
	@SerializedName("assigned_by_id")
	private Long mAssignedById;

	@Expose
	@SerializedName("facility_asset_id")
	private Long mFacilityAssetId;

	@Expose
	@SerializedName("facility_id")
	private Long mFacilityId;

	@Expose
	@SerializedName("note")
	private String mNote;

	@Expose
	@SerializedName("title")
	private String mTitle;

	// Builds an item from a cursor row whose columns carry the "internalaction_" prefix
	@SuppressLint("Range")
	public RemoteInternalActionsItems(Cursor cursor) {
		// Every column named here must be in the cursor's projection: getColumnIndex returns -1
		// for a missing one, which @SuppressLint("Range") hides from lint. A field whose column is
		// SQL NULL is left unset and keeps its null or inherited default.
		if (!cursor.isNull(cursor.getColumnIndex("internalaction__id"))) {
			setId(cursor.getLong(cursor.getColumnIndex("internalaction__id")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_createdAt"))) {
			setCreatedAt(cursor.getString(cursor.getColumnIndex("internalaction_createdAt")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_updatedAt"))) {
			setUpdatedAt(cursor.getString(cursor.getColumnIndex("internalaction_updatedAt")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_syncStatus"))) {
			// The stored value is decoded with getSyncStatusForCode, while populateContentValues
			// writes ordinal(), so the round trip relies on the codes matching the enum order.
			setSyncStatus(SyncStatus.getSyncStatusForCode(cursor.getInt(cursor
					.getColumnIndex("internalaction_syncStatus"))));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_isDeleted"))) {
			// Booleans are stored as integers; 1 gives true and any other value, such as 0, gives
			// false.
			setIsDeleted(cursor.getInt(cursor.getColumnIndex("internalaction_isDeleted")) == 1);
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_actionId"))) {

			setmActionId(cursor.getLong(cursor.getColumnIndex("internalaction_actionId")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_title"))) {

			setmTitle(cursor.getString(cursor.getColumnIndex("internalaction_title")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_dueDate"))) {

			setmDueDate(cursor.getString(cursor.getColumnIndex("internalaction_dueDate")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_note"))) {
			setmNote(cursor.getString(cursor.getColumnIndex("internalaction_note")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_responsibleGroupId"))) {

			setmResponsibleGroupId(cursor.getString(cursor.getColumnIndex("internalaction_responsibleGroupId")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_createdById"))) {

			setmCreatedById(cursor.getLong(cursor.getColumnIndex("internalaction_createdById")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_facilityId"))) {

			setmFacilityId(cursor.getLong(cursor.getColumnIndex("internalaction_facilityId")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_facilityAssetId"))) {

			setmFacilityAssetId(cursor.getLong(cursor.getColumnIndex("internalaction_facilityAssetId")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_frequencyCount"))) {

			setmFrequencyCount(cursor.getString(cursor.getColumnIndex("internalaction_frequencyCount")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_frequencyUnit"))) {

			setmFrequencyUnit(cursor.getString(cursor.getColumnIndex("internalaction_frequencyUnit")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_recurrenceEndDate"))) {

			setmRecurrenceEndDate(cursor.getString(cursor.getColumnIndex("internalaction_recurrenceEndDate")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_originalType"))) {

			setmOriginalType(cursor.getString(cursor.getColumnIndex("internalaction_originalType")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_assignedById"))) {

			setmAssignedById(cursor.getLong(cursor.getColumnIndex("internalaction_assignedById")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_companyId"))) {

			setmCompanyId(cursor.getLong(cursor.getColumnIndex("internalaction_companyId")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_completed"))) {

			setmCompleted(
					cursor.getInt(cursor.getColumnIndex("internalaction_completed")) == 1);
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_completedAt"))) {

			setmCompletedAt(cursor.getString(cursor.getColumnIndex("internalaction_completedAt")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_completionNote"))) {

			// The column is named completionNote, but it fills mCompleteNote, the field bound to
			// JSON "complete_note".
			setmCompleteNote(
					cursor.getString(cursor.getColumnIndex("internalaction_completionNote")));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_noterequired"))) {

			// Goes through the setter, so reading a row with noterequired = 1 also writes true
			// into CorrectiveActionPrefs as a side effect.
			setmNoteRequired(
					cursor.getInt(cursor.getColumnIndex("internalaction_noterequired")) == 1);
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_tagsTds"))) {

			// The anonymous TypeToken subclass keeps the generic List<Long> type that erasure
			// would drop, so Gson builds Long elements: the text "[3,7]" becomes a list holding 3L
			// and 7L.
			Type listType = new TypeToken<List<Long>>() {
			}.getType();

			Gson gson = new Gson();
			// A stored "[]" gives an empty list rather than null, which matches what
			// populateContentValues writes for a null list.
			setmDepartmentTagIds(gson.fromJson(cursor.getString(cursor.getColumnIndex(
					"internalaction_tagsTds")),
					listType));
		}

		if (!cursor.isNull(cursor.getColumnIndex("internalaction_templatesIds"))) {

			Type listType = new TypeToken<List<Long>>() {
			}.getType();

			Gson gson = new Gson();
			// Same decoding as the tag list; the two lists use separate TypeToken and Gson
			// instances.
			setCompanyTemplateIds(gson.fromJson(
					cursor.getString(cursor.getColumnIndex("internalaction_templatesIds")),
					listType));
		}

	}

	// Empty constructor
	public RemoteInternalActionsItems() {
	}

	// Parcelable constructor
	public RemoteInternalActionsItems(Parcel in) {
		// Only inherited state is restored, matching writeToParcel; every field declared in this
		// class stays null after unparceling.
		super(in);
	}

	/**
	 * Builds an item from separate values. It does not set the inherited id, sync status or
	 * deleted flag, and it leaves mCompleteNote and the custom fields null.
	 */
	public RemoteInternalActionsItems(Long mActionId, String mTitle, List<Long> companyTemplateIds, String mDueDate,
			String mNote, String mResponsibleGroupId, Long mCreatedById, Long mFacilityId, Long mFacilityAssetId,
			String mFrequencyCount, String mFrequencyUnit,
			String mRecurrenceEndDate, String mOriginalType, List<Long> mDepartmentTagIds,
			List<Long> mActivitySectionIds, List<Long> mActivityIds, Long mAssignedById, Long mCompanyId,
			Boolean mCompleted, String mCompletedAt,
			String mCreatedAt, String mUpdatedAt, Boolean requiresNote) {
		this.mActionId = mActionId;
		this.mTitle = mTitle;
		this.companyTemplateIds = companyTemplateIds;
		this.mDueDate = mDueDate;
		this.mNote = mNote;
		this.mResponsibleGroupId = mResponsibleGroupId;
		this.mCreatedById = mCreatedById;
		this.mFacilityId = mFacilityId;
		this.mFacilityAssetId = mFacilityAssetId;
		this.mFrequencyCount = mFrequencyCount;
		this.mFrequencyUnit = mFrequencyUnit;
		this.mRecurrenceEndDate = mRecurrenceEndDate;
		this.mOriginalType = mOriginalType;
		this.mDepartmentTagIds = mDepartmentTagIds;
		this.mActivitySectionIds = mActivitySectionIds;
		this.mActivityIds = mActivityIds;
		this.mAssignedById = mAssignedById;
		this.mCompanyId = mCompanyId;
		this.mCompleted = mCompleted;
		this.mCompletedAt = mCompletedAt;
		setCreatedAt(mCreatedAt);
		setUpdatedAt(mUpdatedAt);
		// The field is assigned directly and then pushed to preferences on the next line, which
		// repeats what setmNoteRequired does.
		this.mNoteRequired = requiresNote;
		CorrectiveActionPrefs.INSTANCE.setNoteRequired(NMKApplication.getAppContext(), getmNoteRequired());

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only what the parent classes write: their own fields, then a presence flag and
		// the auth value. The Parcel constructor reads back the same layout.
		super.writeToParcel(dest, flags);
	}

	@Override
	public LinkedHashMap<String, String> getIdentifiers() {
		// Returns null instead of an identifier map, so callers must handle a null result for this
		// type.
		return null;
	}

	public List<InternalActionCompanyCustomField> getCompanyCustomFields() {
		return mCompanyCustomFields;
	}

	public List<Long> getCompanyTemplateIds() {
		return companyTemplateIds;
	}

	public Long getmActionId() {
		return mActionId;
	}

	public List<Long> getmActivityIds() {
		return mActivityIds;
	}

	public List<Long> getmActivitySectionIds() {
		return mActivitySectionIds;
	}

	public Long getmAssignedById() {
		return mAssignedById;
	}

	public Long getmCompanyId() {
		return mCompanyId;
	}

	public String getmCompleteNote() {
		return mCompleteNote;
	}

	public Boolean getmCompleted() {
		return mCompleted;
	}

	public String getmCompletedAt() {
		return mCompletedAt;
	}

	public Long getmCreatedById() {
		return mCreatedById;
	}

	public List<Long> getmDepartmentTagIds() {
		return mDepartmentTagIds;
	}

	public String getmDueDate() {
		return mDueDate;
	}

	public Long getmFacilityAssetId() {
		return mFacilityAssetId;
	}

	public Long getmFacilityId() {
		return mFacilityId;
	}

	public String getmFrequencyCount() {
		return mFrequencyCount;
	}

	public String getmFrequencyUnit() {
		return mFrequencyUnit;
	}

	public String getmNote() {
		return mNote;
	}

	public Boolean getmNoteRequired() {
		return mNoteRequired;
	}

	public String getmOriginalType() {
		return mOriginalType;
	}

	public String getmRecurrenceEndDate() {
		return mRecurrenceEndDate;
	}

	public String getmResponsibleGroupId() {
		return mResponsibleGroupId;
	}

	public String getmTitle() {
		return mTitle;
	}

	@Override
	public void populateContentValues(ContentValues values) {
		// Relies on a non-null auth. The base class starts it at Auth.ALL, but a call to
		// setAuth(null) would make toInt() fail here.
		values.put("internalaction_auth", getAuth().toInt());

		values.put("internalaction_createdAt", getCreatedAt());
		values.put("internalaction_updatedAt", getUpdatedAt());
		// A null sync status is stored as SQL NULL, and the Cursor constructor then skips it,
		// leaving the status unset.
		values.put("internalaction_syncStatus",
				getSyncStatus() != null ? getSyncStatus().ordinal() : null);
		// A Boolean passed to ContentValues is stored by SQLite as 1 or 0, which is what the
		// Cursor constructor compares against.
		values.put("internalaction_isDeleted", getIsDeleted());

		values.put("internalaction_actionId", getmActionId());
		values.put("internalaction_title", getmTitle());
		values.put("internalaction_dueDate", getmDueDate());
		values.put("internalaction_note", getmNote());
		values.put("internalaction_responsibleGroupId", getmResponsibleGroupId());
		values.put("internalaction_createdById", getmCreatedById());
		values.put("internalaction_facilityId", getmFacilityId());
		values.put("internalaction_facilityAssetId", getmFacilityAssetId());
		values.put("internalaction_frequencyCount", getmFrequencyCount());
		values.put("internalaction_frequencyUnit", getmFrequencyUnit());
		values.put("internalaction_recurrenceEndDate", getmRecurrenceEndDate());
		values.put("internalaction_originalType", getmOriginalType());
		values.put("internalaction_assignedById", getmAssignedById());
		values.put("internalaction_companyId", getmCompanyId());
		values.put("internalaction_completed", getmCompleted());
		values.put("internalaction_completedAt", getmCompletedAt());
		// The inherited timestamps are written a second time under the actionCreatedAt and
		// actionUpdatedAt columns; the Cursor constructor reads only createdAt and updatedAt.
		values.put("internalaction_actionCreatedAt", getCreatedAt());
		values.put("internalaction_actionUpdatedAt", getUpdatedAt());

		values.put("internalaction_completionNote", getmCompleteNote());
		values.put("internalaction_noterequired", getmNoteRequired());

		// id lists are stored as JSON arrays

		List<Long> templatesIds = getCompanyTemplateIds() != null
				? new ArrayList<>(getCompanyTemplateIds()) : new ArrayList<Long>();
		// The list is copied into a new ArrayList before serializing, and a null list becomes an
		// empty one. For example, null is stored as "[]" and a list of 3 and 7 is stored as
		// "[3,7]".
		Gson gson = new Gson();
		String jsonFromJavaArrayListConvert = gson.toJson(templatesIds);
		values.put("internalaction_templatesIds", jsonFromJavaArrayListConvert);

		// Tag ids follow the same rule and are written under the "internalaction_tagsTds" column
		// that the Cursor constructor reads.
		List<Long> tagsIds = getmDepartmentTagIds() != null
				? new ArrayList<>(getmDepartmentTagIds()) : new ArrayList<Long>();
		Gson gson2 = new Gson();
		String jsonFromArrayListTagsIds = gson2.toJson(tagsIds);
		values.put("internalaction_tagsTds", jsonFromArrayListTagsIds);

	}

	public void setCompanyCustomFields(List<InternalActionCompanyCustomField> mCompanyCustomFields) {
		this.mCompanyCustomFields = mCompanyCustomFields;
	}

	public void setCompanyTemplateIds(List<Long> companyTemplateIds) {
		this.companyTemplateIds = companyTemplateIds;
	}

	public void setmActionId(Long mActionId) {
		this.mActionId = mActionId;
	}

	public void setmActivityIds(List<Long> mActivityIds) {
		this.mActivityIds = mActivityIds;
	}

	public void setmActivitySectionIds(List<Long> mActivitySectionIds) {
		this.mActivitySectionIds = mActivitySectionIds;
	}

	public void setmAssignedById(Long mAssignedById) {
		this.mAssignedById = mAssignedById;
	}

	public void setmCompanyId(Long mCompanyId) {
		this.mCompanyId = mCompanyId;
	}

	public void setmCompleteNote(String mCompleteNote) {
		this.mCompleteNote = mCompleteNote;
	}

	public void setmCompleted(Boolean mCompleted) {
		this.mCompleted = mCompleted;
	}

	public void setmCompletedAt(String mCompletedAt) {
		this.mCompletedAt = mCompletedAt;
	}

	public void setmCreatedById(Long mCreatedById) {
		this.mCreatedById = mCreatedById;
	}

	public void setmDepartmentTagIds(List<Long> mDepartmentTagIds) {
		this.mDepartmentTagIds = mDepartmentTagIds;
	}

	public void setmDueDate(String mDueDate) {
		this.mDueDate = mDueDate;
	}

	public void setmFacilityAssetId(Long mFacilityAssetId) {
		this.mFacilityAssetId = mFacilityAssetId;
	}

	public void setmFacilityId(Long mFacilityId) {
		this.mFacilityId = mFacilityId;
	}

	public void setmFrequencyCount(String mFrequencyCount) {
		this.mFrequencyCount = mFrequencyCount;
	}

	public void setmFrequencyUnit(String mFrequencyUnit) {
		this.mFrequencyUnit = mFrequencyUnit;
	}

	public void setmNote(String mNote) {
		this.mNote = mNote;
	}

	public void setmNoteRequired(Boolean mNoteRequired) {
		this.mNoteRequired = mNoteRequired;
		// Every call writes the value, including null, into CorrectiveActionPrefs through the
		// application context, so the most recent item to set the flag decides the shared
		// preference.
		CorrectiveActionPrefs.INSTANCE.setNoteRequired(NMKApplication.getAppContext(), getmNoteRequired());
	}

	public void setmOriginalType(String mOriginalType) {
		this.mOriginalType = mOriginalType;
	}

	public void setmRecurrenceEndDate(String mRecurrenceEndDate) {
		this.mRecurrenceEndDate = mRecurrenceEndDate;
	}

	public void setmResponsibleGroupId(String mResponsibleGroupId) {
		this.mResponsibleGroupId = mResponsibleGroupId;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * Creates items through the Parcel constructor, so only inherited state survives a trip
	 * through an Intent or Bundle.
	 */
	public static final Parcelable.Creator<RemoteInternalActionsItems> CREATOR = new Parcelable.Creator<RemoteInternalActionsItems>() {
		@Override
		public RemoteInternalActionsItems createFromParcel(Parcel in) {
			return new RemoteInternalActionsItems(in);
		}

		@Override
		public RemoteInternalActionsItems[] newArray(int size) {
			return new RemoteInternalActionsItems[size];
		}
	};

}
