/*
 * Listener for corrective action media: create and update give a RemoteMedia, while the delete
 * method reports only a Boolean.
 */
package com.belmenix.audit.callbacks;

import com.belmenix.audit.models.remote.RemoteMedia;

public interface MediaCaCallbacks {
    void onMediaCorrectiveActionCreated(RemoteMedia remoteMedia);
    void onMediaCorrectiveActionUpdated(RemoteMedia remoteMedia);
    void onMediaCorrectiveActioneleted(Boolean remoteMedia);
}
