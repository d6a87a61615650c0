/*
 * Holds one audit template item in three forms: as received from the server through Gson, as a
 * local SQLite row whose columns carry a templateItem_ prefix, and as passed between Android
 * components in a Parcel. The cursor constructor copies each non-null column and rebuilds the
 * paired status text and color list from two comma-separated columns. It then reads the
 * templatemedia table and keeps the media whose audit item id or local template id equals this
 * item's template item id. populateContentValues goes the other way and flattens the status pairs
 * back into those two columns. writeToParcel and readFromParcel must keep the same field order,
 * with a presence flag before each value, after the superclass's own fields.
 */
package com.belmenix.audit.models.remote;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.NMKApplication;

import app.audit.tasks.AuditUtilsKt;
import app.database.tables.AuditDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The id, timestamps, sync status and deleted flag are reached through setters and getters
 * declared above this class; this class adds the template item's own fields and the templatemedia
 * files attached to it.
 */
public class RemoteTemplateItem extends RemoteObject implements Parcelable {
    // -------------------------
    // Constants.
    // -------------------------

    /**
     * Identifiers.
     */
    public static final String[] IDENTIFIERS = new String[]{
            "templateItem_templateItemId"
    };

    /**
     * Parcelable.
     */
    public static Parcelable.Creator<RemoteTemplateItem> CREATOR = new Parcelable.Creator<RemoteTemplateItem>() {
        // Rebuilds an item through the parcel constructor; the parcel must have been written by
        // writeToParcel so that the flags and values line up.
        public RemoteTemplateItem createFromParcel(Parcel in) {
            return new RemoteTemplateItem(in);
        }

        // Returns an array of the requested size with every slot null, as the Parcelable contract
        // expects of newArray.
        public RemoteTemplateItem[] newArray(int size) {
            return new RemoteTemplateItem[size];

        }
    };

    // -------------------------
    // Fields.
    // -------------------------

    /**
     * Local template Id.
     */
    private Long mLocalTemplateId;
    /**
     * Template item ID.
     */
    @Expose
    @SerializedName("id")
    private Long mTemplateItemId;
    /**
     * Name
     */
    @Expose
    @SerializedName("name")
    private String mName;
    /**
     * Status.
     */
    @Expose
    @SerializedName("status")
    private String mStatus;
    /**
     * Status value.
     */
    @Expose
    @SerializedName("status_value")
    private Integer mStatusValue;
    /**
     * Notes.
     */
    @Expose
    @SerializedName("notes")
    private String mNotes;
    /**
     * Requirement.
     */
    @Expose
    @SerializedName("requirement")
    private String mRequirement;
    /**
     * Weight.
     */
    @Expose
    @SerializedName("weight")
    private Integer mWeight;
    /**
     * Grouping.
     */
    @Expose
    @SerializedName("grouping")
    private String mGrouping;
    /**
     * Position.
     */
    @Expose
    @SerializedName("position")
    private Integer mPosition;
    /**
     * Details.
     */
    @Expose
    @SerializedName("details")
    private String mDetails;
    /**
     * Details with links.
     */
    @Expose
    @SerializedName("details_with_links")
    private String mDetailsWithLinks;
    /**
     * Additional info.
     */
    @Expose
    @SerializedName("additional_info")
    private String mAdditionalInfo;
    /**
     * Holds pairs of status strings: index 0 of each inner list is the status text and index 1 is
     * its color, which is the layout the cursor constructor builds and populateContentValues reads
     * back.
     */
    @Expose
    @SerializedName("item_statuses")
    private List<List<String>> itemStatuses;
    /**
     * Raw color list from the templateItem_statuscolor column. It has no Gson annotations, and
     * populateContentValues never writes it, because those columns are rebuilt from itemStatuses.
     */
    private String textStatusColor;
    /**
     * Raw text list from the templateItem_statustext column, kept alongside the parsed pairs in
     * itemStatuses.
     */
    private String textStatusText;
    /**
     * Files.
     */
    @Expose
    @SerializedName("files")
    private List<RemoteMedia> mFiles;
    /**
     * Files updated at.
     */
    @Expose
    @SerializedName("files_updated_at")
    private String mFilesUpdatedAt;
    /**
     * Url.
     */
    @Expose
    @SerializedName("url")
    private String mUrl;
    /**
     * Jump Indicator.
     */
    @Expose
    @SerializedName("jump_indicator")
    private String mJumpIndicator;
    /**
     * Jump Code.
     */
    @Expose
    @SerializedName("jump_code")
    private String mJumpCode;
    /**
     * Question code.
     */
    @Expose
    @SerializedName("question_code")
    private String mQuestionCode;


    // -------------------------
    // Constructors.
    // -------------------------

    /**
     * Constructor. Reads the item from a cursor row and loads its template media.
     */
    @SuppressLint("Range")
    public RemoteTemplateItem(Cursor resultSet) {
        // Starts with an empty list so that an item whose color or text column is NULL still
        // returns a non-null list. Every column below is copied only when it is not SQL NULL;
        // otherwise the matching field keeps its default null.
        itemStatuses = new ArrayList<List<String>>();
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem__id"))) {
            setId(resultSet.getLong(resultSet
                    .getColumnIndex("templateItem__id")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_createdAt"))) {
            setCreatedAt(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_createdAt")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_updatedAt"))) {
            setUpdatedAt(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_updatedAt")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_syncStatus"))) {
            // The stored integer is turned back into the enum through
            // SyncStatus.getSyncStatusForCode.
            setSyncStatus(SyncStatus.getSyncStatusForCode(resultSet.getInt(resultSet
                    .getColumnIndex("templateItem_syncStatus"))));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_isDeleted"))) {
            // Only the value 1 reads as deleted; 0 or any other integer gives false.
            setIsDeleted(resultSet.getInt(resultSet
                    .getColumnIndex("templateItem_isDeleted"))==1?true:false);
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_localTemplateId"))) {
            setLocalTemplateId(resultSet.getLong(resultSet
                    .getColumnIndex("templateItem_localTemplateId")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_templateItemId"))) {
            // This remote id is set before the media lookup further down, which matches files
            // against it.
            setTemplateItemId(resultSet.getLong(resultSet
                    .getColumnIndex("templateItem_templateItemId")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_name"))) {
            setName(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_name")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_status"))) {
            setStatus(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_status")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_statusValue"))) {
            setStatusValue(resultSet.getInt(resultSet
                    .getColumnIndex("templateItem_statusValue")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_notes"))) {
            setNotes(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_notes")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_requirement"))) {
            setRequirement(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_requirement")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_weight"))) {
            setWeight(resultSet.getInt(resultSet
                    .getColumnIndex("templateItem_weight")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_grouping"))) {
            setGrouping(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_grouping")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_position"))) {
            setPosition(resultSet.getInt(resultSet
                    .getColumnIndex("templateItem_position")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_details"))) {
            setDetails(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_details")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_detailsWithLinks"))) {
            setDetailsWithLinks(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_detailsWithLinks")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_additionalInfo"))) {
            setAdditionalInfo(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_additionalInfo")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_filesUpdatedAt"))) {
            setFilesUpdatedAt(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_filesUpdatedAt")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_url"))) {
            setUrl(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_url")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_jumpindicator"))) {
            setmJumpIndicator(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_jumpindicator")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_jumpcode"))) {
            setmJumpCode(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_jumpcode")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_questioncode"))) {
            setmQuestionCode(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_questioncode")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_statustext"))) {
            setTextStatusText(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_statustext")));
        }
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_statuscolor"))) {
            setTextStatusColor(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_statuscolor")));
        }
        // Both columns must be present to build pairs; if either is NULL, itemStatuses stays the
        // empty list created above.
        if (!resultSet.isNull(resultSet
                .getColumnIndex("templateItem_statuscolor")) && !resultSet.isNull(resultSet
                .getColumnIndex("templateItem_statustext"))) {

            ArrayList<String> colorStatuses = AuditUtilsKt.splitCommaList(resultSet.getString(resultSet
                           .getColumnIndex("templateItem_statuscolor")));
            ArrayList<String> textStatuses = AuditUtilsKt.splitCommaList(resultSet.getString(resultSet
                    .getColumnIndex("templateItem_statustext")));

            // Pair each status text with its color.
            ArrayList<List<String>> colorTextStatuses = new ArrayList<List<String>>();
            // The loop runs over the text list and pairs each entry with the color at the same
            // index. Text entries A and B with colors x and y give [[A, x], [B, y]]. The color
            // list needs at least as many entries as the text list.
            for(int i=0;i<textStatuses.size();i++){
                ArrayList<String> colorTextStatus = new ArrayList<String>();
                colorTextStatus.add(textStatuses.get(i));
                colorTextStatus.add(colorStatuses.get(i));
                colorTextStatuses.add(colorTextStatus);
            }
            setItemStatuses(colorTextStatuses);
        }
        // Read back after the column copies above, so it is null when templateItem_templateItemId
        // was NULL. An equals call with a null argument returns false, so such an item collects no
        // media.
        Long templateItemId = getTemplateItemId();
        // Gets the database through AuditDatabase.getInstance with the application context, so
        // callers need not pass a Context; the query runs on the calling thread.
        AuditDatabase auditDatabase = AuditDatabase.getInstance(NMKApplication.getAppContext());
        SQLiteDatabase sqLiteDatabase = auditDatabase.getReadableDatabase();
        // The query has no WHERE clause, so every templatemedia row is read and the filtering
        // happens in the loop below, once for each item constructed.
        String queryRemoteStamp = "SELECT * FROM templatemedia";
        Cursor cursorRemoteStamp = sqLiteDatabase.rawQuery(queryRemoteStamp, null);
        ArrayList<RemoteMedia> arrayStamp = new ArrayList<RemoteMedia>();
        if (cursorRemoteStamp != null) {
            // isAfterLast reports true for an empty cursor, so with no media rows the loop body
            // never runs and the files list stays empty.
            cursorRemoteStamp.moveToFirst();
            while (cursorRemoteStamp.isAfterLast() == false) {
                // Each row becomes a RemoteMedia and is kept when either its audit item id or its
                // local template id equals this item's template item id.
                RemoteMedia stamp = new RemoteMedia(cursorRemoteStamp, 0);
                if (stamp.getFkAuditItemId().equals(templateItemId) || stamp.getLocalTemplateId().equals(templateItemId))
                    arrayStamp.add(stamp);
                cursorRemoteStamp.moveToNext();
            }
        }
        // The files are replaced with the matches rather than merged, and the media cursor is
        // closed once the loop is done.
        setFiles(arrayStamp);
        cursorRemoteStamp.close();
    }


    /**
     * Constructor. Creates the item from a parcel.
     *
     * @param in Parcel in.
     */
    public RemoteTemplateItem(Parcel in) {
        super(in);
        // If the statuses list is still null once the superclass constructor returns, an empty
        // list takes its place, so getItemStatuses does not return null right after unparceling.
        if (itemStatuses == null) {
            itemStatuses = new ArrayList<List<String>>();
        }
    }

    // -------------------------
    // API.
    // -------------------------

    public int describeContents() {
        // Returns zero because the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public String getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public String getDetails() {
        return mDetails;
    }

    public String getDetailsWithLinks() {
        return mDetailsWithLinks;
    }

    public List<RemoteMedia> getFiles() {
        return mFiles;
    }

    public String getFilesUpdatedAt() {
        return mFilesUpdatedAt;
    }

    public String getGrouping() {
        return mGrouping;
    }

    /**
     * Keys the map by the templateItem_templateItemId column name and stores the remote id as
     * text; string concatenation turns a null id into the text null.
     */
    @Override
    public LinkedHashMap<String, String> getIdentifiers() {
        LinkedHashMap<String, String> identifiers = new LinkedHashMap<String, String>();
        identifiers.put(IDENTIFIERS[0], getTemplateItemId() + "");
        return identifiers;
    }

    public List<List<String>> getItemStatuses() {
        return itemStatuses;
    }

    public Long getLocalTemplateId() {
        return mLocalTemplateId;
    }

    public String getName() {
        return mName;
    }

    public String getNotes() {
        return mNotes;
    }

    public Integer getPosition() {
        return mPosition;
    }

    public String getRequirement() {
        return mRequirement;
    }

    public String getStatus() {
        return mStatus;
    }

    public Integer getStatusValue() {
        return mStatusValue;
    }

    public Long getTemplateItemId() {
        return mTemplateItemId;
    }

    public String getTextStatusColor() {
        return textStatusColor;
    }

    public String getTextStatusText() {
        return textStatusText;
    }

    public String getUrl() {
        return mUrl;
    }

    public Integer getWeight() {
        return mWeight;
    }

    public String getmJumpCode() {
        return mJumpCode;
    }

    public String getmJumpIndicator() {
        return mJumpIndicator;
    }

    public String getmQuestionCode() {
        return mQuestionCode;
    }

    /**
     * Maps every field to its column for an insert or update. Null fields are put as nulls, so on
     * an update they overwrite the existing column values rather than being skipped.
     */
    @Override
    public void populateContentValues(ContentValues cv) {
        cv.put("templateItem_createdAt", getCreatedAt());
        cv.put("templateItem_updatedAt", getUpdatedAt());
        // Stores the enum's ordinal, or null when no sync status is set; the cursor constructor
        // turns the number back through SyncStatus.getSyncStatusForCode.
        cv.put("templateItem_syncStatus", getSyncStatus()!=null? getSyncStatus().ordinal():null);
        // Put as a Boolean; on read, only the integer 1 counts as deleted.
        cv.put("templateItem_isDeleted", getIsDeleted());

        cv.put("templateItem_localTemplateId", getLocalTemplateId());
        cv.put("templateItem_templateItemId", getTemplateItemId());
        cv.put("templateItem_name", getName());
        cv.put("templateItem_status", getStatus());
        cv.put("templateItem_statusValue", getStatusValue());
        cv.put("templateItem_notes", getNotes());
        cv.put("templateItem_requirement", getRequirement());
        cv.put("templateItem_weight", getWeight());
        cv.put("templateItem_grouping", getGrouping());
        cv.put("templateItem_position", getPosition());
        cv.put("templateItem_details", getDetails());
        cv.put("templateItem_detailsWithLinks", getDetailsWithLinks());
        cv.put("templateItem_additionalInfo", getAdditionalInfo());
        cv.put("templateItem_filesUpdatedAt", getFilesUpdatedAt());
        cv.put("templateItem_url", getUrl());
        cv.put("templateItem_jumpindicator", getmJumpIndicator());
        cv.put("templateItem_jumpcode", getmJumpCode());
        cv.put("templateItem_questioncode", getmQuestionCode());

        // The two status columns are rebuilt from the pairs, not from textStatusText or
        // textStatusColor. For [[Open, x], [Done, y]], the text column becomes Open,Done and the
        // color column becomes x,y, the same comma form the cursor constructor splits. An empty
        // list puts neither column, so an update leaves both unchanged.
        if(getItemStatuses()!=null){
            StringBuffer buff = new StringBuffer();
            StringBuffer buffText = new StringBuffer();
            for(int i=0;i<getItemStatuses().size();i++){
                List<String> itemstatus = getItemStatuses().get(i);
                String status = itemstatus.get(0);
                String color = itemstatus.get(1);
                // A comma goes before every entry except the first, which is detected by the
                // buffer still being empty.
                if(!buffText.toString().equals("")){
                    buffText.append(",");
                }
                buffText.append(status);
                if(!buff.toString().equals("")){
                    buff.append(",");
                }
                buff.append(color);

                // Both columns are rewritten on every pass, so after the loop they hold the fully
                // joined lists.
                cv.put("templateItem_statuscolor", buff.toString());
                cv.put("templateItem_statustext", buffText.toString());
            }
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the superclass's own
     * fields. Each value is preceded by an int flag and is read only when that flag is 1, so a
     * field written as absent keeps its current value.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        if (in.readInt() == 1) {
            setLocalTemplateId(in.readLong());
        }
        if (in.readInt() == 1) {
            setTemplateItemId(in.readLong());
        }
        if (in.readInt() == 1) {
            setName(in.readString());
        }
        if (in.readInt() == 1) {
            setStatus(in.readString());
        }
        if (in.readInt() == 1) {
            setStatusValue(in.readInt());
        }
        if (in.readInt() == 1) {
            setNotes(in.readString());
        }
        if (in.readInt() == 1) {
            setRequirement(in.readString());
        }
        if (in.readInt() == 1) {
            setWeight(in.readInt());
        }
        if (in.readInt() == 1) {
            setGrouping(in.readString());
        }
        if (in.readInt() == 1) {
            setPosition(in.readInt());
        }
        if (in.readInt() == 1) {
            setDetails(in.readString());
        }
        if (in.readInt() == 1) {
            setDetailsWithLinks(in.readString());
        }
        if (in.readInt() == 1) {
            setAdditionalInfo(in.readString());
        }
        if (in.readInt() == 1) {
            setFilesUpdatedAt(in.readString());
        }
        if (in.readInt() == 1) {
            setUrl(in.readString());
        }
        if (in.readInt() == 1) {
            setmJumpIndicator(in.readString());
        }
        if (in.readInt() == 1) {
            setmJumpCode(in.readString());
        }
        if (in.readInt() == 1) {
            setmQuestionCode(in.readString());
        }
        if (in.readInt() == 1) {
            setTextStatusColor(in.readString());
        }
        if (in.readInt() == 1) {
            setTextStatusText(in.readString());
        }
        if (in.readInt() == 1) {
            // The RemoteMedia class loader lets the list's entries be recreated as media objects.
            setFiles(in.readArrayList(RemoteMedia.class.getClassLoader()));
        }
        if (in.readInt() == 1) {
            // Replaces itemStatuses with the list read back; when its flag was 0, the field is
            // left as it was.
            setItemStatuses(in.readArrayList(RemoteTemplateItem.class.getClassLoader()));
        }
    }

    public void setAdditionalInfo(String mAdditionalInfo) {
        this.mAdditionalInfo = mAdditionalInfo;
    }

    public void setDetails(String mDetails) {
        this.mDetails = mDetails;
    }

    public void setDetailsWithLinks(String mDetailsWithLinks) {
        this.mDetailsWithLinks = mDetailsWithLinks;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes show
     * through getFiles.
     */
    public void setFiles(List<RemoteMedia> mFiles) {
        this.mFiles = mFiles;
    }

    public void setFilesUpdatedAt(String mFilesUpdatedAt) {
        this.mFilesUpdatedAt = mFilesUpdatedAt;
    }

    public void setGrouping(String mGrouping) {
        this.mGrouping = mGrouping;
    }

    /**
     * Keeps the caller's list itself. populateContentValues expects each inner list to have at
     * least two entries, with the text first and the color second.
     */
    public void setItemStatuses(List<List<String>> itemStatuses) {
        this.itemStatuses = itemStatuses;
    }

    public void setLocalTemplateId(Long mLocalTemplateId) {
        this.mLocalTemplateId = mLocalTemplateId;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setNotes(String mNotes) {
        this.mNotes = mNotes;
    }

    public void setPosition(Integer mPosition) {
        this.mPosition = mPosition;
    }

    public void setRequirement(String mRequirement) {
        this.mRequirement = mRequirement;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public void setStatusValue(Integer mStatusValue) {
        this.mStatusValue = mStatusValue;
    }

    public void setTemplateItemId(Long mTemplateItemId) {
        this.mTemplateItemId = mTemplateItemId;
    }

    public void setTextStatusColor(String textStatusColor) {
        this.textStatusColor = textStatusColor;
    }

    public void setTextStatusText(String textStatusText) {
        this.textStatusText = textStatusText;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setWeight(Integer mWeight) {
        this.mWeight = mWeight;
    }

    public void setmJumpCode(String mJumpCode) {
        this.mJumpCode = mJumpCode;
    }

    public void setmJumpIndicator(String mJumpIndicator) {
        this.mJumpIndicator = mJumpIndicator;
    }

    public void setmQuestionCode(String mQuestionCode) {
        this.mQuestionCode = mQuestionCode;
    }

    /**
     * Writes the superclass's fields first, then for each field an int flag, 1 when present and 0
     * when null, followed by the value only when present. A null name writes just 0, while the
     * name Kitchen writes 1 and then the string. Any field added here must be read at the same
     * point in readFromParcel, or every later value shifts.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeInt(getLocalTemplateId() != null ? 1 : 0);
        if (getLocalTemplateId() != null) {
            out.writeLong(getLocalTemplateId());
        }
        out.writeInt(getTemplateItemId() != null ? 1 : 0);
        if (getTemplateItemId() != null) {
            out.writeLong(getTemplateItemId());
        }
        out.writeInt(getName() != null ? 1 : 0);
        if (getName() != null) {
            out.writeString(getName());
        }
        out.writeInt(getStatus() != null ? 1 : 0);
        if (getStatus() != null) {
            out.writeString(getStatus());
        }
        out.writeInt(getStatusValue() != null ? 1 : 0);
        if (getStatusValue() != null) {
            out.writeInt(getStatusValue());
        }
        out.writeInt(getNotes() != null ? 1 : 0);
        if (getNotes() != null) {
            out.writeString(getNotes());
        }
        out.writeInt(getRequirement() != null ? 1 : 0);
        if (getRequirement() != null) {
            out.writeString(getRequirement());
        }
        out.writeInt(getWeight() != null ? 1 : 0);
        if (getWeight() != null) {
            out.writeInt(getWeight());
        }
        out.writeInt(getGrouping() != null ? 1 : 0);
        if (getGrouping() != null) {
            out.writeString(getGrouping());
        }
        out.writeInt(getPosition() != null ? 1 : 0);
        if (getPosition() != null) {
            out.writeInt(getPosition());
        }
        out.writeInt(getDetails() != null ? 1 : 0);
        if (getDetails() != null) {
            out.writeString(getDetails());
        }
        out.writeInt(getDetailsWithLinks() != null ? 1 : 0);
        if (getDetailsWithLinks() != null) {
            out.writeString(getDetailsWithLinks());
        }
        out.writeInt(getAdditionalInfo() != null ? 1 : 0);
        if (getAdditionalInfo() != null) {
            out.writeString(getAdditionalInfo());
        }
        out.writeInt(getFilesUpdatedAt() != null ? 1 : 0);
        if (getFilesUpdatedAt() != null) {
            out.writeString(getFilesUpdatedAt());
        }
        out.writeInt(getUrl() != null ? 1 : 0);
        if (getUrl() != null) {
            out.writeString(getUrl());
        }
        out.writeInt(getmJumpIndicator() != null ? 1 : 0);
        if (getmJumpIndicator() != null) {
            out.writeString(getmJumpIndicator());
        }
        out.writeInt(getmJumpCode() != null ? 1 : 0);
        if (getmJumpCode() != null) {
            out.writeString(getmJumpCode());
        }
        out.writeInt(getmQuestionCode() != null ? 1 : 0);
        if (getmQuestionCode() != null) {
            out.writeString(getmQuestionCode());
        }
        // Both raw status strings are parceled along with the parsed pairs, so an unparceled item
        // keeps both forms.
        out.writeInt(getTextStatusColor() != null ? 1 : 0);
        if (getTextStatusColor() != null) {
            out.writeString(getTextStatusColor());
        }
        out.writeInt(getTextStatusText() != null ? 1 : 0);
        if (getTextStatusText() != null) {
            out.writeString(getTextStatusText());
        }
        // writeList writes the media list, whose entries are recreated on read with the
        // RemoteMedia class loader.
        out.writeInt(getFiles() != null ? 1 : 0);
        if (getFiles() != null) {
            out.writeList(getFiles());
        }
        // The status pairs go last, matching the final read in readFromParcel.
        out.writeInt(getItemStatuses() != null ? 1 : 0);
        if (getItemStatuses() != null) {
            out.writeList(getItemStatuses());
        }
    }
}
