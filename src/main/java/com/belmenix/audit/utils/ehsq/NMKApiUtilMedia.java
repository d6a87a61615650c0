/*
 * Checks permissions for media create, rename, update and delete actions, marks the media
 * QUEUED_TO_SYNC where the action requires it, and hands it to NMKDataUtilMedia with the caller's
 * callback. Separately, syncMedia starts SyncMediaService when several conditions all hold. Each
 * of the four actions comes in three variants (plain, assets and corrective action), which differ
 * in which NMKDataUtilMedia method and callback type they use. Create takes its permission from a
 * parent record, not from the media's own auth. The setmIsOnluNameUpdate flag is set, cleared or
 * left alone before the hand-off, depending on the action and the prior status. When permission is
 * denied, some methods show a toast and others return silently.
 */
package com.belmenix.audit.utils.ehsq;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.belmenix.audit.R;
import com.belmenix.audit.activities.BaseActivity;
import com.belmenix.audit.callbacks.MediaCaCallbacks;
import com.belmenix.audit.callbacks.MediaCallbacks;
import com.belmenix.audit.logging.LoggingUtils;
import com.belmenix.audit.managers.UserManager;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject.SyncStatus;
import com.belmenix.audit.services.SyncMediaService;
import com.belmenix.audit.sync.SyncPreferences;
import com.belmenix.audit.utils.NetworkUtil;

public class NMKApiUtilMedia {

    /**
     * Starts the service only when a user exists, sync is enabled, the media's auth allows
     * reading, and NetworkUtil.isCurrentlyConnected accepts the network. That check rejects mobile
     * data when the wifi-only preference is on. Otherwise nothing happens and the caller gets no
     * feedback. The four objects travel as intent extras under the keys inFacility, inAudit,
     * inAuditItem and inMedia, so the service has to read them by exactly those names.
     */
    public static void syncMedia(final FragmentActivity activity, final RemoteFacility remoteFacility, final RemoteAudit remoteAudit, final RemoteAuditItem remoteAuditItem, final RemoteMedia remoteMedia) {
        if (UserManager.INSTANCE.userExists() && NetworkUtil.isCurrentlyConnected(activity) && SyncPreferences.isSyncEnabled() && remoteMedia.getAuth().canRead()) {
            Intent intent = new Intent(activity, SyncMediaService.class);
            intent.putExtra("inFacility", remoteFacility);
            intent.putExtra("inAudit", remoteAudit);
            intent.putExtra("inAuditItem", remoteAuditItem);
            intent.putExtra("inMedia", remoteMedia);
            intent.setAction("android.intent.action.SYNC");
            activity.startService(intent);
        }
    }
    
    /*
     * All methods relating to mutation for  media
     */
    public static void createMedia(final BaseActivity context, final RemoteMedia remoteMedia, final MediaCallbacks mediaCallback) {
        // Create permission comes from the parent audit item's auth rather than from the media's
        // own.
        if (remoteMedia.getAuditItem().getAuth().canCreate()){
            // The status is set before the data-layer call, so the object handed over already
            // carries QUEUED_TO_SYNC.
            remoteMedia.setSyncStatus(SyncStatus.QUEUED_TO_SYNC);
            // Log entries here are tagged with NMKApiUtil's canonical name, not this class's.
            LoggingUtils.updateLog("Create Media File in offline mode", "Create", NMKApiUtil.class.getCanonicalName());
            NMKDataUtilMedia.createMedia(context, remoteMedia, mediaCallback);
        }
        else {
            Toast.makeText(context, context.getString(R.string.error_auth_permission_failure), Toast.LENGTH_LONG).show();
        }
    }

    public static void createAssetsMedia(final BaseActivity context, final RemoteMedia remoteMedia,final RemoteFacility mRemoteFacility , final MediaCallbacks mediaCallback) {
        // Permission comes from the media's assets record. When it is denied, the method returns
        // with no toast and without invoking the callback, unlike createMedia.
        if (remoteMedia.getmAssets().getAuth().canCreate()){
            remoteMedia.setSyncStatus(SyncStatus.QUEUED_TO_SYNC);
            LoggingUtils.updateLog("Create Media Assets File in offline mode", "Create", NMKApiUtil.class.getCanonicalName());
            NMKDataUtilMedia.createAssetsMedia(context, remoteMedia, mediaCallback);
        }
    }
    public static void createCAMedia(final BaseActivity context, final RemoteMedia remoteMedia,final RemoteFacility mRemoteFacility , final RemoteAudit mRemoteAudit,final RemoteAuditItem mRemoteAuditItem, final MediaCaCallbacks mediaCaCallback) {
        // Permission comes from the media's corrective action record, and denial is silent, as in
        // createAssetsMedia.
        if (remoteMedia.getmCorrectiveAction().getAuth().canCreate()){
            remoteMedia.setSyncStatus(SyncStatus.QUEUED_TO_SYNC);
            LoggingUtils.updateLog("Create Media Corrective action File in offline mode", "Create", NMKApiUtil.class.getCanonicalName());
            NMKDataUtilMedia.createCAMedia(context, remoteMedia, mediaCaCallback);
        }
    }
    public static void updateNameMedia(final BaseActivity context, final RemoteMedia remoteMedia, final boolean mIsOnline, final MediaCallbacks mediaCallback) {
        if (remoteMedia.getAuth().canUpdate()){
            // This check must run before the status is overwritten below. The flag is set to true
            // only when nothing was pending. After an earlier updateMedia, the flag keeps the
            // false value that call left. Example: a NO_CHANGES media renamed ends with flag true
            // and QUEUED_TO_SYNC, while updateMedia followed by a rename ends with flag false and
            // QUEUED_TO_SYNC.
            if (remoteMedia.getSyncStatus() == SyncStatus.NO_CHANGES){
                remoteMedia.setmIsOnluNameUpdate(true);
            }
            remoteMedia.setSyncStatus(SyncStatus.QUEUED_TO_SYNC);
            LoggingUtils.updateLog("Update Name Media File in offline mode", "Update", NMKApiUtil.class.getCanonicalName());
            NMKDataUtilMedia.updateMediaName(context, remoteMedia, mediaCallback);
        }
        else {
            Toast.makeText(context, context.getString(R.string.error_auth_permission_failure), Toast.LENGTH_LONG).show();
        }
    }
    public static void updateNameMediaAssets(final BaseActivity context, final RemoteMedia remoteMedia,final RemoteFacility mRemoteFacility ,final boolean mIsOnline,final MediaCallbacks mediaCallback) {
        if (remoteMedia.getAuth().canUpdate()){
            // Same rule as updateNameMedia: the flag is set only when the media had no pending
            // changes.
            if (remoteMedia.getSyncStatus() == SyncStatus.NO_CHANGES){
                remoteMedia.setmIsOnluNameUpdate(true);
            }
            remoteMedia.setSyncStatus(SyncStatus.QUEUED_TO_SYNC);
            LoggingUtils.updateLog("Update Name Media AssetsFile in offline mode", "Update", NMKApiUtil.class.getCanonicalName());
            // When update permission is denied, this variant returns silently, with no toast.
            NMKDataUtilMedia.updateAssetsMediaName(context, remoteMedia, mediaCallback);
        }
    }
    public static void updateNameMediaCA(final BaseActivity context, final RemoteMedia remoteMedia,final RemoteFacility mRemoteFacility ,final RemoteAuditItem mRemoteAuditItem ,final RemoteAudit mRemoteAudit  ,final boolean mIsOnline,final MediaCaCallbacks mediaCaCallback) {
        if (remoteMedia.getAuth().canUpdate()){
            // Same status check as the other rename methods. Permission is the media's own update
            // right, and denial is silent.
            if (remoteMedia.getSyncStatus() == SyncStatus.NO_CHANGES){
                remoteMedia.setmIsOnluNameUpdate(true);
            }
            remoteMedia.setSyncStatus(SyncStatus.QUEUED_TO_SYNC);
            LoggingUtils.updateLog("Update Name Media AssetsFile in offline mode", "Update", NMKApiUtil.class.getCanonicalName());
            NMKDataUtilMedia.updateCAMediaName(context, remoteMedia, mediaCaCallback);
        }
    }
    public static void updateMedia(final BaseActivity context, final RemoteMedia remoteMedia, final boolean mIsOnline, final MediaCallbacks mediaCallback) {
        if (remoteMedia.getAuth().canUpdate()){
            remoteMedia.setSyncStatus(SyncStatus.QUEUED_TO_SYNC);
            // Clearing the flag overrides one left by an earlier rename, so a rename followed by
            // this call leaves the flag false.
            remoteMedia.setmIsOnluNameUpdate(false);
            LoggingUtils.updateLog("Update  Media File in offline mode", "Update", NMKApiUtil.class.getCanonicalName());
            NMKDataUtilMedia.updateMedia(context, remoteMedia, mediaCallback);
        }
        else {
            Toast.makeText(context, context.getString(R.string.error_auth_permission_failure), Toast.LENGTH_LONG).show();
        }
    }
    public static void updateMediaAssets(final BaseActivity context, final RemoteMedia remoteMedia, final RemoteFacility mRemoteFacility, final boolean mIsOnline,final MediaCallbacks mediaCallback) {
        if (remoteMedia.getAuth().canUpdate()){
            remoteMedia.setSyncStatus(SyncStatus.QUEUED_TO_SYNC);
            // Same full-update handling as updateMedia, routed through the assets data method.
            remoteMedia.setmIsOnluNameUpdate(false);
            LoggingUtils.updateLog("Update  Media File Assets in offline mode", "Update", NMKApiUtil.class.getCanonicalName());
            NMKDataUtilMedia.updateAssetsMedia(context, remoteMedia, mediaCallback);
        }
        else {
            Toast.makeText(context, context.getString(R.string.error_auth_permission_failure), Toast.LENGTH_LONG).show();
        }
    }
    public static void updateMediaCA(final BaseActivity context, final RemoteMedia remoteMedia, final RemoteFacility mRemoteFacility, final RemoteAudit mRemoteAudit, final RemoteAuditItem mRemoteAuditItem, final boolean mIsOnline,final MediaCaCallbacks mediaCaCallback) {
        if (remoteMedia.getAuth().canUpdate()){
            remoteMedia.setSyncStatus(SyncStatus.QUEUED_TO_SYNC);
            // Same full-update handling as updateMedia, routed through the corrective action data
            // method and callback.
            remoteMedia.setmIsOnluNameUpdate(false);
            LoggingUtils.updateLog("Update  Media File Assets in offline mode", "Update", NMKApiUtil.class.getCanonicalName());
            NMKDataUtilMedia.updateCAMedia(context, remoteMedia, mediaCaCallback);
        }
        else {
            Toast.makeText(context, context.getString(R.string.error_auth_permission_failure), Toast.LENGTH_LONG).show();
        }
    }

    public static void deleteMedia(final BaseActivity context, final RemoteMedia remoteMedia, final boolean mIsOnline,final MediaCallbacks mediaCallback) {
        if (remoteMedia.getAuth().canDelete()){
            // The flag is cleared and isDeleted set before branching, so both paths below see the
            // media marked deleted.
            remoteMedia.setmIsOnluNameUpdate(false);
            remoteMedia.setIsDeleted(true);
            // With a media ID present, the record is kept, queued and passed to updateMedia with
            // isDeleted true. Without one, it is removed by its local id through deleteMedia, and
            // its sync status is left unchanged. Only this second path writes a log entry.
            if (remoteMedia.getMediaId() != null) {
                remoteMedia.setSyncStatus(SyncStatus.QUEUED_TO_SYNC);
                NMKDataUtilMedia.updateMedia(context, remoteMedia, mediaCallback);
            } else {
                LoggingUtils.updateLog("Delete  Media File in offline mode", "Delete", NMKApiUtil.class.getCanonicalName());
                NMKDataUtilMedia.deleteMedia(remoteMedia.getId(), mediaCallback);
            }
        }
        else {
            Toast.makeText(context, context.getString(R.string.error_auth_permission_failure), Toast.LENGTH_LONG).show();
        }
    }

    public static void deleteMediaAssets(final BaseActivity context, final RemoteMedia remoteMedia,final RemoteFacility mRemoteFacility , final boolean mIsOnline,final MediaCallbacks mediaCallback) {
        if (remoteMedia.getAuth().canDelete()){
            remoteMedia.setmIsOnluNameUpdate(false);
            remoteMedia.setIsDeleted(true);
            // Same branching as deleteMedia, using the assets update and delete methods. Denied
            // permission is silent here.
            if (remoteMedia.getMediaId() != null) {
                remoteMedia.setSyncStatus(SyncStatus.QUEUED_TO_SYNC);
                NMKDataUtilMedia.updateAssetsMedia(context, remoteMedia, mediaCallback);
            } else {
                LoggingUtils.updateLog("Delete  Media File in offline mode", "Delete", NMKApiUtil.class.getCanonicalName());
                NMKDataUtilMedia.deleteAssetsMedia(remoteMedia.getId(), mediaCallback);
            }
        }
    }

    public static void deleteMediaCA(final BaseActivity context, final RemoteMedia remoteMedia,  final RemoteFacility mRemoteFacility,  final RemoteAudit mRemoteAudit, final RemoteAuditItem mRemoteAuditItem, final boolean mIsOnline,final MediaCaCallbacks mediaCaCallback) {
        if (remoteMedia.getAuth().canDelete()){
            remoteMedia.setmIsOnluNameUpdate(false);
            remoteMedia.setIsDeleted(true);
            // Same branching as deleteMedia, using the corrective action methods and callback
            // type. Denied permission is silent here.
            if (remoteMedia.getMediaId() != null) {
                remoteMedia.setSyncStatus(SyncStatus.QUEUED_TO_SYNC);
                NMKDataUtilMedia.updateCAMedia(context, remoteMedia, mediaCaCallback);
            } else {
                LoggingUtils.updateLog("Delete  Media File in offline mode", "Delete", NMKApiUtil.class.getCanonicalName());
                NMKDataUtilMedia.deleteCAMedia(remoteMedia.getId(), mediaCaCallback);
            }
        }
    }
}
