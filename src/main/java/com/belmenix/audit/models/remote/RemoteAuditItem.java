/*
 * Holds one audit item in three forms and moves it between them: JSON fields mapped to the Gson
 * names on their annotations, a SQLite row in columns prefixed auditItem_, and an Android Parcel.
 * The Cursor constructor rebuilds an item from a row, and on the way runs its own queries on the
 * assets and media tables to attach linked assets and media files. populateContentValues writes
 * the item back into the same columns and flattens its lists into comma-separated strings.
 * writeToParcel and readFromParcel must keep one shared field order, with a presence flag before
 * each field, and clone copies through the full constructor.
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

import app.database.tables.AuditDatabase;
import app.logging.LogManager;
import app.audit.tasks.AuditUtilsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Three ids are in play: getId() from the superclass holds the row key from auditItem__id,
 * mAuditItemId holds the JSON "id", and mLocalAuditId sits in auditItem_localAuditId with no JSON
 * mapping.
 */
public class RemoteAuditItem extends RemoteObjectWithAuth implements Parcelable, Cloneable{
    private Long mLocalAuditId;
    /**
     * Filled from the JSON "id" but stored in column auditItem_checklistItemId, which is also the
     * only key getIdentifiers returns.
     */
    @Expose @SerializedName("id") private Long mAuditItemId;
    // list of status text/color pairs
    @Expose(serialize = false) @SerializedName("item_statuses") private
    List<List<String>> itemStatuses;


    @Expose @SerializedName("name") private String mName;
    @Expose @SerializedName("status") private String mStatus;
    @Expose @SerializedName("status_value") private Integer mStatusValue;
    @Expose @SerializedName("notes") private String mNotes;
    @Expose @SerializedName("requirement") private String mRequirement;
    @Expose @SerializedName("weight") private Integer mWeight;
    @Expose @SerializedName("grouping") private String mGrouping;
    @Expose @SerializedName("position") private Integer mPosition;
    @Expose @SerializedName("details") private String mDetails;
    @Expose @SerializedName("details_with_links") private String mDetailsWithLinks;
    @Expose @SerializedName("additional_info") private String mAdditionalInfo;
    @Expose @SerializedName("files_updated_at") private String mFilesUpdatedAt;

    @Expose @SerializedName("url") private String mUrl;
    /**
     * Filled from the JSON "files" or by the Cursor constructor from the media table. It has no
     * column, is not carried in the parcel and is not passed on by clone.
     */
    @Expose @SerializedName("files") private List<RemoteMedia> mFiles;
    /**
     * No JSON mapping; it travels in the parcel as a nested Parcelable, and clone hands the same
     * object to the copy.
     */
    private RemoteAudit mAudit;
    @Expose @SerializedName("jump_indicator") private String mJumpIndicator;
    @Expose @SerializedName("jump_code") private String mJumpCode;
    @Expose @SerializedName("question_code") private String mQuestionCode;
    /**
     * Stored in its own column, auditItem_statuscolorserver, apart from textListColor, which goes
     * to auditItem_statuscolor; the short constructor starts it at "blue".
     */
    @Expose @SerializedName("status_color") private String mStatusColor;
    /**
     * Local strings kept in the auditItem_statustext and auditItem_statuscolor columns;
     * populateContentValues writes them first and then replaces them with the joined itemStatuses
     * when that list has entries.
     */
    private String textListStatus, textListColor;
    /**De facto Audit assets*/
    private List<RemoteAsset> mListOfAssetsIds;
    /**
     * Sent as facility_asset_ids and stored as the comma-separated auditItem_assets column; the
     * Cursor constructor fills it with a server id where the asset row has one, else the local id.
     */
    @Expose @SerializedName("facility_asset_ids") private List<Integer> mListOfCheckRemietAsset;
    /**
     * Moves only through JSON and the parcel; it has no column, and the full constructor starts it
     * empty.
     */
    @Expose @SerializedName("corrective_actions") private List<RemoteCorrectiveAction> mRemoteCorrectiveAction;

    /**
     * Builds an item from a row whose columns carry the auditItem_ prefix; a NULL column leaves
     * its field unset. Besides reading the row it queries the assets and media tables through the
     * shared database instance, so it does database work on the calling thread.
     */
    @SuppressLint("Range")
    public RemoteAuditItem(Cursor cursor){
        // A NULL assets column leaves both asset lists null; any non-null value, even an empty
        // one, sets both lists, possibly empty.
        if (!cursor.isNull(cursor.getColumnIndex("auditItem_assets"))) {
            String assetIds = cursor.getString(cursor.getColumnIndex("auditItem_assets"));

            List<RemoteAsset> objRemoteAssetList = new ArrayList<RemoteAsset>();
            // This local shadows the field of the same name and reaches it only through the setter
            // below.
            List<Integer> mListOfCheckRemietAsset = new ArrayList<Integer>();
            //Check for asetList is null or empty to avoid the exception
            //on string separator breakdown
            if (assetIds != null && !assetIds.equals("null") && !assetIds.equals("")) {
                // For example "12,40,7" yields three ids looked up in turn. An entry that is not a
                // number, such as the blank in "12,,7" or " 7" with a space, throws
                // NumberFormatException, is logged and is left out while the others still go in.
                String[] separatedAssetIds = assetIds.split(",");
                for (int i = 0; i < separatedAssetIds.length; i++) {
                    RemoteAsset objRemoteAsset = new RemoteAsset();
                    try {
                        objRemoteAsset.setId(Long.parseLong(separatedAssetIds[i]));
                        // the linked asset as stored on the device, with its name and code: the id kept is
                        // the server's, else the device's (for an asset not yet uploaded when it was linked)
                        Cursor assetCursor = AuditDatabase.getInstance(NMKApplication.getAppContext()).getReadableDatabase()
                                .rawQuery("SELECT * FROM assets WHERE assets_assetsID = ? OR assets__id = ? ORDER BY assets_assetsID = ? DESC",
                                        new String[]{separatedAssetIds[i], separatedAssetIds[i], separatedAssetIds[i]});
                        // The ORDER BY puts a row whose server id equals the value ahead of one
                        // whose local _id merely equals it, so moveToFirst picks the server-id
                        // match when both exist; with no row at all the asset keeps only the
                        // parsed id.
                        if (assetCursor.moveToFirst()) objRemoteAsset = new RemoteAsset(assetCursor);
                        assetCursor.close();
                        // intValue narrows the Long, so an id beyond int range would wrap in this
                        // list while the RemoteAsset keeps the full value.
                        mListOfCheckRemietAsset.add((objRemoteAsset.getmAssetsId() != null
                                ? objRemoteAsset.getmAssetsId() : objRemoteAsset.getId()).intValue());
                        objRemoteAssetList.add(objRemoteAsset);
                    }catch (NumberFormatException e){
                        LogManager.logAction(e.getMessage(),"Problem Occured",RemoteAuditItem.class.getCanonicalName());
                    }
                }
            }
            // Entries keep the column's order, and the two lists line up index by index because an
            // id that fails to parse is added to neither.
            setmListOfAssetsIds(objRemoteAssetList);
            setmListOfCheckRemietAsset(mListOfCheckRemietAsset);
        }
        // The row key has to be set before the media query at the end, which filters on getId().
        if(!cursor.isNull(cursor.getColumnIndex("auditItem__id")))
            setId(cursor.getLong(cursor.getColumnIndex("auditItem__id")));

        // Rebuilds Auth from the int that populateContentValues writes with toInt().
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_auth")))
            setAuth(new Auth(cursor.getInt(cursor.getColumnIndex("auditItem_auth"))));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_createdAt")))
            setCreatedAt(cursor.getString(cursor.getColumnIndex("auditItem_createdAt")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_updatedAt")))
            setUpdatedAt(cursor.getString(cursor.getColumnIndex("auditItem_updatedAt")));
        // The number is mapped back through getSyncStatusForCode; populateContentValues writes the
        // enum's ordinal.
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_syncStatus")))
            setSyncStatus(SyncStatus.getSyncStatusForCode(cursor.getInt(cursor.getColumnIndex("auditItem_syncStatus"))));
        // Any value other than 1 reads as false.
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_isDeleted")))
            setIsDeleted(cursor.getInt(cursor.getColumnIndex("auditItem_isDeleted")) == 1);
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_localAuditId")))
            setLocalAuditId(cursor.getLong(cursor.getColumnIndex("auditItem_localAuditId")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_checklistItemId")))
            setAuditItemId(cursor.getLong(cursor.getColumnIndex("auditItem_checklistItemId")));


        if(!cursor.isNull(cursor.getColumnIndex("auditItem_name")))
            setName(cursor.getString(cursor.getColumnIndex("auditItem_name")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_status")))
            setStatus(cursor.getString(cursor.getColumnIndex("auditItem_status")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_statusValue")))
            setStatusValue(cursor.getInt(cursor.getColumnIndex("auditItem_statusValue")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_notes")))
            setNotes(cursor.getString(cursor.getColumnIndex("auditItem_notes")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_requirement")))
            setRequirement(cursor.getString(cursor.getColumnIndex("auditItem_requirement")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_weight")))
            setWeight(cursor.getInt(cursor.getColumnIndex("auditItem_weight")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_grouping")))
            setGrouping(cursor.getString(cursor.getColumnIndex("auditItem_grouping")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_position")))
            setPosition(cursor.getInt(cursor.getColumnIndex("auditItem_position")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_details")))
            setDetails(cursor.getString(cursor.getColumnIndex("auditItem_details")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_detailsWithLinks")))
            setDetailsWithLinks(cursor.getString(cursor.getColumnIndex("auditItem_detailsWithLinks")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_additionalInfo")))
            setAdditionalInfo(cursor.getString(cursor.getColumnIndex("auditItem_additionalInfo")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_filesUpdatedAt")))
            setFilesUpdatedAt(cursor.getString(cursor.getColumnIndex("auditItem_filesUpdatedAt")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_url")))
            setUrl(cursor.getString(cursor.getColumnIndex("auditItem_url")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_jumpindicator")))
            setmJumpIndicator(cursor.getString(cursor.getColumnIndex("auditItem_jumpindicator")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_jumpcode")))
            setmJumpCode(cursor.getString(cursor.getColumnIndex("auditItem_jumpcode")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_questioncode")))
            setmQuestionCode(cursor.getString(cursor.getColumnIndex("auditItem_questioncode")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_statuscolor")))
            setTextListColor(cursor.getString(cursor.getColumnIndex("auditItem_statuscolor")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_statuscolor")))
            setTextListColor(cursor.getString(cursor.getColumnIndex("auditItem_statuscolor")));
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_statustext")))
            setTextListStatus(cursor.getString(cursor.getColumnIndex("auditItem_statustext")));
        // status color as sent by the server
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_statuscolorserver")))
            setmStatusColor(cursor.getString(cursor.getColumnIndex("auditItem_statuscolorserver")));

        // rebuild the list of status text/color pairs
        if(!cursor.isNull(cursor.getColumnIndex("auditItem_statuscolor"))&&
                !cursor.isNull(cursor.getColumnIndex("auditItem_statustext"))){

            // Pairs are rebuilt only when both columns are non-null, and they come from the same
            // columns that populateContentValues fills from the joined itemStatuses.
            ArrayList<String> listc=AuditUtilsKt.splitCommaList(cursor.getString(cursor.getColumnIndex("auditItem_statuscolor")));
            ArrayList<String> listt=AuditUtilsKt.splitCommaList(cursor.getString(cursor.getColumnIndex("auditItem_statustext")));
            List<List<String>> arr= new ArrayList<>();

            // Pairs are made by index over the text entries, each as [text, color], so colors past
            // the last text are dropped and the color list needs at least as many entries as the
            // text list.
            for(int i=0;i<listt.size();i++){
                List listItem = new ArrayList();
                listItem.add(listt.get(i));
                listItem.add(listc.get(i));
                arr.add(listItem);
            }

            setItemStatuses(arr);
        }

        //Load in list of media for this audit item.
        SQLiteDatabase db = AuditDatabase.getInstance(NMKApplication.getAppContext()).getReadableDatabase();
        // This is the row key from auditItem__id; when that column was NULL the id is null, the
        // SQL compares with null and SQLite matches no rows.
        Long id = getId();
        // The query is broad, matching either the foreign key or the media id, and the loop below
        // narrows it.
        String sql = "SELECT * FROM media WHERE media_fkAuditItemId= " + id + " or media_mediaId = "
          + id ;
        Cursor cursor1 = db.rawQuery(sql,null);
        List<RemoteMedia> dists = new ArrayList<RemoteMedia>();
        if (cursor1 != null){
            cursor1.moveToFirst();
            while (!cursor1.isAfterLast()) {
                RemoteMedia thisDistance = new RemoteMedia(cursor1);
                // A row is kept only when its foreign audit item id or its local template id
                // equals this item's id, so a row found only through media_mediaId is dropped
                // unless its template id matches too.
                if ((thisDistance.getFkAuditItemId() != null && thisDistance.getFkAuditItemId().equals(id)) || (thisDistance.getLocalTemplateId() != null && thisDistance.getLocalTemplateId().equals(id))){
                    dists.add(thisDistance);
                }
                cursor1.moveToNext();
            }
        }
        // mFiles is set on every pass through this constructor, to an empty list when no media
        // match.
        setFiles(dists);
        cursor1.close();
    }

    public RemoteAuditItem(Parcel in){
        super(in);
    }

    /**
     * Sets each scalar field from its arguments and starts both asset lists and the corrective
     * actions as new empty lists, leaving mFiles null. The last three arguments are textListColor,
     * textListStatus and the server status color, in that order; swapping them in a call swaps the
     * stored columns.
     */
    public RemoteAuditItem(Long id, Auth auth, String createdAt, String updatedAt, SyncStatus syncStatus, Boolean isDeleted, Long localAuditId, Long auditItemId, String name, String status, Integer statusValue, String notes, String requirement, Integer weight, String grouping, Integer position, String details, String detailsWithLinks, String additionalInfo, String filesUpdatedAt, String url, RemoteAudit audit, String jumpindicator,String jumpcode,String questioncode, List<List<String>>item_statuses, String textListColor,String textListStatus,String statuscolor) {
        super(id, auth, createdAt, updatedAt, syncStatus, isDeleted);
        this.mLocalAuditId = localAuditId;
        this.mAuditItemId = auditItemId;
        this.mName = name;
        this.mStatus = status;
        this.mStatusValue = statusValue;
        this.mNotes = notes;
        this.mRequirement = requirement;
        this.mWeight = weight;
        this.mGrouping = grouping;
        this.mPosition = position;
        this.mDetails = details;
        this.mDetailsWithLinks = detailsWithLinks;
        this.mAdditionalInfo = additionalInfo;
        this.mFilesUpdatedAt = filesUpdatedAt;
        this.mUrl = url;
        this.mAudit = audit;
        this.mJumpIndicator = jumpindicator;
        this.mListOfAssetsIds = new ArrayList<RemoteAsset>();
        this.mListOfCheckRemietAsset = new ArrayList<Integer>();
        this.mRemoteCorrectiveAction = new ArrayList<>();

        // jump code and question code
        this.mJumpCode = jumpcode;
        this.mQuestionCode = questioncode;

        this.itemStatuses =item_statuses;
        this.textListColor=textListColor;
        this.textListStatus=textListStatus;

        this.mStatusColor=statuscolor;

    }

    /**
     * Builds an item from an audit id, name and grouping with weight 100 and status color "blue".
     * Only the check-asset list is created, so getmListOfAssetsIds and getmRemoteCorrectiveAction
     * return null, and auth must be set before populateContentValues runs.
     */
    public RemoteAuditItem(Long auditId, String name, String grouping){
        mLocalAuditId = auditId;
        mName = name;
        mGrouping = grouping;
        mWeight = 100;
        mStatusColor="blue";
        mListOfCheckRemietAsset = new ArrayList<Integer>();
    }

    /**
     * No file descriptors are written, so the content flag mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public RemoteAudit getAudit() {return mAudit;}

    public Long getAuditItemId() {
        return mAuditItemId;
    }

    public String getDetails() {
        return mDetails;
    }

    public String getDetailsWithLinks() {
        return mDetailsWithLinks;
    }

    public List<RemoteMedia> getFiles() {return mFiles;}

    public String getFilesUpdatedAt() {
        return mFilesUpdatedAt;
    }

    public String getGrouping() {
        return mGrouping;
    }



    /**
     * Column names used as lookup keys; getIdentifiers pairs the first with the server id.
     */
    public static final String[] IDENTIFIERS = {"auditItem_checklistItemId"};


    /**
     * Returns one entry, auditItem_checklistItemId mapped to the server id as text; a null id
     * becomes the string "null" through string concatenation.
     */
    @Override
    public LinkedHashMap<String, String> getIdentifiers() {
        LinkedHashMap<String,String> identifiers = new LinkedHashMap<>();

        identifiers.put(IDENTIFIERS[0],getAuditItemId()+"");

        return identifiers;
    }

    public List<List<String>> getItemStatuses() {
        return itemStatuses;
    }
    public Long getLocalAuditId() {
        return mLocalAuditId;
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

    public String getTextListColor() {
        return textListColor;
    }

    public String getTextListStatus() {
        return textListStatus;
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

    /**
     * Null for an item from the short constructor or from a row whose assets column is NULL.
     */
    public List<RemoteAsset> getmListOfAssetsIds() {
        return mListOfAssetsIds;
    }

    public List<Integer> getmListOfCheckRemietAsset() {
        return mListOfCheckRemietAsset;
    }

    public String getmQuestionCode() {
        return mQuestionCode;
    }
    public List<RemoteCorrectiveAction> getmRemoteCorrectiveAction () {
        return mRemoteCorrectiveAction;
    }

    public String getmStatusColor() {
        return mStatusColor;
    }
    @Override
    public void populateContentValues(ContentValues values) {
        values.put("auditItem_auth", getAuth().toInt());
        values.put("auditItem_createdAt",getCreatedAt());
        values.put("auditItem_updatedAt", getUpdatedAt());
        // Stores the enum's ordinal, or SQL NULL when no status is set.
        values.put("auditItem_syncStatus", getSyncStatus() != null ? getSyncStatus().ordinal() : null);
        // SQLite binds the Boolean as 1 or 0, and the Cursor constructor treats 1 as true.
        values.put("auditItem_isDeleted", getIsDeleted());
        values.put("auditItem_localAuditId", getLocalAuditId());
        values.put("auditItem_checklistItemId",getAuditItemId());
        values.put("auditItem_name", getName());
        values.put("auditItem_status", getStatus());
        values.put("auditItem_statusValue", getStatusValue());
        values.put("auditItem_notes", getNotes());
        values.put("auditItem_requirement", getRequirement());
        values.put("auditItem_weight", getWeight());
        values.put("auditItem_grouping", getGrouping());
        values.put("auditItem_position", getPosition());
        values.put("auditItem_details", getDetails());
        values.put("auditItem_detailsWithLinks", getDetailsWithLinks());
        values.put("auditItem_additionalInfo", getAdditionalInfo());
        values.put("auditItem_filesUpdatedAt", getFilesUpdatedAt());

        values.put("auditItem_url", getUrl());
        values.put("auditItem_jumpcode", getmJumpCode());
        values.put("auditItem_jumpindicator", getmJumpIndicator());
        values.put("auditItem_questioncode", getmQuestionCode());

        // The server color goes to its own column, while the local pair strings go to statustext
        // and statuscolor and may be replaced below.
        values.put("auditItem_statuscolorserver", getmStatusColor());
        values.put("auditItem_statustext", getTextListStatus());
        values.put("auditItem_statuscolor", getTextListColor());

        // Joins the ids with commas and no spaces, so [12, 40, 7] gives "12,40,7"; a null or empty
        // list gives "", which the Cursor constructor reads back as two empty lists.
        List<Integer> listofAssets = getmListOfCheckRemietAsset() != null ? getmListOfCheckRemietAsset() : new ArrayList<Integer>();
        StringBuilder sbListOfCheckRemietAsset = new StringBuilder();
        int counter = 0;
        for (Integer value : listofAssets) {
            sbListOfCheckRemietAsset.append(value);
            counter++;
            // The comma follows every value but the last, counted against the list size.
            if (counter < listofAssets.size()) {
                sbListOfCheckRemietAsset.append(",");
            }
        }
        values.put("auditItem_assets", sbListOfCheckRemietAsset.toString());
        // store the status text/color pairs as two comma-separated lists
        if(getItemStatuses()!=null) {
            StringBuffer statusColors = new StringBuffer();

            StringBuffer statusTexts = new StringBuffer();


            // Each pair needs at least two entries, text first then color. For example [[Pass,
            // green], [Fail, red]] gives statustext "Pass,Fail" and statuscolor "green,red",
            // replacing the values put above; an empty list writes nothing, so those earlier
            // values stay.
            for (int i = 0; i < getItemStatuses().size(); i++) {
                List<String> c_list = getItemStatuses().get(i);
                String txt = c_list.get(0);

                String color = c_list.get(1);
                if (!statusTexts.toString().equals(""))
                    statusTexts.append(",");
                statusTexts.append(txt);
                if (!statusColors.toString().equals(""))
                    statusColors.append(",");
                statusColors.append(color);
                // Put again on every pass; the last pass leaves the fully joined strings.
                values.put("auditItem_statuscolor", statusColors.toString());
                values.put("auditItem_statustext", statusTexts.toString());
            }
        }

    }



    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        // A flag other than 1 means no value was written, so the field keeps whatever it held.
        if(in.readInt() == 1) {
            setLocalAuditId(in.readLong());
        }
        if(in.readInt() == 1) {
            setAuditItemId(in.readLong());
        }
        if(in.readInt() == 1) {
            setName(in.readString());
        }
        if(in.readInt() == 1) {
            setStatus(in.readString());
        }
        if(in.readInt() == 1) {
            setStatusValue(in.readInt());
        }
        if(in.readInt() == 1) {
            setNotes(in.readString());
        }
        if(in.readInt() == 1) {
            setRequirement(in.readString());
        }
        if(in.readInt() == 1) {
            setWeight(in.readInt());
        }
        if(in.readInt() == 1) {
            setGrouping(in.readString());
        }
        if(in.readInt() == 1) {
            setPosition(in.readInt());
        }
        if(in.readInt() == 1) {
            setDetails(in.readString());
        }
        if(in.readInt() == 1) {
            setDetailsWithLinks(in.readString());
        }
        if(in.readInt() == 1) {
            setAdditionalInfo(in.readString());
        }
        if(in.readInt() == 1) {
            setFilesUpdatedAt(in.readString());
        }

        if(in.readInt() == 1) {
            setUrl(in.readString());
        }

        if(in.readInt() == 1) {
            setmJumpIndicator(in.readString());
        }

        if(in.readInt() == 1) {
            setmJumpCode(in.readString());
        }

        if(in.readInt() == 1) {
            setmQuestionCode(in.readString());
        }

        if(in.readInt() == 1) {
            setmStatusColor(in.readString());
        }

        if(in.readInt() == 1) {
            setTextListColor(in.readString());
        }
        if(in.readInt() == 1) {
            setTextListStatus(in.readString());
        }

        if(in.readInt() == 1){
            // Lists come back as ArrayLists read with the element type's class loader, matching
            // writeList in writeToParcel.
            setmListOfAssetsIds(in.readArrayList(RemoteAsset.class.getClassLoader()));
        }
        if(in.readInt() == 1) {
            setmListOfCheckRemietAsset(in.readArrayList(Integer.class.getClassLoader()));
        }

        if(in.readInt() == 1){
            setAudit((RemoteAudit) in.readParcelable(RemoteAudit.class.getClassLoader()));
        }

        if(in.readInt() == 1){
            setmRemoteCorrectiveAction(in.readArrayList(RemoteCorrectiveAction.class.getClassLoader()));
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(getLocalAuditId() != null ? 1 : 0);
        if(getLocalAuditId() != null) {
            dest.writeLong(getLocalAuditId());
        }
        dest.writeInt(getAuditItemId() != null ? 1 : 0);
        if(getAuditItemId() != null) {
            dest.writeLong(getAuditItemId());
        }
        dest.writeInt(getName() != null ? 1 : 0);
        if(getName() != null) {
            dest.writeString(getName());
        }
        dest.writeInt(getStatus() != null ? 1 : 0);
        if(getStatus() != null) {
            dest.writeString(getStatus());
        }
        dest.writeInt(getStatusValue() != null ? 1 : 0);
        if(getStatusValue() != null) {
            dest.writeInt(getStatusValue());
        }
        dest.writeInt(getNotes() != null ? 1 : 0);
        if(getNotes() != null) {
            dest.writeString(getNotes());
        }
        dest.writeInt(getRequirement() != null ? 1 : 0);
        if(getRequirement() != null) {
            dest.writeString(getRequirement());
        }
        dest.writeInt(getWeight() != null ? 1 : 0);
        if(getWeight() != null) {
            dest.writeInt(getWeight());
        }
        dest.writeInt(getGrouping() != null ? 1 : 0);
        if(getGrouping() != null) {
            dest.writeString(getGrouping());
        }
        dest.writeInt(getPosition() != null ? 1 : 0);
        if(getPosition() != null) {
            dest.writeInt(getPosition());
        }
        dest.writeInt(getDetails() != null ? 1 : 0);
        if(getDetails() != null) {
            dest.writeString(getDetails());
        }
        dest.writeInt(getDetailsWithLinks() != null ? 1 : 0);
        if(getDetailsWithLinks() != null) {
            dest.writeString(getDetailsWithLinks());
        }
        dest.writeInt(getAdditionalInfo() != null ? 1 : 0);
        if(getAdditionalInfo() != null) {
            dest.writeString(getAdditionalInfo());
        }
        dest.writeInt(getFilesUpdatedAt() != null ? 1 : 0);
        if(getFilesUpdatedAt() != null) {
            dest.writeString(getFilesUpdatedAt());
        }

        dest.writeInt(getUrl() != null ? 1 : 0);
        if(getUrl() != null) {
            dest.writeString(getUrl());
        }

        dest.writeInt(getmJumpIndicator() != null ? 1 : 0);
        if(getmJumpIndicator() != null) {
            dest.writeString(getmJumpIndicator());
        }

        dest.writeInt(getmJumpCode() != null ? 1 : 0);
        if(getmJumpCode() != null) {
            dest.writeString(getmJumpCode());
        }


        dest.writeInt(getmQuestionCode() != null ? 1 : 0);
        if(getmQuestionCode() != null) {
            dest.writeString(getmQuestionCode());
        }
        dest.writeInt(getmStatusColor() != null ? 1 : 0);
        if(getmStatusColor() != null) {
            dest.writeString(getmStatusColor());
        }

        dest.writeInt(getTextListColor() != null ? 1 : 0);
        if(getTextListColor() != null) {
            dest.writeString(getTextListColor());
        }
        dest.writeInt(getTextListStatus() != null ? 1 : 0);
        if(getTextListStatus() != null) {
            dest.writeString(getTextListStatus());
        }


        dest.writeInt(getmListOfAssetsIds() != null ? 1 : 0);
        if(getmListOfAssetsIds() != null) {
            dest.writeList(getmListOfAssetsIds());
        }
        dest.writeInt(getmListOfCheckRemietAsset() != null ? 1 : 0);
        if(getmListOfCheckRemietAsset() != null) {
            dest.writeList(getmListOfCheckRemietAsset());
        }

        dest.writeInt(getAudit() != null ? 1 : 0);
        if(getAudit() != null) {
            dest.writeParcelable(getAudit(), flags);
        }

        // The corrective actions go last, so readFromParcel must read them last as well.
        dest.writeInt(getmRemoteCorrectiveAction() != null? 1:0);
        if(getmRemoteCorrectiveAction() != null){
            dest.writeList(getmRemoteCorrectiveAction());
        }

    }

    public void setAdditionalInfo(String additionalInfo) {
        this.mAdditionalInfo = additionalInfo;
    }

    public void setAudit(RemoteAudit mAudit) {
        this.mAudit = mAudit;
    }

    public void setAuditItemId(Long auditItemId) {
        this.mAuditItemId = auditItemId;
    }

    public void setDetails(String details) {
        this.mDetails = details;
    }

    public void setDetailsWithLinks(String detailsWithLinks) {
        this.mDetailsWithLinks = detailsWithLinks;
    }

    public void setFiles(List<RemoteMedia> files) {
        this.mFiles = files;
    }

    public void setFilesUpdatedAt(String filesUpdatedAt) {
        this.mFilesUpdatedAt = filesUpdatedAt;
    }

    public void setGrouping(String grouping) {
        this.mGrouping = grouping;
    }


    /**
     * populateContentValues reads each inner list as [text, color].
     */
    public void setItemStatuses(List<List<String>> itemStatuses) {
        this.itemStatuses = itemStatuses;
    }
    public void setLocalAuditId(Long localAuditId) {
        this.mLocalAuditId = localAuditId;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNotes(String notes) {
        this.mNotes = notes;
    }

    public void setPosition(Integer position) {
        this.mPosition = position;
    }

    public void setRequirement(String requirement) {
        this.mRequirement = requirement;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setStatusValue(Integer statusValue) {
        this.mStatusValue = statusValue;
    }


    public void setTextListColor(String textListColor) {
        this.textListColor = textListColor;
    }

    public void setTextListStatus(String textListStatus) {
        this.textListStatus = textListStatus;
    }

    public void setUrl(String url) {this.mUrl = url;}

    public void setWeight(Integer weight) {
        this.mWeight = weight;
    }


    public void setmJumpCode(String mJumpCode) {
        this.mJumpCode = mJumpCode;
    }

    public void setmJumpIndicator(String mJumpIndicator) {
        this.mJumpIndicator = mJumpIndicator;
    }

    public void setmListOfAssetsIds(List<RemoteAsset> mListOfAssetsIds) {
        this.mListOfAssetsIds = mListOfAssetsIds;
    }

    /**
     * The list is kept by reference; populateContentValues joins it into auditItem_assets.
     */
    public void setmListOfCheckRemietAsset(List<Integer> mListOfCheckRemietAsset) {
        this.mListOfCheckRemietAsset = mListOfCheckRemietAsset;
    }

    public void setmQuestionCode(String mQuestionCode) {
        this.mQuestionCode = mQuestionCode;
    }
    public void setmRemoteCorrectiveAction (List<RemoteCorrectiveAction>mRemoteCorrectiveAction) {
        this.mRemoteCorrectiveAction = mRemoteCorrectiveAction;
    }

    public void setmStatusColor(String mStatusColor) {
        this.mStatusColor = mStatusColor;
    }
    /**
     * Android's Parcelable creator: it rebuilds items through the Parcel constructor and sizes
     * arrays for Parcel array reads.
     */
    public static Creator<RemoteAuditItem> CREATOR = new Creator<RemoteAuditItem>() {
        @Override
        public RemoteAuditItem createFromParcel(Parcel source) {
            return new RemoteAuditItem(source);
        }

        @Override
        public RemoteAuditItem[] newArray(int size) {
            return new RemoteAuditItem[size];
        }
    };


    @Override
    public RemoteAuditItem clone(){

        return new RemoteAuditItem(
                getId(),
                getAuth(),
                getCreatedAt(),
                getUpdatedAt(),
                getSyncStatus(),
                getIsDeleted(),
                getLocalAuditId(),
                getAuditItemId(),
                getName(),
                getStatus(),
                getStatusValue(),
                getNotes(),
                getRequirement(),
                getWeight(),
                getGrouping(),
                getPosition(),
                getDetails(),
                getDetailsWithLinks(),
                getAdditionalInfo(),
                getFilesUpdatedAt(),
                getUrl(),
                getAudit(),
                getmJumpIndicator(),
                getmJumpCode(),
                getmQuestionCode(),
                getItemStatuses(),
                getTextListColor(),
                getTextListStatus(),
                getmStatusColor()
        );
    }
}
