/*
 * Stand-in for the MSAL client library (com.microsoft.identity.client:msal), a sign-in service that
 * cannot run here. Only the members the app calls; see PublicClientApplication.
 */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication {
    PublicClientApplicationConfiguration getConfiguration();

    void acquireToken(AcquireTokenParameters parameters);

    interface ISingleAccountApplicationCreatedListener {
        void onCreated(ISingleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }
}
