/*
 * Handles the confirm button of a delete dialog for one asset. After a permission check, an asset
 * with a non-null assets id is marked deleted and queued for sync through AssetCallbackTask. Any
 * other asset is deleted by its row id through DeleteAssetCallbackTask. Both tasks report back to
 * a DeleteAssetCallback that updates the list.
 */
package app.core.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.ListAssetsHomeActivity;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteObject;

import app.audit.tasks.AssetCallbackTask;
import app.audit.tasks.DeleteAssetCallbackTask;
import app.audit.tasks.OfflineSyncKt;
import app.listeners.AssetListener;
import app.logging.LogManager;

public class DeleteAssetClickListener implements DialogInterface.OnClickListener {
    public final RemoteAsset asset;
    public final ListAssetsHomeActivity activity;

    public DeleteAssetClickListener(ListAssetsHomeActivity activity, RemoteAsset asset) {
        this.activity = activity;
        this.asset = asset;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity _this = this.activity;
        RemoteAsset asset = this.asset;
        asset.getmFacility();
        AssetListener listener = new DeleteAssetCallback(this, dialog);
        // Without delete permission, only a toast is shown; the dialog stays open and the asset is
        // unchanged.
        if (!asset.getAuth().canDelete()) {
            Toast.makeText(_this, _this.getString(R.string.error_auth_permission_failure), Toast.LENGTH_LONG).show();
            return;
        }
        // A non-null assets id selects the soft delete: the deleted flag and QUEUED_TO_SYNC are
        // set on the object before it is handed to the task.
        if (asset.getmAssetsId() != null) {
            asset.setIsDeleted(true);
            asset.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            new AssetCallbackTask(listener, this.activity).execute(new RemoteAsset[]{asset});
        } else {
            LogManager.logAction("Delete Audit in Offline mode", "Delete", OfflineSyncKt.class.getCanonicalName());
            Long id = asset.getId();
            new DeleteAssetCallbackTask(listener).execute(new Long[]{id});
        }
    }


}
