/*
 * Extends the corrective-action media delete task and, once the base class has handled completion,
 * forwards its Boolean result to an optional MediaListener as onMediaFlagChanged.
 */
package app.audit.tasks;

import app.db.tasks.DeleteCorrectiveActionMediaTask;
import app.listeners.MediaListener;

public class ResultCallbackTask extends DeleteCorrectiveActionMediaTask {
    private final MediaListener callbacks;

    public ResultCallbackTask(MediaListener callbacks) {
        this.callbacks = callbacks;
    }
    @Override
    public void onPostExecute(Object value) {
        // The base task's result arrives untyped and must be a Boolean.
        Boolean result = (Boolean) value;
        super.onPostExecute(result);
        if (callbacks != null) {
            callbacks.onMediaFlagChanged(result);
        }
    }
}
