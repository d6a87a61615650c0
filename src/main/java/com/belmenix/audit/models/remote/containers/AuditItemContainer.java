/*
 * Wraps one checklist item under the JSON key "checklist_item", together with an item-specific
 * error type under "errors". The constructor sets just the item, and the error field stays null
 * unless Gson finds an "errors" key or setAuditItemError is called.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.errors.RemoteAuditItemError;

public class AuditItemContainer {

    @Expose
    @SerializedName("checklist_item")
    private RemoteAuditItem mAuditItem;

    @Expose
    @SerializedName("errors")
    private RemoteAuditItemError mAuditItemError;

    public AuditItemContainer(RemoteAuditItem mAuditItem) {
        this.mAuditItem = mAuditItem;
    }

    public RemoteAuditItem getAuditItem() {
        return mAuditItem;
    }

    public RemoteAuditItemError getAuditItemError() {
        return mAuditItemError;
    }

    public void setAuditItem(RemoteAuditItem mAuditItem) {
        this.mAuditItem = mAuditItem;
    }

    public void setAuditItemError(RemoteAuditItemError mAuditItemError) {
        this.mAuditItemError = mAuditItemError;
    }

}
