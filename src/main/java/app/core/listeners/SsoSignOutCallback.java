/*
 * Completes an MSAL sign-out for SsoLoginActivity by clearing the stored account. If the
 * single-account app exists, it then starts an interactive sign-in for User.Read, and the token
 * arrives at SsoAuthCallback. Errors show a toast.
 */
package app.core.listeners;

import android.widget.Toast;

import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.SsoLoginActivity;

public final class SsoSignOutCallback implements ISingleAccountPublicClientApplication.SignOutCallback {
    public final SsoLoginActivity activity;

    public SsoSignOutCallback(SsoLoginActivity ssoLoginActivity) {
        this.activity = ssoLoginActivity;
    }

    @Override
    public void onError(MsalException msalException) {
        msalException.getMessage();
        Toast.makeText(this.activity, this.activity.getString(R.string.err_something_went_wrong_please_contact_admin), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSignOut() {
        SsoLoginActivity.setAccount(this.activity, null);
        ISingleAccountPublicClientApplication singleAccountApp = SsoLoginActivity.getSingleAccountApp(this.activity);
        if (singleAccountApp != null) {
            SsoLoginActivity ssoLoginActivity = this.activity;
            String[] scopes = {"User.Read"};
            // A null login hint leaves the account for the user to enter; signIn runs the
            // interactive prompt from this activity.
            singleAccountApp.signIn(ssoLoginActivity, null, scopes, new SsoAuthCallback(this.activity));
        }
    }
}
