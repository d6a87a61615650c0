/*
 * Immutable pair of an audit recycler row and the action performed on it, a plain or a long click;
 * both are fixed in the constructor and only read back through getters.
 */
package com.belmenix.audit.events;

import com.belmenix.audit.views.adapters.recyclerItems.AuditRecyclerItem;

public class AuditClickedEvent {

    private AuditRecyclerItem mAuditRecyclerItem;

    private AuditActionType mActionType;

    public AuditClickedEvent(AuditRecyclerItem auditRecyclerItem, AuditActionType actionType) {
        mAuditRecyclerItem = auditRecyclerItem;
        mActionType = actionType;
    }

    public AuditRecyclerItem getAuditRecyclerItem() {
        return mAuditRecyclerItem;
    }

    public AuditActionType getActionType() {
        return mActionType;
    }

    public enum AuditActionType {
        CLICK,
        LONG_CLICK,
    }
}
