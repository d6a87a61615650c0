package com.belmenix.audit.views.adapters.recyclerItems.types;

/**
 * Row kinds for checklist lists; the ordinals HEADER 0 and CHECKLIST_ITEM 1 serve as view type
 * ints.
 */
public enum TemplateItemRecyclerItemType {
    HEADER,
    CHECKLIST_ITEM
}
