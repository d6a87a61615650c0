/*
 * Handles the confirm button of a corrective-action delete dialog. It first ties the fragment's
 * controlled corrective action to the current audit item, then flags the action deleted if its
 * permissions allow deletion. An action that already has a server item id is queued for sync and
 * saved through AuditDataManager; one without is removed locally by a SaveBooleanTask keyed by its
 * local id. Without permission a toast is shown instead, and the dialog is dismissed in every
 * case.
 */
package app.audit.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteObject;

import app.audit.tasks.AuditDataManager;
import app.audit.tasks.OfflineSyncKt;
import app.audit.tasks.SaveBooleanTask;
import app.core.listeners.BaseToolbarActivity;
import app.logging.LogManager;
import app.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CorrectiveActionDeleteListener implements DialogInterface.OnClickListener {

    public final InternalActionDetailActionCallback callback;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The audit item link is set before the permission check, so it is updated even when
        // deletion is refused.
        callback.fragment.mCorrectiveActionControled.setmItemsAudit(AuditItemFragment.getAuditItem(callback.fragment));
        callback.fragment.mCorrectiveActionControled.setmLocalAuditItemId(AuditItemFragment.getAuditItem(callback.fragment).getId());
        BaseToolbarActivity activity = (BaseToolbarActivity) callback.fragment.getActivity();
        RemoteCorrectiveAction correctiveAction = callback.fragment.mCorrectiveActionControled;
        if (correctiveAction.getAuth().canDelete()) {
            Boolean deleted = Boolean.TRUE;
            correctiveAction.setIsDeleted(deleted);
            if (correctiveAction.getmCAItemId() != null) {
                correctiveAction.setIsDeleted(deleted);
                correctiveAction.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                AuditDataManager.saveCorrectiveAction(activity, correctiveAction, callback.fragment);
            } else {
                LogManager.logAction("Delete  Corrective Action in offline mode", "Delete", OfflineSyncKt.class.getCanonicalName());
                Long localId = correctiveAction.getId();
                AsyncTask task = new SaveBooleanTask(callback.fragment);
                ArrayList array = new ArrayList();
                array.add(localId);
                // SaveBooleanTask receives a single list holding only the local id.
                task.execute(new List[]{array});
            }
        } else {
            AppUtils.showResourceToast(activity, R.string.error_auth_permission_failure, activity, 1);
        }
        dialog.dismiss();
    }

    public CorrectiveActionDeleteListener(InternalActionDetailActionCallback callback) {
        this.callback = callback;
    }
}
