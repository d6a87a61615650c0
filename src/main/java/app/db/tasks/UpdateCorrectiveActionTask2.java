/*
 * Saves an edited corrective action to its local row on a worker thread, using the content
 * resolver and context of the activity passed to the constructor. It refreshes updatedAt, leaves
 * corrective_action_correctiveActionItemId unchanged, enqueues a corrective-action sync when the
 * record is queued for sync, and notifies the corrective action and audit item views. It returns
 * the same RemoteCorrectiveAction on success and null on failure.
 */
package app.db.tasks;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import app.core.listeners.BaseToolbarActivity;
import app.sync.SyncHelpers;
import app.util.DateUtils;

public class UpdateCorrectiveActionTask2 extends AsyncTask
{

    /**
     * The activity supplies the resolver and the sync context; it must be non-null when the task
     * runs, and it stays referenced until the task object is released.
     */
    public Activity activity;

    @Override
    public Object doInBackground(Object[] os)
    {
        // Arguments must be RemoteCorrectiveAction; this copy and the resolver lookup after it run
        // outside the try, so an ArrayStoreException, or a NullPointerException from a null
        // activity, reaches the caller instead of null.
        RemoteCorrectiveAction[] params = java.util.Arrays.copyOf(os, os.length, RemoteCorrectiveAction[].class);
        // --- grab application reference ---//
        NMKApplication.getInstance();
        // --- grab resolver ---//
        ContentResolver contentResolver = activity.getContentResolver();
        // --- content values ---//
        ContentValues cv = new ContentValues();
        // --- create on-the-fly ---//
        RemoteCorrectiveAction remoteCorrectiveAction = null;

        // The row is matched by the local id through a bound argument, and only QUEUED_TO_SYNC
        // records enqueue a sync, using the activity as context.
        try
        {

            // --- grab first ---//
            remoteCorrectiveAction = params[0];

            // --- update updatedAt ---//
            remoteCorrectiveAction.setUpdatedAt(DateUtils.now());

            // --- populate content values ---//
            remoteCorrectiveAction.populateContentValues(cv);

            // --- remove non required ---//
            cv.remove("corrective_action_correctiveActionItemId");

            // --- update ---//
            contentResolver.update(ProviderUris.CORRECTIVE_ACTION_URI, cv, "corrective_action__id = ?",
                    new String[]{String.valueOf(remoteCorrectiveAction.getId())});

            // --- enqueue sync if queued ---//
            if (remoteCorrectiveAction.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC)
            {
                // --- update the corrective action on the server ---//
                SyncHelpers.enqueueCorrectiveActionSync(activity, remoteCorrectiveAction.getId());
            }

            // --- notify on data updates ---//
            contentResolver.notifyChange(ProviderUris.CORRECTIVE_ACTION_URI, null);
            // The facility audit item and audit item views are notified as well, so item screens
            // reload after the corrective action changes.
            contentResolver.notifyChange(ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
            contentResolver.notifyChange(ProviderUris.AUDIT_ITEMS_URI, null);
        }
        catch (Exception ex)
        {
            // If a step after the update throws, the row keeps its new values while null is
            // returned.
            ex.printStackTrace();
            // --- failed ---//
            remoteCorrectiveAction = null;
        }

        // --- done ---//
        return remoteCorrectiveAction;
    }



    /**
     * Only stores the activity; nothing is read from it until doInBackground runs.
     */
    public UpdateCorrectiveActionTask2(BaseToolbarActivity activity)
    {
        this.activity = activity;
    }

}
