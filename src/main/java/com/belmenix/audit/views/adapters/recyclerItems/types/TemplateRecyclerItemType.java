package com.belmenix.audit.views.adapters.recyclerItems.types;

/**
 * Row kinds for template lists; the ordinals HEADER 0 and TEMPLATE 1 serve as view type ints.
 */
public enum TemplateRecyclerItemType {
    HEADER,
    TEMPLATE
}
