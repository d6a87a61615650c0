/*
 * Holds one group tag and whether it is checked, and can travel in a Parcel between screens.
 */
package com.belmenix.audit.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A checklist group (grouping name of audit items) with its selected state,
 * shown as a checkbox row when choosing which groups an audit keeps.
 */
public class CheckedGroup implements Parcelable {

    private boolean mChecked;
    private String mTag;

    public static final Parcelable.Creator<CheckedGroup> CREATOR = new Parcelable.Creator<CheckedGroup>() {
        @Override
        public CheckedGroup createFromParcel(Parcel source) {
            return new CheckedGroup(source);
        }

        @Override
        public CheckedGroup[] newArray(int size) {
            return new CheckedGroup[size];
        }
    };

    public CheckedGroup(boolean checked, String tag) {
        mChecked = checked;
        mTag = tag;
    }

    public CheckedGroup(Parcel source) {
        // Reads in the order writeToParcel writes: the checked flag as an int, where 1 means true,
        // then the tag.
        mChecked = source.readInt() == 1;
        mTag = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be mirrored in the Parcel constructor.
        dest.writeInt(mChecked ? 1 : 0);
        dest.writeString(mTag);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public String getTag() {
        return mTag;
    }
}
