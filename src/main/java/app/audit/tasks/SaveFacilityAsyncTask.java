/*
 * Runs UpdateFacilityTask and, on a non-null result, passes the saved facility to
 * onFacilitySelected; a null result shows the error_save_facility toast when an activity was
 * given.
 */
package app.audit.tasks;

import android.widget.Toast;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteFacility;

import app.core.listeners.BaseToolbarActivity;
import app.db.tasks.UpdateFacilityTask;
import app.listeners.FacilityListener;
import app.support.AppUtils;

public class SaveFacilityAsyncTask extends UpdateFacilityTask {
    
    /* Listener. */
    public final FacilityListener callbacks;
    
    public final BaseToolbarActivity act;
    
    @Override
    public void onPostExecute(RemoteFacility facility) {
        // The superclass sees the result first; callbacks and act may each be null, and each
        // branch checks its own.
        super.onPostExecute(facility);
        if (facility != null) {
            if (this.callbacks != null) {
                this.callbacks.onFacilitySelected(facility);
            }
        } else {
            if (this.act != null) {
                AppUtils.showResourceToast(this.act, R.string.error_save_facility, this.act, Toast.LENGTH_LONG);
            }
        }
    }
    
    public SaveFacilityAsyncTask(FacilityListener callbacks, BaseToolbarActivity act) {
        super();
        this.callbacks = callbacks;
        this.act = act;
    }
}
