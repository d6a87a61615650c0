/*
 * Inner object of MediaRequestContainerName that carries a name under "name" and a media error
 * under "errors". It also implements Parcelable, with a creator that rebuilds instances through
 * the Parcel constructor.
 */
package com.belmenix.audit.models.remote.containers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;

public class MediaRequestContainerSubName implements Parcelable {

    /**
     * Set only by the String constructor, and no getter exposes it, so it is reached only through
     * serialization.
     */
    @Expose
    @SerializedName("name")
    private String mNameTag;

    @Expose
    @SerializedName("errors")
    private RemoteMediaError mMediaError;

    public MediaRequestContainerSubName(String media) {
        mNameTag = media;
    }

    public MediaRequestContainerSubName(Parcel in) {
        readFromParcel(in);
    }

    public RemoteMediaError getMediaError() {
        return mMediaError;
    }

    public void readFromParcel(Parcel in) {
        in.readInt();
    }

    /**
     * Android looks this creator up by name. newArray only allocates an array of empty slots for
     * the given size.
     */
    public static Parcelable.Creator<MediaRequestContainerSubName> CREATOR = new Parcelable.Creator<MediaRequestContainerSubName>() {
        @Override
        public MediaRequestContainerSubName createFromParcel(Parcel in) {
            return new MediaRequestContainerSubName(in);
        }

        @Override
        public MediaRequestContainerSubName[] newArray(int size) {
            return new MediaRequestContainerSubName[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

}
