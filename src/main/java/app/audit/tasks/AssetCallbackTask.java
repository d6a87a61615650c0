/*
 * Extends UpdateAssetTask: the base class's post-execute step always runs first, then a non-null
 * asset is handed to the listener's onAssetLoaded. A null result or a null listener skips the
 * callback quietly.
 */
package app.audit.tasks;

import com.belmenix.audit.models.remote.RemoteAsset;

import app.core.listeners.BaseToolbarActivity;
import app.db.tasks.UpdateAssetTask;
import app.listeners.AssetListener;

public class AssetCallbackTask extends UpdateAssetTask {
    private final AssetListener callbacks;
    private final BaseToolbarActivity act;


    public AssetCallbackTask(AssetListener callbacks, BaseToolbarActivity  act) {
        super();
        this.callbacks = callbacks;
        this.act = act;
    }

    @Override
    public void onPostExecute(Object result) {
        RemoteAsset asset = (RemoteAsset) result;
        super.onPostExecute(asset);
        if (asset!=null) {
            if (callbacks != null) {
                callbacks.onAssetLoaded(asset);
            }
        }
    }
}
