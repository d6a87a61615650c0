/*
 * Immutable pair of an audit item recycler row and the action taken on it, a click or a long
 * click; both values are set once in the constructor and there are no setters.
 */
package com.belmenix.audit.events;

import com.belmenix.audit.views.adapters.recyclerItems.AuditItemRecyclerItem;

public class AuditItemClickedEvent {

    private AuditItemRecyclerItem mAuditItemRecyclerItem;

    private AuditItemActionType mActionType;

    public AuditItemClickedEvent(AuditItemRecyclerItem auditItemRecyclerItem, AuditItemActionType actionType) {
        mAuditItemRecyclerItem = auditItemRecyclerItem;
        mActionType = actionType;
    }

    public AuditItemRecyclerItem getAuditItemRecyclerItem() {
        return mAuditItemRecyclerItem;
    }

    public AuditItemActionType getActionType() {
        return mActionType;
    }

    public enum AuditItemActionType {
        CLICK,
        LONG_CLICK,
    }
}
