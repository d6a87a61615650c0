/*
 * Confirms deletion of a media file from the internal action detail screen. When the media's
 * permissions allow it, the media is marked deleted and its name-only flag is cleared. Media with
 * a server id is queued for sync and saved through MediaSaver; otherwise a ResultCallbackTask
 * handles it by local id. Both paths report to a MediaDeleteResultHandler, which refreshes the
 * corrective-action list. Without permission nothing changes, and the dialog closes either way.
 */
package app.audit.ui;

import android.content.DialogInterface;

import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;

import app.audit.tasks.MediaSaver;
import app.audit.tasks.OfflineSyncKt;
import app.audit.tasks.ResultCallbackTask;
import app.core.listeners.BaseToolbarActivity;
import app.logging.LogManager;

public class DeleteMediaListener implements DialogInterface.OnClickListener {

    public final InternalActionDetailCallback callback;
    public final RemoteMedia media;

    @Override
    public void onClick(DialogInterface dialog, int buttonId) {
        final BaseToolbarActivity activity = (BaseToolbarActivity) callback.fragment.getActivity();
        RemoteMedia remoteMedia = media;
        AuditItemFragment.getAudit2(callback.fragment).getFacility();
        AuditItemFragment.getAudit2(callback.fragment);
        AuditItemFragment.getAuditItem(callback.fragment);
        MediaDeleteResultHandler resultHandler = new MediaDeleteResultHandler(this);
        if (remoteMedia.getAuth().canDelete()) {
            remoteMedia.setmIsOnluNameUpdate(Boolean.FALSE);
            remoteMedia.setIsDeleted(Boolean.TRUE);
            if (remoteMedia.getMediaId() != null) {
                remoteMedia.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                MediaSaver.saveCaMedia(remoteMedia, resultHandler);
            } else {
                LogManager.logAction("Delete  Media File in offline mode", "Delete", OfflineSyncKt.class.getCanonicalName());
                Long mId = remoteMedia.getId();
                // The task gets the local id as its single argument.
                new ResultCallbackTask(resultHandler).execute(new Long[]{mId});
            }
        }
        dialog.dismiss();
    }

    public DeleteMediaListener(InternalActionDetailCallback callback, RemoteMedia remoteMedia) {
        this.callback = callback;
        media = remoteMedia;
    }
}
