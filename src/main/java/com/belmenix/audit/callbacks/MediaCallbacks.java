/*
 * Listener for media results: create and update give a RemoteMedia, while delete reports a
 * Boolean.
 */
package com.belmenix.audit.callbacks;

import com.belmenix.audit.models.remote.RemoteMedia;

public interface MediaCallbacks
{
    void onMediaCreated(RemoteMedia remoteMedia);
    void onMediaUpdated(RemoteMedia remoteMedia);
    void onMediaDeleted(Boolean remoteMedia);
}
