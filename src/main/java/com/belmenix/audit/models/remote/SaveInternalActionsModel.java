package com.belmenix.audit.models.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The completion of an internal action as it is sent: the completion note. */
public class SaveInternalActionsModel {

    /**
     * Null until setNote is called. By default Gson leaves null fields out.
     */
    @Expose
    @SerializedName("note")
    private String mNote;

    public void setNote(String note) {
        mNote = note;
    }
}
