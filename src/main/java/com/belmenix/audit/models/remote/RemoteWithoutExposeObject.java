/*
 * Holds the record fields shared by remote models (database id, auth, timestamps, sync state and
 * deleted flag), while subclasses supply identifiers and database columns through the two abstract
 * methods. Parceling writes each field behind a 1/0 presence flag, and readFromParcel reads them
 * back in the same order. The Parcel constructor calls readFromParcel, so a subclass override of
 * it runs before that subclass's own field initializers, which would then overwrite what was read.
 * Sync states travel as ordinals and are mapped back with a bounds-checked lookup.
 */
package com.belmenix.audit.models.remote;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

public abstract class RemoteWithoutExposeObject implements Parcelable {

    private Long mId;

    private String mCreatedAt;

    private Auth mAuth;

    private String mUpdatedAt;

    /**
     * New objects start as NO_CHANGES and not deleted unless a setter or the six-argument
     * constructor replaces them; that constructor may store null, which the parcel methods handle
     * through their presence flags.
     */
    private SyncStatus mSyncStatus = SyncStatus.NO_CHANGES;

    private Boolean mIsDeleted = false;

    public RemoteWithoutExposeObject(
            Long id,
            Auth auth,
            String createdAt,
            String updatedAt,
            SyncStatus syncStatus,
            Boolean isDeleted) {

        mId = id;
        mAuth = auth;
        mCreatedAt = createdAt;
        mUpdatedAt = updatedAt;
        mSyncStatus = syncStatus;
        mIsDeleted = isDeleted;
    }

    /**
     * Restores the fields from a Parcel.
     */
    public RemoteWithoutExposeObject(Parcel in) {
        readFromParcel(in);
    }

    public RemoteWithoutExposeObject() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract LinkedHashMap<String, String> getIdentifiers();

    public Auth getAuth() {
        return mAuth;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public Long getId() {
        return mId;
    }

    public Boolean getIsDeleted() {
        return mIsDeleted;
    }

    public SyncStatus getSyncStatus() {
        return mSyncStatus;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public abstract void populateContentValues(ContentValues contentValues);

    public void readFromParcel(Parcel in) {
        if (in.readInt() == 1) {
            setId(in.readLong());
        }
        if (in.readInt() == 1) {
            // Auth travels as the single int from toInt and is rebuilt through its int
            // constructor.
            setAuth(new Auth(in.readInt()));
        }
        if (in.readInt() == 1) {
            setCreatedAt(in.readString());
        }
        if (in.readInt() == 1) {
            setUpdatedAt(in.readString());
        }
        if (in.readInt() == 1) {
            setSyncStatus(SyncStatus.getSyncStatusForCode(in.readInt()));
        }
        if (in.readInt() == 1) {
            // After the presence flag, the deleted value itself is stored as 1 for true and 0 for
            // false.
            setIsDeleted(in.readInt() == 1);
        }
    }

    public void setAuth(Auth auth) {
        mAuth = auth;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setIsDeleted(Boolean isDeleted) {
        mIsDeleted = isDeleted;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        mSyncStatus = syncStatus;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(getId() != null ? 1 : 0);
        if (getId() != null) {
            out.writeLong(getId());
        }
        out.writeInt(getAuth() != null ? 1 : 0);
        if (getAuth() != null) {
            out.writeInt(getAuth().toInt());
        }
        out.writeInt(getCreatedAt() != null ? 1 : 0);
        if (getCreatedAt() != null) {
            out.writeString(getCreatedAt());
        }
        out.writeInt(getUpdatedAt() != null ? 1 : 0);
        if (getUpdatedAt() != null) {
            out.writeString(getUpdatedAt());
        }
        out.writeInt(getSyncStatus() != null ? 1 : 0);
        if (getSyncStatus() != null) {
            out.writeInt(getSyncStatus().ordinal());
        }
        out.writeInt(getIsDeleted() != null ? 1 : 0);
        if (getIsDeleted() != null) {
            out.writeInt(getIsDeleted() ? 1 : 0);
        }
    }

    public enum SyncStatus {
        NO_CHANGES, QUEUED_TO_SYNC, STARTED, TEMP;

        /**
         * Turns a stored ordinal back into a constant: 2 gives STARTED, while null, -1 or 4 give
         * NO_CHANGES, so bad codes never throw.
         */
        public static SyncStatus getSyncStatusForCode(Integer code) {
            if (code == null || code < 0 || code > SyncStatus.values().length - 1) {
                return NO_CHANGES;
            }
            return SyncStatus.values()[code];
        }
    }
}
