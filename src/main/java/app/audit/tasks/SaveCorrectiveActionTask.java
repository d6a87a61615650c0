/*
 * Updates a corrective action through UpdateCorrectiveActionTask2, which receives the activity,
 * and hands a non-null result to onCorrectiveActionLoaded.
 */
package app.audit.tasks;

import com.belmenix.audit.models.remote.RemoteCorrectiveAction;

import app.core.listeners.BaseToolbarActivity;
import app.db.tasks.UpdateCorrectiveActionTask2;
import app.listeners.CorrectiveActionListener;

public class SaveCorrectiveActionTask extends UpdateCorrectiveActionTask2 {
    
    /* Listener. */
    public final CorrectiveActionListener callbacks;
    
    @Override
    public void onPostExecute(Object value) {
        RemoteCorrectiveAction correctiveAction = (RemoteCorrectiveAction) value;
        super.onPostExecute(correctiveAction);
        // A null result is ignored: unlike the other save tasks, no toast is shown and the
        // listener is not called.
        if (correctiveAction != null) {
            if (this.callbacks != null) {
                this.callbacks.onCorrectiveActionLoaded(correctiveAction);
            }
        }
    }

    public SaveCorrectiveActionTask(BaseToolbarActivity act, CorrectiveActionListener callbacks) {
        super(act);
        this.callbacks = callbacks;
    }
    
}
