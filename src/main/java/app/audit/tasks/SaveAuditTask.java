/*
 * Runs CreateAuditTask for an audit and its items and reports the created audit to onAuditUpdated;
 * a null result shows the error_save_audit toast when an activity was given.
 */
package app.audit.tasks;

import android.widget.Toast;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAudit;

import app.core.listeners.BaseToolbarActivity;
import app.db.tasks.CreateAuditTask;
import app.listeners.AuditListener;
import app.support.AppUtils;

import java.util.List;

public class SaveAuditTask extends CreateAuditTask {
    
    /* Listener. */
    public final AuditListener callbacks;
    
    public final BaseToolbarActivity act;
    
    @Override
    public void onPostExecute(RemoteAudit audit) {
        super.onPostExecute(audit);
        if (audit != null) {
            if (this.callbacks != null) {
                this.callbacks.onAuditUpdated(audit);
            }
        } else {
            if (this.act != null) {
                AppUtils.showResourceToast(this.act, R.string.error_save_audit, this.act, Toast.LENGTH_LONG);
            }
        }
    }
    
    /**
     * The audit and its item list go straight to CreateAuditTask; this class keeps only the
     * listener and activity used after the task finishes.
     */
    public SaveAuditTask(RemoteAudit audit, List items, AuditListener callbacks, BaseToolbarActivity act) {
        super(audit, items);
        this.callbacks = callbacks;
        this.act = act;
    }
    
}
