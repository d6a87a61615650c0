/*
 * RemoteAsset holds one asset record and converts it between three forms: JSON through Gson (only
 * the @Expose fields, under their serialized names), a database row (read by the Cursor
 * constructor, written by populateContentValues under "assets_"-prefixed columns), and an Android
 * Parcel (writeToParcel and readFromParcel, which must stay in step). Id, auth, timestamps, sync
 * status and the deletion flag come from RemoteObjectWithAuth and are filled through its setters.
 * The linked facility and audit item are kept both as local ids, which reach the database, and as
 * objects, which travel only in parcels.
 */
package com.belmenix.audit.models.remote;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;

public class RemoteAsset extends RemoteObjectWithAuth implements Parcelable, Cloneable {
	/**
	 * Not sent in JSON; getmLocalFaclity and getmLocalFaclityID both read this one field, and
	 * setmLocalFaclity and setmLocalFaclityID both write it.
	 */
	private Long mLocalFaclityID;
	@Expose
	@SerializedName("id")
	private Long mAssetsId;
	@Expose
	@SerializedName("title")
	private String mTilte;
	@Expose
	@SerializedName("description")
	private String mDescription;
	@Expose
	@SerializedName("code")
	private String mCode;
	@Expose
	@SerializedName("created_by_id")
	private Integer mCreatedByID;
	@Expose
	@SerializedName("url")
    private String mUrl;
	/**
	 * Filled only by Gson or setFiles; the database, parcel and clone paths below never carry it.
	 */
	@Expose
	@SerializedName("files")
	private List<RemoteMedia> mFiles;

	private RemoteFacility mFacility;
	private Long mLocalAuditItemId;
	private RemoteAuditItem mAuditItem;
	
	/**
	 * Column name used as the key in getIdentifiers and as the column for mAssetsId in the
	 * database.
	 */
	public static final String IDENTIFIERS[] = new String[]{"assets_assetsID"};
	/** Creates an empty instance. */
	public RemoteAsset() {};
	
	/**
	 * Android uses this to rebuild instances from a Parcel; createFromParcel delegates to the
	 * Parcel constructor.
	 */
	public static Parcelable.Creator<RemoteAsset> CREATOR = new Parcelable.Creator<RemoteAsset>() {
        public RemoteAsset createFromParcel(Parcel in) {
            return new RemoteAsset(in);
        }

        public RemoteAsset[] newArray(int size) {
            return new RemoteAsset[size];
        }
    };
    
    /** Creates an instance from a provided Parcel. */
    public RemoteAsset(Parcel parcel) {
        // Restoring state is left entirely to the superclass constructor; this constructor reads
        // nothing itself.
        super(parcel);
    }
	
	/** Creates an instance from the provided database Cursor. */
	@SuppressLint("Range")
	public RemoteAsset (final Cursor cursor) {
		// Each column is read only when not NULL, so a NULL column leaves its field at the default
		// null instead of becoming 0 or an empty string.
		if (!cursor.isNull(cursor.getColumnIndex("assets__id"))) {
			this.setId(cursor.getLong(cursor.getColumnIndex("assets__id")));
		}
		if (!cursor.isNull(cursor.getColumnIndex("assets_localItemAuditId"))) {
		    this.setmLocalAuditItemId(cursor.getLong(cursor.getColumnIndex("assets_localItemAuditId")));
		}
		
		if (!cursor.isNull(cursor
				.getColumnIndex("assets_localFacilityID"))) {
		    this.setmLocalFaclity(cursor
					.getLong(cursor
							.getColumnIndex("assets_localFacilityID")));
		}
		if (!cursor.isNull(cursor.getColumnIndex("assets_auth"))) {
			// Auth is stored as an int and rebuilt with new Auth(int), the inverse of the toInt()
			// written by populateContentValues.
			this.setAuth(new Auth(cursor.getInt(cursor
					.getColumnIndex("assets_auth"))));
		}
		if (!cursor.isNull(cursor.getColumnIndex("assets__title"))) {
		    this.setmTilte(cursor.getString(cursor.getColumnIndex("assets__title")));
		}
		if (!cursor.isNull(cursor.getColumnIndex("assets_code"))) {
		    this.setmCode(cursor.getString(cursor.getColumnIndex("assets_code")));
		}
		if (!cursor.isNull(cursor.getColumnIndex("assets__description"))) {
		    this.setmDescription(cursor.getString(cursor.getColumnIndex("assets__description")));
		}
		if (!cursor.isNull(cursor.getColumnIndex("assets_updatedAt"))) {
			this.setUpdatedAt(cursor.getString(cursor
					.getColumnIndex("assets_updatedAt")));
		}
		if (!cursor.isNull(cursor.getColumnIndex("assets_createdAt"))) {
			this.setCreatedAt(cursor.getString(cursor
					.getColumnIndex("assets_createdAt")));
		}
		if (!cursor.isNull(cursor.getColumnIndex("assets_created_by_id"))) {
            this.setmCreatedByID(cursor.getInt(cursor.getColumnIndex("assets_created_by_id")));
        }
		if (!cursor.isNull(cursor.getColumnIndex("assets_url"))) {
		    this.setmUrl(cursor.getString(cursor.getColumnIndex("assets_url")));
		}
		if (!cursor.isNull(cursor.getColumnIndex("assets_syncStatus"))) {
			this.setSyncStatus(RemoteObject.SyncStatus.getSyncStatusForCode(cursor
					.getInt(cursor.getColumnIndex("assets_syncStatus"))));
		}
		if (!cursor.isNull(cursor.getColumnIndex("assets_isDeleted"))) {
			// Only a stored value of exactly 1 counts as deleted; 0, or any other number such as
			// 2, gives false.
			this.setIsDeleted(cursor.getInt(cursor
					.getColumnIndex("assets_isDeleted"))==1);
		}
		if (!cursor.isNull(cursor.getColumnIndex("assets_assetsID"))) {
		    this.setmAssetsId(cursor.getLong(cursor.getColumnIndex("assets_assetsID")));
		}
		
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		   // Builds a new instance through the full constructor rather than super.clone(); the
		   // facility, audit item and auth objects are shared with the original, and mFiles is not
		   // passed, so the clone's file list is null.
		   return new RemoteAsset(this.getId(),this.getAuth(),this.getCreatedAt(),this.getUpdatedAt(),this.getSyncStatus(),this.getIsDeleted(),this.getmLocalFaclity(),this.getmAssetsId(),this.getmTilte(),this.getmDescription(),this.getmCreatedByID(),this.getmUrl(),this.getmFacility(),this.getmCode(),this.getmLocalAuditItemId(),this.getmAuditItem());

	}
	/**
	 * Field order here must match the argument order used by clone; files are not taken.
	 */
	public RemoteAsset (
			final Long id, 
			final Auth auth, 
			final String created_at, 
			final String updated_at, 
			final SyncStatus syncStatus, 
			final Boolean isDeleted,
			final Long localFacilityId,//local facility Id
			final Long assetId,
			final String title,
			final String description,
			final Integer createdBy,
			final String url,
			final RemoteFacility facility,
			final String code,
			final Long mLocalAuditItemId,
			final RemoteAuditItem auditItem){ 
		super(id, auth, created_at, updated_at, syncStatus, isDeleted);
		this.mLocalFaclityID = localFacilityId;
		this.mAssetsId = assetId;
		this.mTilte = title;
		this.mDescription = description;
		this.mCreatedByID = createdBy;
		this.mUrl = url;
		this.mFacility = facility;
		this.mCode = code;
		this.mLocalAuditItemId = mLocalAuditItemId;
		this.mAuditItem = auditItem;
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	public List<RemoteMedia> getFiles() {
		return mFiles;
	}
 /**
  * Returns a one-entry map keyed by the assets_assetsID column; an id of 42 yields
  * {"assets_assetsID": "42"}, and a null id becomes the string "null" through concatenation.
  */
 public LinkedHashMap<String, String> getIdentifiers() {
		
        final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        
        map.put(IDENTIFIERS[0], "" + this.getmAssetsId());

        return map;
    }

public Long getmAssetsId() {
		return mAssetsId;
	}

	/**
	 * @return the auditItem
	 */
	public RemoteAuditItem getmAuditItem() {
		return mAuditItem;
	}
	public String getmCode() {
		return mCode;
	}
	public Integer getmCreatedByID() {
		return mCreatedByID;
	}
	public String getmDescription() {
		return mDescription;
	}
	public RemoteFacility getmFacility() {
		return mFacility;
	}
	/**
	 * @return the mLocalAuditItemId
	 */
	public Long getmLocalAuditItemId() {
		return mLocalAuditItemId;
	}
	public Long getmLocalFaclity() {
		return mLocalFaclityID;
	}
	public Long getmLocalFaclityID() {
        return mLocalFaclityID;
    }
	public String getmTilte() {
		return mTilte;
	}
	public String getmUrl() {
		return mUrl;
	}
	@Override
	public void populateContentValues(final ContentValues contentValues) {
		// getAuth() must be non-null here because toInt() is called on it directly.
		contentValues.put("assets_auth", this.getAuth().toInt());
        contentValues.put("assets_createdAt", this.getCreatedAt());
        contentValues.put("assets_updatedAt", this.getUpdatedAt());
        // A null sync status is stored as NULL, and the Cursor constructor then skips it and
        // leaves the field null.
        contentValues.put("assets_syncStatus", this.getSyncStatus()!=null ? this.getSyncStatus().ordinal() : null);
        // The Boolean is stored as an integer column, which the Cursor constructor reads back by
        // comparing with 1.
        contentValues.put("assets_isDeleted", this.getIsDeleted());
        
        contentValues.put("assets_localFacilityID", this.getmLocalFaclity());
        contentValues.put("assets_assetsID", this.getmAssetsId());
        contentValues.put("assets__title", this.getmTilte());
        contentValues.put("assets__description", this.getmDescription());
        contentValues.put("assets_code", this.getmCode());
        contentValues.put("assets_created_by_id", this.getmCreatedByID());
        contentValues.put("assets_url", this.getmUrl());
        // Only local ids for the facility and audit item are stored; the facility and audit item
        // objects and the file list have no columns.
        contentValues.put("assets_localItemAuditId", this.getmLocalAuditItemId());
	}
	@Override
	public void readFromParcel(Parcel source) { 
		
		// Superclass fields come first, matching writeToParcel, which also writes the superclass
		// before its own fields.
		super.readFromParcel(source);
		
		// Note that the insertion order and types must correspond to that in writeToParcel.
		
		//1
		if (source.readInt()==1) this.setmLocalAuditItemId(source.readLong());
		
		//2
		if (source.readInt()==1) this.setmLocalFaclity(source.readLong());
		
		//3
		if (source.readInt()==1) this.setmAssetsId(source.readLong());
		
		//4
		if (source.readInt()==1) this.setmTilte(source.readString());
		
		//5
		if (source.readInt()==1) this.setmDescription(source.readString());
		
		//6
		if (source.readInt()==1) this.setmCode(source.readString());
		
		//7
		if (source.readInt()==1) this.setmCreatedByID((int)source.readInt());
		
        //8
		if (source.readInt()==1) this.setmUrl(source.readString());
		
		//9
		if (source.readInt()==1) this.setmFacility((RemoteFacility)source.readParcelable(RemoteFacility.class.getClassLoader()));
		
		//10
		if (source.readInt()==1) this.setmAuditItem((RemoteAuditItem)source.readParcelable(RemoteAuditItem.class.getClassLoader()));
		
	}
	public void setFiles(List<RemoteMedia> files) {
		
		mFiles = files;
	}
	public void setmAssetsId(Long mAssetsId) {
		this.mAssetsId = mAssetsId;
	}
	/**
	 * @param auditItem the auditItem to set
	 */
	public void setmAuditItem(RemoteAuditItem auditItem) {
		this.mAuditItem = auditItem;
	}

	public void setmCode(String mCode) {
		this.mCode = mCode;
	}
	public void setmCreatedByID(Integer mCreatedByID) {
		this.mCreatedByID = mCreatedByID;
	}
	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	public void setmFacility(RemoteFacility mFacility) {
		this.mFacility = mFacility;
	}
	/**
	 * @param mLocalAuditItemId the mLocalAuditItemId to set
	 */
	public void setmLocalAuditItemId(Long mLocalAuditItemId) {
		this.mLocalAuditItemId = mLocalAuditItemId;
	}
	/**
	 * Same field as setmLocalFaclityID; the Cursor constructor and readFromParcel use this name.
	 */
	public void setmLocalFaclity(Long mLocalFaclity) {
		this.mLocalFaclityID = mLocalFaclity;
	}
	public void setmLocalFaclityID(Long mLocalFaclity) {
        this.mLocalFaclityID = mLocalFaclity;
    }
	public void setmTilte(String mTilte) {
		this.mTilte = mTilte;
	}
	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Writing order and types must match readFromParcel exactly, since a Parcel has no field
		// names; any added field needs a matching flag and value at the same position in both
		// methods.
		super.writeToParcel(dest, flags);
		
		//1
		dest.writeInt(this.getmLocalAuditItemId()!=null ? 1 : 0);
        // The getter is called again rather than cached; the Long is unboxed for writeLong only
        // after the null check passes.
        if (this.getmLocalAuditItemId()!=null) dest.writeLong(this.getmLocalAuditItemId());
        
      //2
        dest.writeInt(this.getmLocalFaclity()!=null ? 1 : 0);
        if (this.getmLocalFaclity()!=null) dest.writeLong(this.getmLocalFaclity());
        
      //3
        dest.writeInt(this.getmAssetsId()!=null ? 1 : 0);
        if (this.getmAssetsId()!=null) dest.writeLong(this.getmAssetsId());
        
      //4
        dest.writeInt(this.getmTilte()!=null ? 1 : 0);
        if (this.getmTilte()!=null) dest.writeString(this.getmTilte());
        
      //5
        dest.writeInt(this.getmDescription()!=null ? 1 : 0);
        if (this.getmDescription()!=null) dest.writeString(this.getmDescription());
        
      //6
        dest.writeInt(this.getmCode()!=null ? 1 : 0);
        if (this.getmCode()!=null) dest.writeString(this.getmCode());
        
      //7
        dest.writeInt(this.getmCreatedByID()!=null ? 1 : 0);
        // The flag and the value are both ints, written one after the other; the reader tells them
        // apart only by position.
        if (this.getmCreatedByID()!=null) dest.writeInt(this.getmCreatedByID());
        
      //8
        dest.writeInt(this.getmUrl()!=null ? 1 : 0);
        if (this.getmUrl()!=null) dest.writeString(this.getmUrl());
        
      //9
        dest.writeInt(this.getmFacility()!=null ? 1 : 0);
        // Nested parcelables receive the same flags passed to this call.
        if (this.getmFacility()!=null) dest.writeParcelable(this.getmFacility(), flags);
        
      //10
        dest.writeInt(this.getmAuditItem()!=null ? 1 : 0);
        // Last field written; readFromParcel must also end here so that any data after this object
        // stays aligned.
        if (this.getmAuditItem()!=null) dest.writeParcelable(this.getmAuditItem(), flags);
        
       
	}
	
}
