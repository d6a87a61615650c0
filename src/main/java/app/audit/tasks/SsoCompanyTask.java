/*
 * Looks up single sign-on details for a company through the base task while a progress dialog is
 * shown. On success it starts SsoLoginActivity for a result from the listener's activity, passing
 * the init and callback URLs from the returned SsoLoginInfo as extras. On failure it toasts either
 * an invalid-subdomain message, when the lookup reports no such subdomain, or a generic sign-in
 * error.
 */
package app.audit.tasks;

import android.content.Intent;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.SsoLoginActivity;
import com.belmenix.audit.models.remote.SsoCompanyInfo;
import com.belmenix.audit.models.remote.SsoLoginInfo;

import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.LoginActivityListener;
import app.listeners.SsoCompanyListener;
import app.support.AppUtils;
import app.sync.remote.SsoCompanyInfoTask;

public class SsoCompanyTask extends SsoCompanyInfoTask {

    private final BaseToolbarActivity activity;

    private final SsoCompanyListener callbacks;

    public SsoCompanyTask(BaseToolbarActivity activity,
                      SsoCompanyListener callbacks) {

        this.activity = activity;
        this.callbacks = callbacks;

    }
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (activity != null) {
            activity.showProgressDialog(R.string.progress_signing_in, R.string.progress_this_might_take_a_few_seconds);
        }
    }
    @Override
    public void onPostExecute(SsoCompanyInfo result) {

        super.onPostExecute(result);
        if (activity != null) {
            activity.dismissProgressDialog();
        }
        if (result != null) {
            // With a result but no listener, nothing is started and no message is shown.
            if (callbacks != null) {
                // The listener must be a LoginActivityListener; its activity launches the login
                // screen and receives the outcome with request code 1 in onActivityResult.
                ComponentActivity loginActivity = ((LoginActivityListener) callbacks).activity;
                SsoLoginInfo ssoLoginInfo = result.getSsoLoginInfo();
                Intent intent = new Intent(loginActivity, SsoLoginActivity.class);
                intent.putExtra("com.belmenix.audit.sso_init_url", ssoLoginInfo.getInitUrl());
                intent.putExtra("com.belmenix.audit.sso_callback_url", ssoLoginInfo.getCallbackUrl());
                loginActivity.startActivityForResult(intent, 1);
            }
        } else {

            AppUtils.showResourceToast(activity, (getError() == SsoCompanyInfoTask.SsoLookupError.NO_SUCH_SUBDOMAIN) ?

                            R.string.error_invalid_subdomain : R.string.error_could_not_sign_in, activity,
                    Toast.LENGTH_LONG);
        }

    }

}
