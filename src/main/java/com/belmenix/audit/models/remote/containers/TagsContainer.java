/*
 * Holds the tags found under the department_tags JSON key as an ArrayList, which stays null when a
 * parsed response lacks that key.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteTag;

import java.util.ArrayList;

public class TagsContainer {

    @SerializedName("department_tags")
    @Expose
    private ArrayList<RemoteTag> mTags;

    public ArrayList<RemoteTag> getTags() {
        return mTags;
    }
}
