/*
 * Holds a PhotoActivity under the MediaListener type; both the load and the flag-change callbacks
 * have empty bodies, so the events it receives cause no change.
 */
package app.core.listeners;

import com.belmenix.audit.activities.PhotoActivity;
import com.belmenix.audit.models.remote.RemoteMedia;

import app.listeners.MediaListener;

public class PhotoResultListener implements MediaListener {
    public final PhotoActivity activity;

    public PhotoResultListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaLoaded(RemoteMedia media) {

    }

    @Override
    public void onMediaFlagChanged(Boolean isFlagged) {

    }
}
