/*
 * Pairs a remote template with the category it is listed under. Both are fixed at construction and
 * have no setters, and the view type is the TEMPLATE ordinal.
 */
package com.belmenix.audit.views.adapters.recyclerItems;

import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.views.adapters.recyclerItems.types.TemplateRecyclerItemType;

public class TemplateRecyclerItem extends RecyclerItem {

    private RemoteTemplate mTemplate;
    private Category mCategory;

    public TemplateRecyclerItem(Category category, RemoteTemplate template) {
        mCategory = category;
        mTemplate = template;
    }

    public Category getCategory() {
        return mCategory;
    }

    public RemoteTemplate getTemplate() {
        return mTemplate;
    }

    @Override
    public int getViewType() {
        return TemplateRecyclerItemType.TEMPLATE.ordinal();
    }

    /**
     * Groups under which a template can be listed, one constant per group.
     */
    public enum Category {
        COMPANY_TEMPLATES,
        DOWNLOADED_TEMPLATES,
        PURCHASED_TEMPLATES,
        PUBLIC_TEMPLATES
    }
}
