/*
 * Sign-up listener with a single method, which is called with the resulting RemoteUser.
 */
package com.belmenix.audit.callbacks;

import com.belmenix.audit.models.remote.RemoteUser;

public interface SignUpCallbacks
{
    void onSignUp(RemoteUser remoteUser);
}
