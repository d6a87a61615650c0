package app.audit.ui;

import app.audit.main.views.adapters.holder.listeners.CorrectiveActionListener;

public class InternalActionDetailActionCallback implements CorrectiveActionListener {
    public final AuditItemFragment auditItemFragment;

    public InternalActionDetailActionCallback(AuditItemFragment auditItemFragment) {
        this.auditItemFragment = auditItemFragment;
    }
}
