/*
 * Extends UpdateCorrectiveActionTask: the base class's post-execute step always runs first, then a
 * non-null corrective action is reported through onCorrectiveActionLoaded. A null action or a null
 * listener skips the callback.
 */
package app.audit.tasks;

import com.belmenix.audit.models.remote.RemoteCorrectiveAction;

import app.db.tasks.UpdateCorrectiveActionTask;
import app.listeners.CorrectiveActionListener;

public class CorrectiveActionSaveTask extends UpdateCorrectiveActionTask {
    private final CorrectiveActionListener callbacks;

    public CorrectiveActionSaveTask(CorrectiveActionListener callbacks) {
        super();
        this.callbacks = callbacks;
    }

    @Override
    public void onPostExecute(RemoteCorrectiveAction result) {
        RemoteCorrectiveAction correctiveAction = (RemoteCorrectiveAction) result;
        super.onPostExecute(correctiveAction);

        if (correctiveAction != null && callbacks != null) {
            callbacks.onCorrectiveActionLoaded(correctiveAction);
        }
    }
}
