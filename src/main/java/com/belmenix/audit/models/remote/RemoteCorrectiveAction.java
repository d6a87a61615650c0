/*
 * Holds one corrective action as it is exchanged with the server through Gson and as it is stored
 * in a local SQLite row whose columns all start with corrective_action_. The Cursor constructor
 * and populateContentValues are the two halves of the row mapping, and they must use the same
 * column names. writeToParcel and readFromParcel are the two halves of the Parcel mapping, and
 * they must handle fields in the same order. The note-required flag is shared with
 * CorrectiveActionPrefs: each call to setmNoteRequired also stores the value there, so loading
 * from a cursor or a parcel updates that preference. getIdentifiers names a row by its corrective
 * action item id.
 */
package com.belmenix.audit.models.remote;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.NMKApplication;

import app.session.CorrectiveActionPrefs;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The id, auth, timestamps, sync status and deletion flag come from RemoteObjectWithAuth and are
 * reached only through the inherited accessors.
 */
public class RemoteCorrectiveAction extends RemoteObjectWithAuth implements Cloneable, Parcelable{

    @Expose
    @SerializedName("id")
    private Long mCAItemId;
    private Long mLocalAuditItemId;
    @Expose
    @SerializedName("action")
    private String mAction;
    @Expose
    @SerializedName("due_date")
    private String mDueDate;
    @Expose
    @SerializedName("responsible_group_id")
    private Integer mPersonReposnsableID;
    @Expose
    @SerializedName("completed")
    private Boolean mCompleted;
    @Expose
    @SerializedName("completion_note")
    private String mCompletionNote;
    @Expose
    @SerializedName("url")
    private String mUrl;
    /**
     * The file list travels only through Gson and clone; the cursor, ContentValues and parcel
     * mappings leave it untouched.
     */
    @Expose
    @SerializedName("files")
    private List<RemoteMedia> mFiles;
    private RemoteAuditItem mItemsAudit;
    @Expose
    @SerializedName("note_required")
    private Boolean mNoteRequired;

    /**
     * Delegates entirely to the base class; the fields of this class are filled by readFromParcel.
     */
    public RemoteCorrectiveAction(Parcel source) {
        super(source);
    }

    /**
     * Only the due date is set; every other field stays null.
     */
    public RemoteCorrectiveAction(String dueDate) {
        mDueDate = dueDate;
    }

    /**
     * The cursor must carry every column named here. A column that is SQL NULL is skipped, which
     * leaves its field at null.
     */
    @SuppressLint("Range")
    public RemoteCorrectiveAction(Cursor cursor)
    {
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action__id")))
        {
            setId(cursor.getLong(cursor.getColumnIndex("corrective_action__id")));
        }
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action_localItemAuditId")))
        {
            setmLocalAuditItemId(cursor.getLong(cursor.getColumnIndex("corrective_action_localItemAuditId")));
        }
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action_auth")))
        {
            setAuth(new Auth(cursor.getInt(cursor.getColumnIndex("corrective_action_auth"))));
        }
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action__action")))
        {
            setmAction(cursor.getString(cursor.getColumnIndex("corrective_action__action")));
        }
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action__dueDate")))
        {
            setmDueDate(cursor.getString(cursor.getColumnIndex("corrective_action__dueDate")));

        }
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action_updatedAt")))
        {
            setUpdatedAt(cursor.getString(cursor.getColumnIndex("corrective_action_updatedAt")));
        }
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action_createdAt")))
        {
            setCreatedAt(cursor.getString(cursor.getColumnIndex("corrective_action_createdAt")));
        }
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action_personResponsibleId")))
        {
            setmPersonReposnsableID(cursor.getInt(cursor.getColumnIndex("corrective_action_personResponsibleId")));
        }
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action_completed")))
        {
            // Only the stored integer 1 gives true; 0, or any other value such as 2, gives false.
            setmCompleted( cursor.getInt(cursor.getColumnIndex("corrective_action_completed")) == 1 ? true:false);
        }
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action_completionNote")))
        {
            setmCompletionNote(cursor.getString(cursor.getColumnIndex("corrective_action_completionNote")));
        }
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action_url")))
        {
            setmUrl(cursor.getString(cursor.getColumnIndex("corrective_action_url")));
        }
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action_syncStatus")))
        {
            // The stored integer is turned back into a SyncStatus by getSyncStatusForCode.
            setSyncStatus(SyncStatus.getSyncStatusForCode(cursor.getInt(cursor.getColumnIndex("corrective_action_syncStatus"))));
        }
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action_isDeleted")))
        {
            setIsDeleted(cursor.getInt(cursor.getColumnIndex("corrective_action_isDeleted")) == 1 ? true : false);
        }
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action_correctiveActionItemId")))
        {
            setmCAItemId(cursor.getLong(cursor.getColumnIndex("corrective_action_correctiveActionItemId")));
        }
        // Since the value goes through setmNoteRequired, reading the row writes the same
        // preference value back.
        if(!cursor.isNull(cursor.getColumnIndex("corrective_action_note_required"))) {
            // The flag's value comes from the stored preference, not from the column
            setmNoteRequired(CorrectiveActionPrefs.INSTANCE.isNoteRequired(NMKApplication.getAppContext()));
        }
    }

    /**
     * Assigns the fields directly, so unlike setmNoteRequired it does not touch the stored
     * preference.
     */
    public RemoteCorrectiveAction(Long id, Auth auth, String createdAt, String updatedAt, SyncStatus syncStatus, Boolean isDeleted, Long mLocalAuditItemId, Long mCAItemId, String mAction, String mDueDate, Integer mPersonReposnsableID, Boolean mCompleted, String mCompletionNote, String mUrl, RemoteAuditItem mItemsAudit, boolean mNoteRequired) {
        super(id, auth, createdAt, updatedAt, syncStatus, isDeleted);
        this.mLocalAuditItemId = mLocalAuditItemId;
        this.mCAItemId = mCAItemId;
        this.mAction = mAction;
        this.mDueDate = mDueDate;
        this.mPersonReposnsableID = mPersonReposnsableID;
        this.mCompleted = mCompleted;
        this.mCompletionNote = mCompletionNote;
        this.mUrl = mUrl;
        this.mItemsAudit = mItemsAudit;
        this.mNoteRequired = mNoteRequired;
    }

    /**
     * Holds the single column name that identifies a row; getIdentifiers uses it as its only key.
     */
    static public final String[] IDENTIFIERS = {
            "corrective_action_correctiveActionItemId"
    };

    @Override
    public LinkedHashMap<String, String> getIdentifiers() {
        LinkedHashMap<String, String> identifierHashMap = new LinkedHashMap<String, String>();
        // String concatenation turns the id into text, so 42 gives "42" and a null id gives
        // "null".
        identifierHashMap.put(IDENTIFIERS[0], this.getmCAItemId()+"");

        return identifierHashMap;
    }

    public String getmAction() {
        return mAction;
    }

    public void setmAction(String mAction) {
        this.mAction = mAction;
    }

    public Long getmCAItemId() {
        return mCAItemId;
    }

    public void setmCAItemId(Long mCAItemId) {
        this.mCAItemId = mCAItemId;
    }

    public Boolean getmCompleted() {
        return mCompleted;
    }

    public void setmCompleted(Boolean mCompleted) {
        this.mCompleted = mCompleted;
    }

    public String getmCompletionNote() {
        return mCompletionNote;
    }

    public void setmCompletionNote(String mCompletionNote) {
        this.mCompletionNote = mCompletionNote;
    }

    public String getmDueDate() {
        return mDueDate;
    }

    public void setmDueDate(String mDueDate) {
        this.mDueDate = mDueDate;
    }

    public Long getmLocalAuditItemId() {
        return mLocalAuditItemId;
    }

    public void setmLocalAuditItemId(Long mLocalAuditItemId) {
        this.mLocalAuditItemId = mLocalAuditItemId;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public Integer getmPersonReposnsableID() {
        return mPersonReposnsableID;
    }

    public void setmPersonReposnsableID(Integer mPersonReposnsableID) {
        this.mPersonReposnsableID = mPersonReposnsableID;
    }

    public List<RemoteMedia> getFiles() {
        return mFiles;
    }

    public void setFiles(List<RemoteMedia> mFiles) {
        this.mFiles = mFiles;
    }

    public RemoteAuditItem getmItemsAudit() {
        return mItemsAudit;
    }

    public void setmItemsAudit(RemoteAuditItem mItemsAudit) {
        this.mItemsAudit = mItemsAudit;
    }

    public Boolean getmNoteRequired() {
        return mNoteRequired;
    }

    /**
     * Every caller also updates the shared preference, including the cursor constructor and
     * readFromParcel.
     */
    public void setmNoteRequired(Boolean mNoteRequired) {
        this.mNoteRequired = mNoteRequired;
        CorrectiveActionPrefs.INSTANCE.setNoteRequired(NMKApplication.getAppContext(), getmNoteRequired());
    }

    @Override
    public void populateContentValues(ContentValues values) {
        // Each key matches a column that the Cursor constructor reads.
        values.put("corrective_action_auth", getAuth().toInt());
        values.put("corrective_action_createdAt", getCreatedAt());
        values.put("corrective_action_updatedAt", getUpdatedAt());
        // Stores the enum ordinal, or NULL when there is no sync status.
        values.put("corrective_action_syncStatus", (getSyncStatus() != null) ? getSyncStatus().ordinal() : null);
        values.put("corrective_action_isDeleted", getIsDeleted());
        values.put("corrective_action_localItemAuditId", getmLocalAuditItemId());
        values.put("corrective_action_correctiveActionItemId", getmCAItemId());
        values.put("corrective_action__action", getmAction());
        // A Boolean is stored as 1 or 0, which the Cursor constructor reads back with its == 1
        // test.
        values.put("corrective_action_completed", getmCompleted());
        values.put("corrective_action__dueDate", getmDueDate());
        values.put("corrective_action_completionNote", getmCompletionNote());
        values.put("corrective_action_personResponsibleId", getmPersonReposnsableID());
        values.put("corrective_action_url", getmUrl());
        // On load, the Cursor constructor checks only whether this column is NULL and takes the
        // value itself from the preference.
        values.put("corrective_action_note_required", getmNoteRequired());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds the copy through the full constructor rather than super.clone. The auth and audit
        // item references are shared with the original. The primitive note parameter forces null
        // to false here.
        RemoteCorrectiveAction copy = new RemoteCorrectiveAction(getId(), getAuth(), getCreatedAt(), getUpdatedAt(), getSyncStatus(), getIsDeleted(), getmLocalAuditItemId(), getmCAItemId(), getmAction(), getmDueDate(), getmPersonReposnsableID(), getmCompleted(), getmCompletionNote(), getmUrl(), getmItemsAudit(), Boolean.TRUE.equals(getmNoteRequired()));
        // Restores the real flag, so a null note-required value stays null in the copy.
        copy.mNoteRequired = getmNoteRequired();
        // The copy shares the same list object, so changes to the list show in both the copy and
        // the original.
        copy.mFiles = getFiles();
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Each nullable field is written as an int flag, 1 when present and 0 when null, followed
        // by the value only when it is present. For example, a null action writes just 0 and no
        // string.
        dest.writeInt((getmLocalAuditItemId() != null)?1:0);
        if(getmLocalAuditItemId() != null)
            dest.writeLong(getmLocalAuditItemId());

        dest.writeInt((getmCAItemId() != null)?1:0);
        if(getmCAItemId() != null)
            dest.writeLong(getmCAItemId());

        dest.writeInt((getmAction() != null)?1:0);
        if(getmAction() != null)
            dest.writeString(getmAction());

        dest.writeInt((getmDueDate() != null)?1:0);
        if(getmDueDate() != null)
            dest.writeString(getmDueDate());

        dest.writeInt((getmPersonReposnsableID() != null)?1:0);
        if(getmPersonReposnsableID() != null)
            dest.writeInt(getmPersonReposnsableID());

        // A Boolean takes two ints: the presence flag, then 1 for true or 0 for false.
        dest.writeInt((getmCompleted() != null )?1:0);
        if(getmCompleted() != null )
            dest.writeInt(getmCompleted() ?1:0);

        dest.writeInt((getmCompletionNote() != null)?1:0);
        if(getmCompletionNote() != null)
            dest.writeString(getmCompletionNote());

        dest.writeInt((getmUrl() != null)?1:0);
        if(getmUrl() != null)
            dest.writeString(getmUrl());

        dest.writeInt((getmItemsAudit() != null)?1:0);
        if(getmItemsAudit() != null)
            dest.writeParcelable(getmItemsAudit(), flags);

        // Writes the flag the same way as the other fields, with 0 for null and 1 when present.
        dest.writeInt((getmNoteRequired() == null)?0:1);
        if(getmNoteRequired() != null)
            dest.writeInt(getmNoteRequired() ?1:0);
    }


    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);

        // Each read consumes the flag and then the value, in exactly the order writeToParcel wrote
        // them; reordering either side misaligns every field after that point.
        if(source.readInt() == 1)
            setmLocalAuditItemId(source.readLong());

        if(source.readInt() == 1)
            setmCAItemId(source.readLong());

        if(source.readInt() == 1)
            setmAction(source.readString());

        if(source.readInt() == 1)
            setmDueDate(source.readString());

        if(source.readInt() == 1)
            setmPersonReposnsableID(source.readInt());

        if(source.readInt() == 1)
            setmCompleted(source.readInt() == 1 ? true:false);

        if(source.readInt() == 1)
            setmCompletionNote(source.readString());

        if(source.readInt() == 1)
            setmUrl(source.readString());

        if(source.readInt() == 1)
            setmItemsAudit((RemoteAuditItem) source.readParcelable(RemoteAuditItem.class.getClassLoader()));

        // Going through the setter here also updates the shared note-required preference.
        if(source.readInt() == 1)
            setmNoteRequired(source.readInt() == 1 ? true:false);
    }

    /**
     * Builds each instance through the Parcel constructor.
     */
    public static Creator<RemoteCorrectiveAction> CREATOR = new Creator<RemoteCorrectiveAction>() {
        @Override
        public RemoteCorrectiveAction createFromParcel(Parcel source) {
            return new RemoteCorrectiveAction(source);
        }

        @Override
        public RemoteCorrectiveAction[] newArray(int size) {
            return new RemoteCorrectiveAction[size];
        }
    };
}
