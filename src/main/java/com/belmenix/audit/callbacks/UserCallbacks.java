/*
 * Listener for user results: create and update give a RemoteUser, while delete passes nothing.
 */
package com.belmenix.audit.callbacks;

import com.belmenix.audit.models.remote.RemoteUser;

public interface UserCallbacks
{
    void onUserCreated(RemoteUser remoteUser);
    void onUserUpdated(RemoteUser remoteUser);
    void onUserDeleted();
}
