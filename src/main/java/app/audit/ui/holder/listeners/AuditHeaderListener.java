package app.audit.ui.holder.listeners;

/**
 * Callback of a checklist group header; returns whether the click was consumed.
 */
public interface AuditHeaderListener {

    /**
     * Called for each click on a group header, identified by its groupName.
     */
    boolean onGroupClick(String groupName);
}
