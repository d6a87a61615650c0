package com.belmenix.audit.views.adapters.recyclerItems.types;

/**
 * Row kinds for audit lists; their ordinals, HEADER 0 and AUDIT 1, serve as view type ints.
 */
public enum AuditRecyclerItemType {
    HEADER,
    AUDIT
}
