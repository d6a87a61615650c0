/*
 * Wraps one template item under the checklist_item JSON key, so the item is sent or read as that
 * nested object; the final field is set only by the constructor.
 */
package com.belmenix.audit.models.remote.containers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belmenix.audit.models.remote.RemoteTemplateItem;

public class TemplateItemContainer {

    @SerializedName("checklist_item")
    @Expose
    private final RemoteTemplateItem mTemplateItem;

    public TemplateItemContainer(RemoteTemplateItem pTemplateItem) {
        mTemplateItem = pTemplateItem;
    }

    public RemoteTemplateItem getTemplateItem() {
        return mTemplateItem;
    }
}
