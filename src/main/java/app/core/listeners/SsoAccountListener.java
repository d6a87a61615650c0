/*
 * Handles the MSAL single-account app's report of the current account for SsoLoginActivity. When
 * the current account is gone, it signs out, and SsoSignOutCallback then starts an interactive
 * sign-in. When an account loads, it stores it on the activity and requests a User.Read token from
 * the app's default authority, and SsoAuthCallback receives the result. Errors only show a toast.
 */
package app.core.listeners;

import android.widget.Toast;

import com.microsoft.identity.client.AcquireTokenParameters;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.TokenParameters;
import com.microsoft.identity.client.exception.MsalException;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.SsoLoginActivity;

public final class SsoAccountListener implements ISingleAccountPublicClientApplication.CurrentAccountCallback {
    public final SsoLoginActivity activity;

    public SsoAccountListener(SsoLoginActivity ssoLoginActivity) {
        this.activity = ssoLoginActivity;
    }

    @Override
    public void onAccountChanged(IAccount iAccount, IAccount iAccount2) {
        String str = "SsoLoginActivity>>PriorAccount>> " + iAccount;
        String str2 = "SsoLoginActivity>>CurrentAccount>> " + iAccount2;
        // A null current account means no one is signed in; the sign-out clears the state, and
        // SsoSignOutCallback follows it with a fresh sign-in.
        if (iAccount2 == null) {
            ISingleAccountPublicClientApplication singleAccountApp = SsoLoginActivity.getSingleAccountApp(this.activity);
            if (singleAccountApp != null) {
                singleAccountApp.signOut(new SsoSignOutCallback(this.activity));
            }
        }
    }

    @Override
    public void onAccountLoaded(IAccount iAccount) {
        // Stored first, even when null, so the activity's account matches what MSAL reported.
        SsoLoginActivity.setAccount(this.activity, iAccount);
        String str = "SsoLoginActivity>>ActiveAccount>> " + iAccount;
        if (iAccount != null) {
            iAccount.getAuthority();
        }
        IPublicClientApplication singleAccountApp = SsoLoginActivity.getSingleAccountApp(this.activity);
        // The authority URL is read from the app's own configuration, so the token request targets
        // the authority the app was set up with.
        String url = singleAccountApp.getConfiguration().getDefaultAuthority().getAuthorityURL().toString();
        String[] scopes = {"User.Read"};
        TokenParameters.Builder<AcquireTokenParameters.Builder> builder = new AcquireTokenParameters.Builder();
        // Builds a token request for the single User.Read scope, tied to the loaded account and
        // that authority, with SsoAuthCallback as the handler for the result.
        AcquireTokenParameters.Builder fromAuthority = builder.withScopes(kotlin.collections.CollectionsKt.listOf(scopes[0])).forAccount(iAccount)
                .fromAuthority(url);
        SsoLoginActivity ssoLoginActivity = this.activity;
        AcquireTokenParameters build = fromAuthority.withCallback(new SsoAuthCallback(ssoLoginActivity)).build();
        IPublicClientApplication singleAccountApp2 = SsoLoginActivity.getSingleAccountApp(this.activity);
        if (singleAccountApp2 != null) {
            singleAccountApp2.acquireToken(build);
        }
    }

    @Override
    public void onError(MsalException msalException) {
        msalException.getMessage();
        Toast.makeText(this.activity, this.activity.getString(R.string.err_something_went_wrong_please_contact_admin), Toast.LENGTH_SHORT).show();
    }
}
