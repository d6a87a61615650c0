/*
 * After UpdateInternalActionItemTask handles an item, removes that item from the listening
 * fragment's list and refreshes the fragment's adapter.
 */
package app.audit.tasks;

import com.belmenix.audit.models.remote.RemoteInternalActionsItems;

import app.db.tasks.UpdateInternalActionItemTask;
import app.listeners.InternalActionsItemListener;
import app.audit.ui.InternalActionsToCompleteFragment;

public class InternalActionRemoveTask extends UpdateInternalActionItemTask {

    private final InternalActionsItemListener callbacks;

    public InternalActionRemoveTask(InternalActionsItemListener callbacks) {
        super();
        this.callbacks = callbacks;
    }

    @Override
    public void onPostExecute(RemoteInternalActionsItems result) {
        RemoteInternalActionsItems item = (RemoteInternalActionsItems) result;
        super.onPostExecute(item);

        if (item != null && callbacks != null) {
            // The listener must be an InternalActionsToCompleteFragment, or this cast throws
            // ClassCastException.
            InternalActionsToCompleteFragment fragment = (InternalActionsToCompleteFragment) callbacks;
            // indexOf matches by equals, and the item must still be in the list: a -1 position
            // makes remove throw.
            int pos = fragment.remoteInternalActions.indexOf(item);
            fragment.remoteInternalActions.remove(pos);
            fragment.internalActionsToCompleteAdapter.notifyDataSetChanged();
            }
        }
}
