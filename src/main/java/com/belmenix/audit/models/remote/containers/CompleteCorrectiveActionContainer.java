/*
 * Pairs a plain text note, sent or read under the JSON key "completion_note", with a corrective
 * action error under "errors". Unlike CorrectiveActionContainer, which holds a whole action
 * object, this class carries only the string.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.errors.RemoteCorrectiveActionError;

public class CompleteCorrectiveActionContainer {

    /**
     * Despite its name, this field holds the note text, not an action object.
     */
    @Expose
    @SerializedName("completion_note")
    private String mCorrectiveAction;

    @Expose
    @SerializedName("errors")
    private RemoteCorrectiveActionError mCorrectionActionError;

    public CompleteCorrectiveActionContainer(String mCorrectiveAction) {
        this.mCorrectiveAction = mCorrectiveAction;
    }

    public RemoteCorrectiveActionError getmCorrectionActionError() {
        return mCorrectionActionError;
    }

    public String getmCorrectiveAction() {
        return mCorrectiveAction;
    }

    public void setmCorrectionActionError(RemoteCorrectiveActionError mCorrectionActionError) {
        this.mCorrectionActionError = mCorrectionActionError;
    }

    public void setmCorrectiveAction(String mCorrectiveAction) {
        this.mCorrectiveAction = mCorrectiveAction;
    }

}
