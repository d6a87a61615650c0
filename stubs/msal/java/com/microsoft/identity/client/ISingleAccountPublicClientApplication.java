/*
 * Stand-in for the MSAL client library (com.microsoft.identity.client:msal), a sign-in service that
 * cannot run here. Only the members the app calls; see PublicClientApplication.
 */
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {
    void getCurrentAccount(CurrentAccountCallback callback);

    void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);

    void signOut(SignOutCallback callback);

    interface CurrentAccountCallback {
        void onAccountLoaded(IAccount activeAccount);

        void onAccountChanged(IAccount priorAccount, IAccount currentAccount);

        void onError(MsalException exception);
    }

    interface SignOutCallback {
        void onSignOut();

        void onError(MsalException exception);
    }
}
