/*
 * Reacts to a finished audit share: of the AuditListener events it acts on onAuditShared alone,
 * showing a long success toast on the given activity and then forwarding the shared audit to an
 * optional inner listener as onAuditLoaded. The other four events are left empty.
 */
package app.audit.tasks;

import android.widget.Toast;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAudit;

import app.core.listeners.BaseToolbarActivity;
import app.listeners.AuditListener;

public class AuditCompleteCallback implements AuditListener {

    private final BaseToolbarActivity activity;

    /**
     * Optional downstream listener; when it is null, only the toast is shown.
     */
    private final AuditListener callbacks;

    public AuditCompleteCallback(BaseToolbarActivity activity, AuditListener callbacks) {

        this.activity = activity;
        this.callbacks = callbacks;

    }

    @Override
    public void onAuditLoaded(RemoteAudit item) {
        //empty method
    }

    @Override
    public void onAuditUpdated(RemoteAudit item) {
        //empty method
    }

    @Override
    public void onRefresh() {
        //empty method
    }

    @Override
    public void onAuditDeleted(RemoteAudit item) {
        //empty method
    }

    @Override
    public void onAuditShared(RemoteAudit item) {

        Toast.makeText(activity, R.string.success_complete_audit, Toast.LENGTH_LONG).show();
        if (callbacks != null) {
            callbacks.onAuditLoaded(item);
        }

    }

}
