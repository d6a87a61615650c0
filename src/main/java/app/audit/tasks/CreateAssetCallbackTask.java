/*
 * Runs CreateAssetTask for the given facility; createAssetOffline in OfflineSyncKt starts it.
 * After the base post-execute step, a non-null resulting asset goes to the listener's
 * onAssetDeleted. A null asset or a null listener skips the callback.
 */
package app.audit.tasks;

import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;

import app.core.listeners.BaseToolbarActivity;
import app.db.tasks.CreateAssetTask;
import app.listeners.AssetListener;

public class CreateAssetCallbackTask extends CreateAssetTask {
    private final AssetListener callbacks;
    private final BaseToolbarActivity act;

    public CreateAssetCallbackTask(RemoteFacility facility, AssetListener callbacks, BaseToolbarActivity  act) {
        super(facility);
        this.callbacks = callbacks;
        this.act = act;
    }

    @Override
    public void onPostExecute(RemoteAsset result) {
        RemoteAsset asset = (RemoteAsset) result;
        super.onPostExecute(asset);
        if (asset != null) {
            if (callbacks != null) {
                callbacks.onAssetDeleted(asset);
            }
        }
    }
}
