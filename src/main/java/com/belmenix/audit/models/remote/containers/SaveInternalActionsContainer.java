/*
 * Wraps a SaveInternalActionsModel under the completion JSON key; it is either set by the caller
 * before sending or filled when a response is parsed, and stays null until one of those happens.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.SaveInternalActionsModel;

public class SaveInternalActionsContainer {

    @SerializedName("completion")
    @Expose
    private SaveInternalActionsModel completion = null;

    public SaveInternalActionsModel getCompletion() {
        return completion;
    }

    public void setCompletion(SaveInternalActionsModel completion) {
        this.completion = completion;
    }
}
