/*
 * Extends the media update task so that a non-null RemoteMedia result is forwarded to an optional
 * MediaListener as onMediaLoaded after the base class has handled completion; a null result
 * produces no callback or message.
 */
package app.audit.tasks;

import com.belmenix.audit.models.remote.RemoteMedia;

import app.core.listeners.BaseToolbarActivity;
import app.db.tasks.MediaUpdateTask;
import app.listeners.MediaListener;

public class MediaSyncTask extends MediaUpdateTask {

    private final MediaListener callbacks;
    private final BaseToolbarActivity activity;

    public MediaSyncTask(MediaListener callbacks, BaseToolbarActivity activity) {
        this.callbacks = callbacks;
        this.activity = activity;
    }
    @Override
    public void onPostExecute(RemoteMedia result) {
        super.onPostExecute(result);
        if (result != null && callbacks != null) {
            callbacks.onMediaLoaded(result);
        }
    }
}
