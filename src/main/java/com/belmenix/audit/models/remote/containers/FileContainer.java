/*
 * Wraps one File under the JSON key "file" and lets the wrapper pass between Android components as
 * a Parcelable. writeToParcel writes a 1 or 0 flag, then writes the File only when it is non-null.
 * readFromParcel reads that flag and reads the File back only on 1, so both methods must keep this
 * same order.
 */
package com.belmenix.audit.models.remote.containers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.File;

public class FileContainer implements Parcelable {

    public FileContainer(File file) {
        this.mFile = file;
    }

    @Expose
    @SerializedName("file")
    private File mFile;

    public FileContainer(Parcel in) {
        readFromParcel(in);
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File mFile) {
        this.mFile = mFile;
    }

    public void readFromParcel(Parcel in) {
        // A 0 flag leaves mFile unset, so a null file comes back as null.
        if (in.readInt() == 1) {
            setFile(in.<File>readParcelable(File.class.getClassLoader()));
        }
    }

    @Override
    public String toString() {
        return new StringBuilder("FileContainer{mFile=")
            .append(mFile.toString())
            .append('}')
            .toString();
    }

    /**
     * Android looks this creator up by name to rebuild instances, each through the Parcel
     * constructor.
     */
    public static Parcelable.Creator<FileContainer> CREATOR = new Parcelable.Creator<FileContainer>() {
        @Override
        public FileContainer createFromParcel(Parcel in) {
            return new FileContainer(in);
        }

        @Override
        public FileContainer[] newArray(int size) {
            return new FileContainer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getFile() != null ? 1 : 0);
        if (getFile() != null) {
            dest.writeParcelable(getFile(), flags);
        }
    }

}
