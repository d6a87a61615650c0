package app.audit.ui;

import app.audit.main.views.adapters.holder.listeners.CorrectiveActionListener2;

public class InternalActionDetailCallback implements CorrectiveActionListener2 {
    public final AuditItemFragment auditItemFragment;

    public InternalActionDetailCallback(AuditItemFragment fragment) {
        this.auditItemFragment = fragment;
    }
}
