/*
 * Models a template record in four forms and moves it between them: JSON parsed by create and
 * written by serialize, a SQLite row read by the Cursor constructor and written by
 * populateContentValues with every column prefixed template_, and an Android Parcel handled by
 * writeToParcel and readFromParcel. The two parcel methods must keep the same field order. A null
 * column, an absent parcel flag or a missing JSON key leaves the matching field null, so any
 * getter may return null. The item list travels only through JSON. Tags and company custom fields
 * travel through JSON and the parcel but not through the row.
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RemoteTemplate extends RemoteObject {

    /**
     * Column names, in order, that getIdentifiers uses as keys; index 0 is the same column the
     * Cursor constructor reads the template id from.
     */
    public static final String[] IDENTIFIERS = new String[] {"template_templateId"};

    /**
     * Server-side template id, kept apart from the local row id set through setId; it is the only
     * value getIdentifiers returns.
     */
    @Expose
    @SerializedName("id")
    private Long                             mTemplateId;
    @SerializedName("language")
    @Expose
    private String                           mLanguage;
    @SerializedName("title")
    @Expose
    private String                           mTitle;
    @SerializedName("checklist_company_custom_fields")
    @Expose
    private List<RemoteTemplateCompanyCustomField> mCompanyCustomFields;
    @SerializedName("scope")
    @Expose
    private String                           mScope;
    @SerializedName("statuses")
    @Expose
    private String                           mStatuses;
    @SerializedName("linkify_items")
    @Expose
    private Boolean                          mLinkifyItems;
    /**
     * Filled only by Gson in create or by setItems; no other path here stores or restores it.
     */
    @SerializedName("items")
    @Expose
    private ArrayList<RemoteTemplateItem>           mItems;
    @SerializedName("price_in_cents")
    @Expose
    private Integer                          mPriceInCents;
    @SerializedName("apple_purchase_id")
    @Expose
    private String                           mApplePuchaseId;
    @SerializedName("use_count")
    @Expose
    private Integer                          mUseCount;
    @SerializedName("download_count")
    @Expose
    private Integer                          mDownloadCount;
    @SerializedName("unlocked")
    @Expose
    private Boolean                          mUnlocked;
    @SerializedName("items_updated_at")
    @Expose
    private String                           mItemsUpdatedAt;
    @SerializedName("url")
    @Expose
    private String                           mUrl;
    /**
     * Has no SerializedName, so plain new Gson() reads and writes it under its field name
     * mCompanyId; it also comes from the template_companyId column and the parcel.
     */
    private Long                             mCompanyId;
    @SerializedName("custom_labels")
    @Expose
    private RemoteCustomLabel mRemoteCustomLabel;
    @SerializedName("department_tags")
    @Expose
    private List<RemoteTag>  mTags;

    /**
     * Lets Android rebuild a RemoteTemplate from a Parcel by handing it to the Parcel constructor.
     */
    public static Parcelable.Creator<RemoteTemplate> CREATOR = new Parcelable.Creator<RemoteTemplate>() {
        @Override
        public RemoteTemplate createFromParcel(Parcel parcel) {
            return new RemoteTemplate(parcel);
        }

        @Override
        public RemoteTemplate[] newArray(int size) {
            return new RemoteTemplate[size];
        }
    };

    /**
     * Used by callers that fill the object through setters; Gson can also use it when parsing in
     * create.
     */
    public RemoteTemplate() {
    }

    /**
     * Builds a template from the current row of a cursor whose columns use the template_ prefix.
     * Each column is read only when it is not SQL NULL, so null columns leave the field null. The
     * Range lint check is suppressed because getColumnIndex returns -1 for an absent column, so
     * the cursor must contain every column named here. Integer flags become true only when they
     * equal 1, so a stored 2 reads as false.
     */
    @SuppressLint("Range")
    public RemoteTemplate(Cursor cursor) {

        // Id
        if (!cursor.isNull(cursor.getColumnIndex("template__id"))) {
            setId(cursor.getLong(cursor.getColumnIndex("template__id")));
        }

        // Created at
        if (!cursor.isNull(cursor.getColumnIndex("template_createdAt"))) {
            setCreatedAt(cursor.getString(cursor.getColumnIndex("template_createdAt")));
        }

        // Updated at
        if (!cursor.isNull(cursor.getColumnIndex("template_updatedAt"))) {
            setUpdatedAt(cursor.getString(cursor.getColumnIndex("template_updatedAt")));
        }

        // Sync status
        if (!cursor.isNull(cursor.getColumnIndex("template_syncStatus"))) {
            // The column holds the int that populateContentValues writes, SyncStatus.ordinal(),
            // and it is turned back into a SyncStatus by getSyncStatusForCode.
            setSyncStatus(SyncStatus.getSyncStatusForCode(cursor.getInt(cursor.getColumnIndex("template_syncStatus"))));
        }

        // Deleted state
        if (!cursor.isNull(cursor.getColumnIndex("template_isDeleted"))) {
            setIsDeleted(cursor.getInt(cursor.getColumnIndex("template_isDeleted")) == 1);
        }

        // Identifiers
        if (!cursor.isNull(cursor.getColumnIndex("template_templateId"))) {
            setTemplateId(cursor.getLong(cursor.getColumnIndex("template_templateId")));
        }

        // Info 
        if (!cursor.isNull(cursor.getColumnIndex("template_language"))) {
            setLanguage(cursor.getString(cursor.getColumnIndex("template_language")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("template_scope"))) {
            setScope(cursor.getString(cursor.getColumnIndex("template_scope")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("template_statuses"))) {
            setStatuses(cursor.getString(cursor.getColumnIndex("template_statuses")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("template_title"))) {
            setTitle(cursor.getString(cursor.getColumnIndex("template_title")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("template_linkifyItems"))) {
            setLinkifyItems(cursor.getInt(cursor.getColumnIndex("template_linkifyItems")) == 1);
        }
        if (!cursor.isNull(cursor.getColumnIndex("template_priceInCents"))) {
            setPriceInCents(cursor.getInt(cursor.getColumnIndex("template_priceInCents")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("template_applePurchaseId"))) {
            setApplePuchaseId(cursor.getString(cursor.getColumnIndex("template_applePurchaseId")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("template_useCount"))) {
            setUseCount(cursor.getInt(cursor.getColumnIndex("template_useCount")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("template_downloadCount"))) {
            setDownloadCount(cursor.getInt(cursor.getColumnIndex("template_downloadCount")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("template_unlocked"))) {
            setUnlocked(cursor.getInt(cursor.getColumnIndex("template_unlocked")) == 1);
        }
        if (!cursor.isNull(cursor.getColumnIndex("template_itemsUpdatedAt"))) {
            setItemsUpdatedAt(cursor.getString(cursor.getColumnIndex("template_itemsUpdatedAt")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("template_url"))) {
            setUrl(cursor.getString(cursor.getColumnIndex("template_url")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("template_companyId"))) {
            setCompanyId(cursor.getLong(cursor.getColumnIndex("template_companyId")));
        }
        // The label is kept as one JSON text column and parsed back with Gson here; Gson throws if
        // the stored text is not valid JSON.
        if (!cursor.isNull(cursor.getColumnIndex("template_cutom_label"))) {
        	Gson gson = new Gson();
        	RemoteCustomLabel customLabel = gson.fromJson(cursor.getString(cursor.getColumnIndex("template_cutom_label")), RemoteCustomLabel.class);
        	setmRemoteCustomLabel(customLabel);
        }

       
    }

    /**
     * Used by CREATOR; the parcel is handed to the superclass constructor as is.
     */
    public RemoteTemplate(Parcel parcel) {
        super(parcel);
    }

    /**
     * Parses a JSON string into a new template, filling fields from their SerializedName keys and
     * mCompanyId from its field name; keys absent from the JSON leave fields null, and malformed
     * JSON makes Gson throw JsonSyntaxException.
     */
    public static RemoteTemplate create(String data) {
        Gson gson = new Gson();
        RemoteTemplate template = gson.fromJson(data, RemoteTemplate.class);
        return template;
    }

    public String getApplePuchaseId() {
        return mApplePuchaseId;
    }

    public List<RemoteTemplateCompanyCustomField> getCompanyCustomFields() {
        return mCompanyCustomFields;
    }

    public Long getCompanyId() {
        return mCompanyId;
    }

    public Integer getDownloadCount() {
        return mDownloadCount;
    }


    /**
     * Returns a one-entry map from the template id column to the template id as text, for example
     * {template_templateId=42}; string concatenation turns a null id into the text null rather
     * than failing.
     */
    @Override
    public LinkedHashMap<String, String> getIdentifiers() {
        LinkedHashMap<String, String> identifiers = new LinkedHashMap<String, String>();
        identifiers.put(IDENTIFIERS[0], getTemplateId() + "");
        return identifiers;
    }

    public List<RemoteTemplateItem> getItems() {
        return mItems;
    }

    public String getItemsUpdatedAt() {
        return mItemsUpdatedAt;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public Boolean getLinkifyItems() {
        return mLinkifyItems;
    }

    public Integer getPriceInCents() {
        return mPriceInCents;
    }

    public String getScope() {
        return mScope;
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

    public Boolean getUnlocked() {
        return mUnlocked;
    }

    public String getUrl() {
        return mUrl;
    }

    public Integer getUseCount() {
        return mUseCount;
    }

    public RemoteCustomLabel getmRemoteCustomLabel() {
		return mRemoteCustomLabel;
	}

	/**
	 * Treats a missing price the same as a zero price: null gives true, 0 gives true, 199 gives
	 * false. The null test runs first, so the later == 0 never unboxes a null Integer.
	 */
	public boolean isFree() {
        return (getPriceInCents() == null || getPriceInCents() == 0);
    }

    /**
     * Writes every stored column for this template into contentValues, keyed as the Cursor
     * constructor reads them. Boolean values go into SQLite as 1 or 0, which the Cursor
     * constructor reads back with == 1. Items, tags and company custom fields are not written
     * here.
     */
    @Override
    public void populateContentValues(ContentValues contentValues) {
        contentValues.put("template_createdAt", getCreatedAt());
        contentValues.put("template_updatedAt", getUpdatedAt());
        // Stores the enum's ordinal, or null when no status is set, so the column can stay empty.
        contentValues.put("template_syncStatus", getSyncStatus() != null ? getSyncStatus().ordinal() : null);
        contentValues.put("template_isDeleted", getIsDeleted());

        // Identifiers
        contentValues.put("template_templateId", getTemplateId());

        // Populate all the available objects
        contentValues.put("template_language", getLanguage());
        contentValues.put("template_title", getTitle());
        contentValues.put("template_scope", getScope());
        contentValues.put("template_statuses", getStatuses());
        contentValues.put("template_linkifyItems", getLinkifyItems());
        contentValues.put("template_priceInCents", getPriceInCents());
        contentValues.put("template_applePurchaseId", getApplePuchaseId());
        contentValues.put("template_useCount", getUseCount());
        contentValues.put("template_downloadCount", getDownloadCount());
        contentValues.put("template_unlocked", getUnlocked());
        contentValues.put("template_itemsUpdatedAt", getItemsUpdatedAt());
        contentValues.put("template_url", getUrl());
        // The Cursor constructor never reads this column back.
        contentValues.put("template_page", 0); // Page is always stored as 0
        contentValues.put("template_companyId", getCompanyId());
        // The label becomes a JSON string for its single text column; when the label is null the
        // key is left out of contentValues altogether instead of being put as null.
        if (getmRemoteCustomLabel() != null) contentValues.put("template_cutom_label", new Gson().toJson(getmRemoteCustomLabel()));

        
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them, after the superclass has
     * read its own part. Each field is preceded by an int flag, and only a flag of 1 means a value
     * follows. A mismatch in order or in a single flag shifts every later read onto the wrong
     * bytes.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);

        // Read the parcelable object
        if (parcel.readInt() == 1) {
            setId(parcel.readLong());
        }
        if (parcel.readInt() == 1) {
            setTemplateId(parcel.readLong());
        }
        if (parcel.readInt() == 1) {
            setLanguage(parcel.readString());
        }
        if (parcel.readInt() == 1) {
            setTitle(parcel.readString());
        }
        if (parcel.readInt() == 1) {
            setScope(parcel.readString());
        }
        if (parcel.readInt() == 1) {
            setStatuses(parcel.readString());
        }
        if (parcel.readInt() == 1) {
            // A flag of 1 is followed by a second int holding the value itself, 1 for true and 0
            // for false.
            setLinkifyItems(parcel.readInt() == 1);
        }
        if (parcel.readInt() == 1) {
            setPriceInCents(parcel.readInt());
        }
        if (parcel.readInt() == 1) {
            setApplePuchaseId(parcel.readString());
        }
        if (parcel.readInt() == 1) {
            setUseCount(parcel.readInt());
        }
        if (parcel.readInt() == 1) {
            setDownloadCount(parcel.readInt());
        }
        if (parcel.readInt() == 1) {
            setUnlocked(parcel.readInt() == 1);
        }
        if (parcel.readInt() == 1) {
            setItemsUpdatedAt(parcel.readString());
        }
        if (parcel.readInt() == 1) {
            setUrl(parcel.readString());
        }
        if (parcel.readInt() == 1) {
            setCompanyId(parcel.readLong());
        }
        if (parcel.readInt() == 1) {
            // The class loader lets the Parcel find the RemoteCustomLabel class named in the
            // stream.
            setmRemoteCustomLabel(parcel.readParcelable(RemoteCustomLabel.class.getClassLoader()));
        }

        // readArrayList returns a raw list, so its contents are copied into a typed ArrayList; the
        // class loader lets the Parcel find the element class when rebuilding each field.
        if (parcel.readInt() == 1) {
            ArrayList<RemoteTemplateCompanyCustomField> companyCustomFields = new ArrayList<>();
            companyCustomFields.addAll(parcel.readArrayList(RemoteTemplateCompanyCustomField.class.getClassLoader()));
            setCompanyCustomFields(companyCustomFields);
        }

        if (parcel.readInt() == 1) {
            setTags(parcel.readArrayList(RemoteTag.class.getClassLoader()));
        }
        
    }



    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);

    }

    public void setApplePuchaseId(String applePuchaseId) {
        mApplePuchaseId = applePuchaseId;
    }

    public void setCompanyCustomFields(List<RemoteTemplateCompanyCustomField> companyCustomFields) {
        this.mCompanyCustomFields = companyCustomFields;
    }

    public void setCompanyId(Long companyId) {
        mCompanyId = companyId;
    }

    public void setDownloadCount(Integer downloadCount) {
        mDownloadCount = downloadCount;
    }

    public void setItems(ArrayList<RemoteTemplateItem> items) {
        mItems = items;
    }

    public void setItemsUpdatedAt(String itemsUpdatedAt) {
        mItemsUpdatedAt = itemsUpdatedAt;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setLinkifyItems(Boolean linkifyItems) {
        mLinkifyItems = linkifyItems;
    }

    public void setPriceInCents(Integer priceInCents) {
        mPriceInCents = priceInCents;
    }

    public void setScope(String scope) {
        mScope = scope;
    }

    public void setStatuses(String statuses) {
        mStatuses = statuses;
    }

    public void setTags(List<RemoteTag> tags) {
        mTags = tags;
    }

    public void setTemplateId(Long templateId) {
        mTemplateId = templateId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUnlocked(Boolean unlocked) {
        mUnlocked = unlocked;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setUseCount(Integer useCount) {
        mUseCount = useCount;
    }

    public void setmRemoteCustomLabel(RemoteCustomLabel remoteCustomLabel) {
		this.mRemoteCustomLabel = remoteCustomLabel;
	}
    
    /**
     * Writes the superclass part first. Each field then gets an int flag, 1 if the field is
     * non-null and 0 otherwise, followed by the value only when the flag is 1. For example, a null
     * title writes just 0, and a title of Safety writes 1 then Safety. readFromParcel must read in
     * this same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // Write the parcelable object
        super.writeToParcel(parcel, i);
        parcel.writeInt(getId() != null ? 1 : 0);
        if (getId() != null) {
            parcel.writeLong(getId());
        }
        parcel.writeInt(getTemplateId() != null ? 1 : 0);
        if (getTemplateId() != null) {
            parcel.writeLong(getTemplateId());
        }
        parcel.writeInt(getLanguage() != null ? 1 : 0);
        if (getLanguage() != null) {
            parcel.writeString(getLanguage());
        }
        parcel.writeInt(getTitle() != null ? 1 : 0);
        if (getTitle() != null) {
            parcel.writeString(getTitle());
        }
        parcel.writeInt(getScope() != null ? 1 : 0);
        if (getScope() != null) {
            parcel.writeString(getScope());
        }
        parcel.writeInt(getStatuses() != null ? 1 : 0);
        if (getStatuses() != null) {
            parcel.writeString(getStatuses());
        }
        // Boolean values take two ints: the presence flag and then 1 or 0 for the value.
        parcel.writeInt(getLinkifyItems() != null ? 1 : 0);
        if (getLinkifyItems() != null) {
            parcel.writeInt(getLinkifyItems() ? 1 : 0);
        }
        parcel.writeInt(getPriceInCents() != null ? 1 : 0);
        if (getPriceInCents() != null) {
            parcel.writeInt(getPriceInCents());
        }
        parcel.writeInt(getApplePuchaseId() != null ? 1 : 0);
        if (getApplePuchaseId() != null) {
            parcel.writeString(getApplePuchaseId());
        }
        parcel.writeInt(getUseCount() != null ? 1 : 0);
        if (getUseCount() != null) {
            parcel.writeInt(getUseCount());
        }
        parcel.writeInt(getDownloadCount() != null ? 1 : 0);
        if (getDownloadCount() != null) {
            parcel.writeInt(getDownloadCount());
        }
        parcel.writeInt(getUnlocked() != null ? 1 : 0);
        if (getUnlocked() != null) {
            parcel.writeInt(getUnlocked() ? 1 : 0);
        }
        parcel.writeInt(getItemsUpdatedAt() != null ? 1 : 0);
        if (getItemsUpdatedAt() != null) {
            parcel.writeString(getItemsUpdatedAt());
        }
        parcel.writeInt(getUrl() != null ? 1 : 0);
        if (getUrl() != null) {
            parcel.writeString(getUrl());
        }
        parcel.writeInt(getCompanyId() != null ? 1 : 0);
        if (getCompanyId() != null) {
            parcel.writeLong(getCompanyId());
        }
        // The label is written as a nested Parcelable, so RemoteCustomLabel supplies its own
        // layout inside this stream.
        parcel.writeInt(getmRemoteCustomLabel() != null ? 1 : 0);
        if (getmRemoteCustomLabel() != null) {
            parcel.writeParcelable(getmRemoteCustomLabel(), i);
        }

        // writeList writes each element along with its class name, which is why the reader passes
        // a class loader.
        parcel.writeInt(getCompanyCustomFields() != null ? 1 : 0);
        if (getCompanyCustomFields() != null) {
            parcel.writeList(getCompanyCustomFields());
        }

        parcel.writeInt(getTags() != null ? 1 : 0);
        if (getTags() != null) {
            parcel.writeList(getTags());
        }

    }
}
