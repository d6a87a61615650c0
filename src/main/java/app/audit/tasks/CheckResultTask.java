/*
 * Extends the asset media delete task so that, after the base class handles completion, its
 * Boolean result is forwarded to an optional MediaSaveListener as onMediaEnabledChanged.
 */
package app.audit.tasks;

import app.db.tasks.DeleteAssetMediaTask;
import app.listeners.MediaSaveListener;

public class CheckResultTask extends DeleteAssetMediaTask {
    private final MediaSaveListener callbacks;

    public CheckResultTask(MediaSaveListener callbacks) {

        this.callbacks = callbacks;

    }
    @Override
    public void onPostExecute(Boolean result) {

        super.onPostExecute(result);
        if (callbacks != null) {
            callbacks.onMediaEnabledChanged(result);
        }
    }
}
