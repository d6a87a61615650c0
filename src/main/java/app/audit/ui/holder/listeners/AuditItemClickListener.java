package app.audit.ui.holder.listeners;

import app.audit.ui.rows.AuditItemRow;
import app.events.AuditItemClickEvent;

/**
 * Callback of an audit item row (checklist item) for clicks and long clicks.
 */
public interface AuditItemClickListener {

    /**
     * type tells a click from a long click; item is the clicked row.
     */
    void onAuditItemClickEvent(boolean selected, AuditItemRow item, AuditItemClickEvent.AuditItemClickType type);
}
