/*
 * Callback for a media item being loaded and for a picture flag changing.
 */
package app.listeners;

import com.belmenix.audit.models.remote.RemoteMedia;

public interface MediaListener {
	void onMediaLoaded(RemoteMedia media);

	void onMediaFlagChanged(Boolean hasPicture);
}
