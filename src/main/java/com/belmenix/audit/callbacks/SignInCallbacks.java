/*
 * Sign-in listener: success gives a RemoteUser, and failure carries no details.
 */
package com.belmenix.audit.callbacks;

import com.belmenix.audit.models.remote.RemoteUser;

public interface SignInCallbacks
{
    void onSignIn(RemoteUser remoteUser);
    void onSignInFailure();
}
