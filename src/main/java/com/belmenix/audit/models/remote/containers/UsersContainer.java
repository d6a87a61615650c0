/*
 * Holds the users listed under the users JSON key; the getter returns null when a parsed response
 * lacks that key.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteUser;

import java.util.ArrayList;

public class UsersContainer {
    @SerializedName("users")
    @Expose
    private ArrayList<RemoteUser> mUsers;

    public ArrayList<RemoteUser> getUsers() {
        return mUsers;
    }
}
