/*
 * Read-only holder for the "checklist_items" JSON list. With no constructor argument or setter,
 * its field is set only through reflection such as Gson parsing, and it is null when the key is
 * absent.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteAuditItem;

import java.util.ArrayList;

public class AuditItemsContainer {

    @Expose
    @SerializedName("checklist_items")
    private ArrayList<RemoteAuditItem> mAuditItems;

    public ArrayList<RemoteAuditItem> getAuditItems() {
        return mAuditItems;
    }

}
