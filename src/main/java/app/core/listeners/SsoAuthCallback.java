/*
 * Receives the outcome of an MSAL token request for SsoLoginActivity. On success, it records the
 * account, returns the access token to the caller as the activity result, and finishes. On cancel
 * or error, it only shows a toast and leaves the activity open.
 */
package app.core.listeners;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.exception.MsalException;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.SsoLoginActivity;

public final class SsoAuthCallback implements AuthenticationCallback {
    public final SsoLoginActivity activity;

    public SsoAuthCallback(SsoLoginActivity ssoLoginActivity) {
        this.activity = ssoLoginActivity;
    }

    @Override
    public void onCancel() {
        Toast.makeText(this.activity, "Cancel", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(MsalException msalException) {
        if (msalException != null) {
            msalException.getMessage();
        }
        Toast.makeText(this.activity, this.activity.getString(R.string.err_something_went_wrong_please_contact_admin), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(IAuthenticationResult iAuthenticationResult) {
        String str = "SsoLoginActivity>>GetAuthInteractiveCallback>>onSuccess>> " + iAuthenticationResult;
        new Gson().toJson(iAuthenticationResult);
        SsoLoginActivity.setAccount(this.activity, iAuthenticationResult.getAccount());
        String accessToken = iAuthenticationResult.getAccessToken();
        SsoLoginActivity ssoLoginActivity = this.activity;
        Intent intent = new Intent();
        // The value -1 is Activity.RESULT_OK, and the token travels under this extra key, so the
        // launching screen must read it with the same name.
        intent.putExtra("com.belmenix.audit.sso_auth_token", accessToken);
        ssoLoginActivity.setResult(-1, intent);
        this.activity.finish();
    }
}
