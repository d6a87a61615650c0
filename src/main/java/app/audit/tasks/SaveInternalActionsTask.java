/*
 * Inserts an internal actions item through InsertInternalActionsItemTask and passes the stored
 * item to onInternalActionItemRead; a null result counts as a failure.
 */
package app.audit.tasks;

import android.widget.Toast;

import com.belmenix.audit.models.remote.RemoteInternalActionsItems;

import app.core.listeners.BaseToolbarActivity;
import app.db.tasks.InsertInternalActionsItemTask;
import app.listeners.InternalActionsItemListener;

public class SaveInternalActionsTask extends InsertInternalActionsItemTask {
    
    /* Listener. */
    public final InternalActionsItemListener callbacks;
    
    public final BaseToolbarActivity act;
    
    @Override
    public void onPostExecute(Object value) {
        // The Object result is cast before use; a null survives the cast and takes the failure
        // branch.
        RemoteInternalActionsItems remoteInternalActionsItem = (RemoteInternalActionsItems) value;
        super.onPostExecute(remoteInternalActionsItem);
        if (remoteInternalActionsItem != null) {
            if (this.callbacks != null) {
                this.callbacks.onInternalActionItemRead(remoteInternalActionsItem);
                
            }
        } else {
            if (this.act != null) {
                // Unlike the other save tasks, this failure message is a literal string, so it
                // does not come from the app's string resources.
                Toast.makeText(act, "Could Not Save Internal Actions", Toast.LENGTH_LONG).show();
            }
        }
    }
    
    public SaveInternalActionsTask(InternalActionsItemListener callbacks, BaseToolbarActivity act) {
        super();
        this.callbacks = callbacks;
        this.act = act;
    }
    
}
