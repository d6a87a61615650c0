/*
 * Wraps the remote user deletion task with UI: a progress dialog is shown before the request and
 * dismissed after it. A non-null String result counts as success, which opens the welcome screen
 * in a cleared task and posts SessionChangedEvent. Otherwise the base task's error message, or a
 * generic one, is toasted.
 */
package app.audit.tasks;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.WelcomeActivity;

import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.DeleteAccountCallback;
import app.events.SessionChangedEvent;
import app.listeners.DeleteUserListener;
import app.sync.remote.DeleteUserTask;

public class DeleteAccountTask extends DeleteUserTask {
    private final BaseToolbarActivity activity;

    private final DeleteUserListener callbacks;

    public DeleteAccountTask(BaseToolbarActivity activity,
                             DeleteUserListener callbacks) {

        this.activity = activity;
        this.callbacks = callbacks;

    }
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (activity != null) {
            activity.showProgressDialog(R.string.progress_delete_user, R.string.progress_this_might_take_a_few_seconds);
        }
    }
    @Override
    public void onPostExecute(String result) {

        super.onPostExecute(result);
        if (activity != null) {
            activity.dismissProgressDialog();
        }
        if (result != null) {
            // The listener must be a DeleteAccountCallback, since its activity launches the
            // welcome screen; any other listener type throws ClassCastException here.
            Activity accountActivity = ((DeleteAccountCallback) callbacks).activity;
            Intent intent = new Intent(accountActivity.getApplicationContext(), WelcomeActivity.class);
            // Open the welcome screen on a fresh task
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            accountActivity.startActivity(intent);
            // Subscribers on the default EventBus learn that the signed-in session has changed.
            de.greenrobot.event.EventBus.getDefault().post(new SessionChangedEvent());
        } else {
            Toast.makeText(activity, (getError() != null) ?
                            getError() : activity.getString(R.string.error_could_not_delete_user),
                    Toast.LENGTH_LONG).show();
        }

    }

}
