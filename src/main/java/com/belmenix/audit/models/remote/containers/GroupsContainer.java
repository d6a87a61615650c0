/*
 * Read-only holder for the group list under the JSON key "groups". Only reflection sets the field,
 * and it stays null when the key is absent.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteGroup;

import java.util.ArrayList;

public class GroupsContainer {

    @Expose
    @SerializedName("groups")
    private ArrayList<RemoteGroup> mGroups;

    public ArrayList<RemoteGroup> getGroups() {
        return mGroups;
    }
}
