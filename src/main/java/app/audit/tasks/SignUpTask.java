/*
 * Adds UI and follow-up work around the remote sign-up task. After the progress dialog closes, the
 * outcome is checked in a fixed order: a general error string is toasted first, then per-field
 * validation errors are toasted one by one, then a returned user becomes the session user and the
 * sign-up activity is told to continue, and with none of these a generic failure toast is shown. A
 * successful sign-up also turns on syncing and deletes local facilities that AuditDataManager
 * reports as orphaned.
 */
package app.audit.tasks;

import android.content.res.Resources;
import android.widget.Toast;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.SignUpActivity;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.errors.RemoteUserError;

import app.audit.ui.AuditFragment;
import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.SignUpCallback;
import app.db.tasks.DeleteFacilitiesTask;
import app.listeners.SignUpListener;
import app.session.UserSession;
import app.sync.SyncSettings;

import java.util.ArrayList;
import java.util.List;

public class SignUpTask extends app.sync.remote.SignUpTask {
    private final BaseToolbarActivity activity;

    private final SignUpListener callbacks;

    public SignUpTask(final BaseToolbarActivity activity,
                      SignUpListener callbacks) {

        this.activity = activity;
        this.callbacks = callbacks;

    }
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (activity != null) {
            activity.showProgressDialog(R.string.progress_signing_up, R.string.progress_this_might_take_a_few_seconds);
        }
    }
    @Override
    public void onPostExecute(final RemoteUser item) {

        super.onPostExecute(item);
        if (activity != null) {
            activity.dismissProgressDialog();
        }
        // A general error wins over field errors and over a returned user, so only one branch
        // runs.
        if (getError() != null) {

            Toast.makeText(activity, getError(), Toast.LENGTH_LONG).show();

        }

        else if (getUserError() != null) {

            final BaseToolbarActivity context = activity;
            final RemoteUserError userError = getUserError();
            if (context != null && userError != null) {
                final Resources resources = context.getResources();

                // A null list skips that field; each message becomes its own short toast made of
                // the field's label string, a space, then the error text, so two email errors give
                // two toasts shown one after another.
                List<String> emailErrors = userError.getEmailErrors();
                List<String> passwordErrors = userError.getPasswordErrors();
                List<String> phoneErrors = userError.getPhoneErrors();
                List<String> countryErrors = userError.getCountryErrors();

                if (emailErrors != null) {

                    final String attribute = resources.getString(R.string.att_user_email);

                    for (final String error : emailErrors) {

                        Toast.makeText(context, attribute + " " + error, Toast.LENGTH_SHORT).show();
                    }

                }

                if (passwordErrors != null) {

                    final String attribute = resources.getString(R.string.att_user_password);

                    for (final String error : passwordErrors) {

                        Toast.makeText(context, attribute + " " + error, Toast.LENGTH_SHORT).show();
                    }

                }

                if (phoneErrors != null) {

                    final String attribute = resources.getString(R.string.att_user_phone);

                    for (final String error : phoneErrors) {

                        Toast.makeText(context, attribute + " " + error, Toast.LENGTH_SHORT).show();
                    }

                }

                if (countryErrors != null) {

                    final String attribute = resources.getString(R.string.att_user_country);

                    for (final String error : countryErrors) {

                        Toast.makeText(context, attribute + " " + error, Toast.LENGTH_SHORT).show();
                    }

                }

            }

        }
        else if (item != null) {
            BaseToolbarActivity context = activity;
            SignUpListener callback = callbacks;
            UserSession session = UserSession.INSTANCE;
            // Stores and activates the new user in the shared session singleton and enables sync;
            // this happens even when no activity is available.
            session.saveUser(item, null);
            session.setUser(item);
            SyncSettings.setSyncEnabled(true);
            if (context != null) {
                // Orphaned facility ids are deleted by a background task; the static
                // AuditFragment.needTOConnected flag is cleared first, and only when there is
                // something to delete.
                ArrayList<Long> list1 = AuditDataManager.getOrphanFacilityIds(context);
                if (!list1.isEmpty()) {
                    AuditFragment.needTOConnected = false;
                    new DeleteFacilitiesTask().execute(list1);
                }
                if (callback != null) {
                    // The listener must be a SignUpCallback, because its activity is passed to
                    // SignUpActivity.onSignUpCompleted; another listener type would throw
                    // ClassCastException.
                    SignUpActivity.onSignUpCompleted(((SignUpCallback) callback).activity, item);
                }
            }
        }
        else {
            Toast.makeText(activity, activity.getString(R.string.error_could_not_sign_up),
                    Toast.LENGTH_LONG).show();
        }

    }

}
