/*
 * Read-only holder for the list under the JSON key "internal_actions", which getInternalActions
 * returns as is. Reflection, such as Gson parsing, is the only way the field gets set.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteInternalActionsItems;

import java.util.List;

public class InternalActionsContainer {

    @Expose
    @SerializedName("internal_actions")
    private List<RemoteInternalActionsItems> internal_actions;

    public List<RemoteInternalActionsItems> getInternalActions() {
        return internal_actions;
    }
}
