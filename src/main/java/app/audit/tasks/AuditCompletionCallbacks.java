/*
 * Listener whose only active event is onAuditUpdated: it closes the activity's progress dialog and
 * posts the updated audit, wrapped in an AuditHolder, on the default EventBus, so subscribers
 * elsewhere receive it without a direct reference.
 */
package app.audit.tasks;

import com.belmenix.audit.models.remote.RemoteAudit;

import app.core.listeners.BaseToolbarActivity;
import app.events.AuditHolder;
import app.listeners.AuditListener;

public class AuditCompletionCallbacks implements AuditListener {

    private final BaseToolbarActivity activity;
    public AuditCompletionCallbacks(BaseToolbarActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onAuditLoaded(RemoteAudit item) {

    }

    @Override
    public void onAuditUpdated(RemoteAudit item) {
        if (activity != null) {
            activity.dismissProgressDialog();
            // A null audit still dismisses the dialog but posts nothing.
            if (item != null) {
                de.greenrobot.event.EventBus.getDefault().post(new AuditHolder(item));
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onAuditDeleted(RemoteAudit item) {

    }

    @Override
    public void onAuditShared(RemoteAudit item) {

    }
}
