/*
 * Completes a single sign-on login for a given subdomain by extending the SSO authentication task
 * with UI and session handling. A progress dialog covers the request; a returned user has the
 * subdomain recorded in the session, is passed with the listener to AuditDataManager.loginUser and
 * triggers SessionChangedEvent. A null result posts AccountExpiredEvent when the base task flags
 * the account as expired, and otherwise toasts its error or a generic sign-in failure.
 */
package app.audit.tasks;

import android.widget.Toast;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteUser;

import app.core.listeners.BaseToolbarActivity;
import app.events.AccountExpiredEvent;
import app.events.SessionChangedEvent;
import app.listeners.UserListener;
import app.session.UserSession;
import app.sync.remote.SsoAuthenticationTask;

public class SubdomainSignInTask extends SsoAuthenticationTask {
        private final BaseToolbarActivity activity;

        /**
         * Subdomain for this login; it is stored in the session only after authentication returns
         * a user.
         */
        private final String subdomain;

        private final UserListener callbacks;

        public SubdomainSignInTask(BaseToolbarActivity activity,
                                   String subdomain,
                                   UserListener callbacks) {

            this.activity = activity;
            this.subdomain = subdomain;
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
        public void onPostExecute(RemoteUser result) {

            super.onPostExecute(result);
            if (activity != null) {
                activity.dismissProgressDialog();
            }
            if (result != null) {
                UserSession.INSTANCE.setSsoSubdomain(subdomain);
                AuditDataManager.loginUser(activity, result, callbacks);
                de.greenrobot.event.EventBus.getDefault().post(new SessionChangedEvent());
            } else {
                // Expiry takes precedence over any error message.
                if (isAccountExpired()) {
                    de.greenrobot.event.EventBus.getDefault().post(new AccountExpiredEvent());
                } else {
                    Toast.makeText(activity, (getError() != null) ?
                                    getError() : activity.getString(R.string.error_could_not_sign_in),
                            Toast.LENGTH_LONG).show();
                }
            }

        }

}
