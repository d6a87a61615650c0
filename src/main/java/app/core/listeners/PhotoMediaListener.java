/*
 * Holds a PhotoActivity under the MediaSaveListener type; all three media callbacks have empty
 * bodies, so the events delivered here change nothing in the activity.
 */
package app.core.listeners;

import com.belmenix.audit.activities.PhotoActivity;
import com.belmenix.audit.models.remote.RemoteMedia;

import app.listeners.MediaSaveListener;

public class PhotoMediaListener implements MediaSaveListener {
    public final PhotoActivity activity;

    public PhotoMediaListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaAdded(RemoteMedia media) {

    }

    @Override
    public void onMediaRemoved(RemoteMedia media) {

    }

    @Override
    public void onMediaEnabledChanged(Boolean isSynced) {

    }
}
