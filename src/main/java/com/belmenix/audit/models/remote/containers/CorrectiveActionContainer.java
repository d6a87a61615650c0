/*
 * Maps one corrective action under the JSON key "corrective_action" and a corrective action error
 * under "errors" onto a single object. The constructor sets only the action. The error field stays
 * null until setmCorrectionActionError runs or a parsed response carries an "errors" key.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.errors.RemoteCorrectiveActionError;

public class CorrectiveActionContainer {

    @Expose
    @SerializedName("corrective_action")
    private RemoteCorrectiveAction mCorrectiveAction;

    /**
     * Shares its error type with the other corrective action containers.
     */
    @Expose
    @SerializedName("errors")
    private RemoteCorrectiveActionError mCorrectionActionError;

    public CorrectiveActionContainer(RemoteCorrectiveAction mCorrectiveAction) {
        this.mCorrectiveAction = mCorrectiveAction;
    }

    public RemoteCorrectiveActionError getmCorrectionActionError() {
        return mCorrectionActionError;
    }

    public RemoteCorrectiveAction getmCorrectiveAction() {
        return mCorrectiveAction;
    }

    public void setmCorrectionActionError(RemoteCorrectiveActionError mCorrectionActionError) {
        this.mCorrectionActionError = mCorrectionActionError;
    }

    public void setmCorrectiveAction(RemoteCorrectiveAction mCorrectiveAction) {
        this.mCorrectiveAction = mCorrectiveAction;
    }

}
