package app.events;

import app.audit.ui.rows.AuditItemRow;

/**
 * Pairs an audit item row with the kind of click. Both fields are final and read only through
 * getters.
 */
public class AuditItemClickEvent {
    private final AuditItemRow mAuditItemRecyclerItem;
    private final AuditItemClickType mActionType;

    public AuditItemClickEvent(AuditItemRow auditItem, AuditItemClickType clickType) {
        this.mAuditItemRecyclerItem = auditItem;
        this.mActionType = clickType;
    }

    public AuditItemClickType getClickType() {
        return mActionType;
    }

    public AuditItemRow getAuditItem() {
        return mAuditItemRecyclerItem;
    }

    public enum AuditItemClickType {
        CLICK, // means user clicked on an audit item
        LONG_CLICK // means user long clicked on an audit item
    }
}
