/*
 * Maps a list of corrective actions under "corrective_actions" and a corrective action error under
 * "errors" onto one object. With only the default constructor, it starts with both fields null,
 * and they are filled by parsed JSON or by the two setters.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.errors.RemoteCorrectiveActionError;

import java.util.List;

public class ListCorrectiveActionContainer {

    @Expose
    @SerializedName("corrective_actions")
    private List<RemoteCorrectiveAction> mCorrectiveActions;

    /**
     * Same error type as the single-action corrective action containers.
     */
    @Expose
    @SerializedName("errors")
    private RemoteCorrectiveActionError mCorrectionActionError;

    public RemoteCorrectiveActionError getmCorrectionActionError() {
        return mCorrectionActionError;
    }

    public List<RemoteCorrectiveAction> getmCorrectiveActions() {
        return mCorrectiveActions;
    }

    public void setmCorrectionActionError(RemoteCorrectiveActionError mCorrectionActionError) {
        this.mCorrectionActionError = mCorrectionActionError;
    }

    public void setmCorrectiveActions(List<RemoteCorrectiveAction> mCorrectiveActions) {
        this.mCorrectiveActions = mCorrectiveActions;
    }

}
