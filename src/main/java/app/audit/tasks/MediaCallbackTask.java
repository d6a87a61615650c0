/*
 * Extends the asset media update task and, when it produces a non-null RemoteMedia, passes that
 * media to an optional MediaSaveListener through onMediaRemoved; a null result goes to the base
 * class but is otherwise dropped.
 */
package app.audit.tasks;

import com.belmenix.audit.models.remote.RemoteMedia;

import app.core.listeners.BaseToolbarActivity;
import app.db.tasks.UpdateAssetMediaTask;
import app.listeners.MediaSaveListener;

public class MediaCallbackTask extends UpdateAssetMediaTask {
    private final MediaSaveListener callbacks;
    private final BaseToolbarActivity activity;
    public MediaCallbackTask(MediaSaveListener callbacks, BaseToolbarActivity activity) {
        this.callbacks = callbacks;
        this.activity = activity;
    }
    @Override
    public void onPostExecute(Object value) {
        RemoteMedia result = (RemoteMedia) value;

        super.onPostExecute(result);
        if (result != null) {
            if (callbacks != null) {
                callbacks.onMediaRemoved(result);
            }
        }
    }
}
