/*
 * Runs UpdateAuditItemTask and reports the outcome: a saved item goes to onAuditItemLoaded, while
 * a null result means the update failed and shows the error_save_audit_item toast when an activity
 * was given.
 */
package app.audit.tasks;

import android.widget.Toast;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAuditItem;

import app.core.listeners.BaseToolbarActivity;
import app.db.tasks.UpdateAuditItemTask;
import app.listeners.AuditItemListener;
import app.support.AppUtils;

public class SaveAuditItemAsyncTask extends UpdateAuditItemTask {
    
    /* Listener. */
    public final AuditItemListener callbacks;
    
    public final BaseToolbarActivity act;
    
    @Override
    public void onPostExecute(Object value) {
        // The result arrives as an Object and is cast before the superclass sees it; a null passes
        // through the cast unchanged.
        RemoteAuditItem auditItem = (RemoteAuditItem) value;
        super.onPostExecute(auditItem);
        if (auditItem != null) {
            if (this.callbacks != null) {
                this.callbacks.onAuditItemLoaded(auditItem);
            }
        } else {
            if (this.act != null) {
                AppUtils.showResourceToast(this.act, R.string.error_save_audit_item, this.act, Toast.LENGTH_LONG);
            }
        }
    }
    
    public SaveAuditItemAsyncTask(AuditItemListener callbacks, BaseToolbarActivity act) {
        super();
        this.callbacks = callbacks;
        this.act = act;
    }
    
}
