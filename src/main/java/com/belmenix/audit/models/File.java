/*
 * Holds a media file's URL plus an optional thumbnail and larger thumbnail, each itself a File, so
 * a value can nest further thumbnails. Gson fills it from the JSON keys url, thumb and big_thumb.
 * Android parceling carries it between components: writeToParcel emits each field as a 0/1
 * presence int followed by the value when present, and readFromParcel, reached through CREATOR and
 * the Parcel constructor, consumes them in the same order.
 */
package com.belmenix.audit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class File implements Parcelable {

    @Expose
    @SerializedName("big_thumb")
    private File mBigThumbnail;
    @Expose
    @SerializedName("url")
    private String mOriginalUrl;
    @Expose
    @SerializedName("thumb")
    private File mThumbnail;

    /**
     * Android uses this to rebuild instances and arrays from a parcel; createFromParcel delegates
     * to the Parcel constructor.
     */
    public static Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
        @Override
        public File createFromParcel(Parcel source) {
            return new File(source);
        }

        @Override
        public File[] newArray(int size) {
            return new File[size];
        }
    };

    public File() {

    }

    public File(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * getters and setters
     * */

    public File getBigThumbnail() {
        return mBigThumbnail;
    }

    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    public File getThumbnail() {
        return mThumbnail;
    }

    /**
     * Must mirror writeToParcel exactly: url, then thumb, then big thumb, each gated by its
     * presence int. A field whose flag is 0 is left untouched, so on a fresh object it stays null.
     */
    public void readFromParcel(Parcel source) {
        if (source.readInt() == 1) {
            setOriginalUrl(source.readString());
        }
        if (source.readInt() == 1) {
            setThumbnail((File) source.readParcelable(File.class.getClassLoader()));
        }
        if (source.readInt() == 1) {
            setBigThumbnail((File) source.readParcelable(File.class.getClassLoader()));
        }
    }

    public void setBigThumbnail(File mBigThumbnail) {
        this.mBigThumbnail = mBigThumbnail;
    }

    public void setOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    public void setThumbnail(File mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("File{mOriginalUrl='");
        buffer.append(mOriginalUrl).append('\'');
        buffer.append(", mThumbnail=").append(mThumbnail);
        buffer.append(", mBigThumbnail=").append(mBigThumbnail).append('}');
        return buffer.toString();

    }

    /**
     * Example: with only url "a" set, this writes 1, "a", 0, 0. Nested thumbnails are written
     * recursively through their own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getOriginalUrl() == null ? 0 : 1);
        if (getOriginalUrl() != null) {
            dest.writeString(getOriginalUrl());
        }
        dest.writeInt(getThumbnail() == null ? 0 : 1);
        if (getThumbnail() != null) {
            dest.writeParcelable(getThumbnail(), flags);
        }
        dest.writeInt(getBigThumbnail() == null ? 0 : 1);
        if (getBigThumbnail() != null) {
            dest.writeParcelable(getBigThumbnail(), flags);
        }
    }
}
