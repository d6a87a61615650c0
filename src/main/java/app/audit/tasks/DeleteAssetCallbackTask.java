/*
 * After DeleteAssetTask's own post-execute step, forwards its Boolean result to onAssetFlagChanged
 * whenever a listener is set, even when the result is false or null.
 */
package app.audit.tasks;

import app.db.tasks.DeleteAssetTask;
import app.listeners.AssetListener;

public class DeleteAssetCallbackTask extends DeleteAssetTask {
    private final AssetListener callbacks;

    public DeleteAssetCallbackTask(AssetListener callbacks) {
        super();
        this.callbacks = callbacks;
    }

    @Override
    public void onPostExecute(Boolean value) {
        Boolean result = (Boolean) value;
        super.onPostExecute(result);
        if (callbacks != null) {
            callbacks.onAssetFlagChanged(result);
        }
    }
}
