/*
 * Holds one Boolean setting and converts it to and from JSON with Gson; create parses a string
 * that serialize produced.
 */
package com.belmenix.audit.models;

import com.google.gson.Gson;

/**
 * Local representation of the auto-sync setting, stored serialized as JSON
 *
 */
public class AutoSync {
    private Boolean mIsOnline = true;

    public AutoSync(Boolean isOnline){
        mIsOnline = isOnline;

    }

    public static AutoSync create(String serializedDevice){
        Gson gson = new Gson();

        AutoSync item = gson.fromJson(serializedDevice, AutoSync.class);

        return item;
    }

    /**
     * Gson writes the field under its own name, so new AutoSync(true) becomes {"mIsOnline":true}.
     */
    public String serialize(){
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    public Boolean getIsOnline() {
        return mIsOnline;
    }

    public void setIsOnline(Boolean mIsOnline) {
        this.mIsOnline = mIsOnline;
    }
}
