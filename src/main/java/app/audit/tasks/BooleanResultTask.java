/*
 * Extends the facility audit item media delete task so that, after the base class handles
 * completion, its Boolean outcome reaches an optional MediaSaveListener via onMediaEnabledChanged.
 */
package app.audit.tasks;

import app.db.tasks.DeleteFacilityAuditItemMediaTask;
import app.listeners.MediaSaveListener;

public class BooleanResultTask extends DeleteFacilityAuditItemMediaTask {
    private final MediaSaveListener callbacks;

    public BooleanResultTask(MediaSaveListener callbacks) {
        this.callbacks = callbacks;
    }
    @Override
    public void onPostExecute(Object value) {
        // The base task's result arrives untyped and must be a Boolean.
        Boolean result = (Boolean) value;
        super.onPostExecute(result);
        if (callbacks != null) {
            callbacks.onMediaEnabledChanged(result);
        }
    }
}
