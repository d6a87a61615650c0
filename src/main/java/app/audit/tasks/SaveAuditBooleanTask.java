/*
 * Deletes an audit through DeleteAuditTask and then calls onRefresh on the listener whatever the
 * boolean result, so a failed delete also triggers a refresh.
 */
package app.audit.tasks;

import app.db.tasks.DeleteAuditTask;
import app.listeners.AuditListener;

public class SaveAuditBooleanTask extends DeleteAuditTask {
    
    /* Listener. */
    public final AuditListener callbacks;

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (this.callbacks != null) {
            callbacks.onRefresh();
        }
    }

    public SaveAuditBooleanTask(AuditListener callbacks) {
        super();
        this.callbacks = callbacks;
    }
}
