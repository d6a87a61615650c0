/*
 * Callback for media being added or removed and for an enabled flag changing.
 */
package app.listeners;

import com.belmenix.audit.models.remote.RemoteMedia;

public interface MediaSaveListener {
	void onMediaAdded(RemoteMedia media);

	void onMediaRemoved(RemoteMedia media);

	void onMediaEnabledChanged(Boolean enabled);
}
