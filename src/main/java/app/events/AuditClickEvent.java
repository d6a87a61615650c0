package app.events;

import com.belmenix.audit.models.remote.RemoteAudit;

/**
 * Pairs an audit with the kind of click. Both fields are final and read only through getters.
 */
public class AuditClickEvent {
    private final RemoteAudit mAuditRecyclerItem;
    private final AuditClickType mActionType;

    public AuditClickEvent(RemoteAudit audit, AuditClickType clickType) {
        this.mAuditRecyclerItem = audit;
        this.mActionType = clickType;
    }

    public AuditClickType getClickType() {
        return mActionType;
    }

    public RemoteAudit getAudit() {
        return mAuditRecyclerItem;
    }

    public enum AuditClickType {
        CLICK, // means user clicked on an Audit
        LONG_CLICK // means user long clicked on an Audit
    }
}
