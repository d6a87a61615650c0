/*
 * Deletes corrective actions through DeleteCorrectiveActionsTask and passes the Boolean result,
 * true or false, to onCompletionChanged; no toast is shown on failure.
 */
package app.audit.tasks;

import app.db.tasks.DeleteCorrectiveActionsTask;
import app.listeners.CorrectiveActionListener;

public class SaveBooleanTask extends DeleteCorrectiveActionsTask {
    
    /* Listener. */
    public final CorrectiveActionListener callbacks;
    
    @Override
    public void onPostExecute(Object value) {
        // The Object result is cast to Boolean before the superclass and listener receive it.
        Boolean result = (Boolean) value;
        super.onPostExecute(result);
        if (this.callbacks != null) {
            this.callbacks.onCompletionChanged(result);
        }
    }
    
    public SaveBooleanTask(CorrectiveActionListener callbacks) {
        super();
        this.callbacks = callbacks;
    }
    
}
