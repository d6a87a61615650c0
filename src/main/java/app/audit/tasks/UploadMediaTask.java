/*
 * Extends the template media update task: a non-null RemoteMedia result is passed to an optional
 * MediaSaveListener via onMediaRemoved, and a null result is treated as a failed save, shown as a
 * long error toast if an activity was given.
 */
package app.audit.tasks;

import android.widget.Toast;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteMedia;

import app.core.listeners.BaseToolbarActivity;
import app.db.tasks.UpdateTemplateMediaTask;
import app.listeners.MediaSaveListener;
import app.support.AppUtils;

public class UploadMediaTask extends UpdateTemplateMediaTask {

    private final MediaSaveListener callbacks;
    private final BaseToolbarActivity activity;

    public UploadMediaTask(MediaSaveListener callbacks, BaseToolbarActivity activity) {
        this.callbacks = callbacks;
        this.activity = activity;
    }
    @Override
    public void onPostExecute(RemoteMedia result) {
        super.onPostExecute(result);
        if (result != null) {
            if (callbacks != null) {
                callbacks.onMediaRemoved(result);
            }
        } else if (activity != null) {
            AppUtils.showResourceToast(activity, R.string.error_save_audit_item,
                    activity, Toast.LENGTH_LONG);
        }
    }
}
