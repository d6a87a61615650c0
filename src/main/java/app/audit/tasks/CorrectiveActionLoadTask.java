/*
 * Extends CreateCorrectiveActionTask: after the base class's post-execute step, a non-null
 * corrective action goes to the listener through onCorrectiveActionUpdated. A null action or a
 * null listener means no callback.
 */
package app.audit.tasks;

import com.belmenix.audit.models.remote.RemoteCorrectiveAction;

import app.db.tasks.CreateCorrectiveActionTask;
import app.listeners.CorrectiveActionListener;

public class CorrectiveActionLoadTask extends CreateCorrectiveActionTask {
    private final CorrectiveActionListener callbacks;

    public CorrectiveActionLoadTask(CorrectiveActionListener callbacks) {
        super();
        this.callbacks = callbacks;
    }

    @Override
    public void onPostExecute(RemoteCorrectiveAction result) {
        RemoteCorrectiveAction action = (RemoteCorrectiveAction) result;
        super.onPostExecute(action);

        if (action != null && callbacks != null) {
            callbacks.onCorrectiveActionUpdated(action);
        }
    }
}
