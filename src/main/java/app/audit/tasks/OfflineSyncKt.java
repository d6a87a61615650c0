/*
 * Entry points for changes made while offline and for starting server syncs. The edit methods
 * check the object's auth for the action, mark it QUEUED_TO_SYNC, log it and hand it to an
 * asynchronous save or delete task; missing permission shows an error toast. Deletions split on
 * whether the object has a server id: server-known objects are kept with the deleted flag for
 * sync, local-only ones are removed by local id. The start methods launch a sync service with an
 * ACTION_SYNC intent only when their network, session or sync-setting checks pass; otherwise they
 * show a toast or do nothing.
 */
package app.audit.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.services.InviteUserService;
import com.belmenix.audit.services.SyncAssetService;
import com.belmenix.audit.services.SyncCompanyTemplateItemsService;
import com.belmenix.audit.services.SyncCompanyTemplatesService;
import com.belmenix.audit.services.SyncPublicTemplateItemsService;
import com.belmenix.audit.services.SyncPublicTemplatesService;

import app.core.listeners.BaseToolbarActivity;
import app.listeners.AssetListener;
import app.listeners.AuditItemListener;
import app.listeners.AuditListener;
import app.listeners.FacilityListener;
import app.logging.LogManager;
import app.session.UserSession;
import app.support.AppUtils;
import app.sync.SyncSettings;
import app.util.NetworkUtils;
import app.db.tasks.AuditBatchUpdateTask;
import app.db.tasks.DeleteAuditItemsTask;
import app.db.tasks.DeleteAuditsTask;
import app.db.tasks.UpdateAuditItemsTask;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class OfflineSyncKt {

    public static void updateAuditItemOffline(final BaseToolbarActivity activity, final RemoteAuditItem auditItem, final AuditItemListener callbacks) {
        if (auditItem.getAuth().canUpdate()) {
            // The status is set before the task starts, so the item the task saves already carries
            // QUEUED_TO_SYNC.
            auditItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            LogManager.logAction("Update Audit Item in offline mode", "Update", OfflineSyncKt.class.getCanonicalName());
            new SaveAuditItemAsyncTask(callbacks, activity).execute(new RemoteAuditItem[]{auditItem});
        } else {
            AppUtils.showResourceToast(activity, R.string.error_auth_permission_failure, activity, 1);
        }
    }

    /**
     * Items the user may not update are left out, and each one raises its own toast, so three
     * denied items give three toasts. The update task still runs, even with an empty list.
     */
    public static void updateAuditItemsOffline(final BaseToolbarActivity activity, final List<RemoteAuditItem> auditItemList) {
        final List<RemoteAuditItem> updatedAuditItems = new ArrayList<>();

        for (RemoteAuditItem auditItem : auditItemList) {
            if (auditItem.getAuth().canUpdate()) {
                auditItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                updatedAuditItems.add(auditItem);
            } else {
                AppUtils.showResourceToast(activity, R.string.error_auth_permission_failure, activity, 1);
            }
        }

        LogManager.logAction("Update Audit Items in offline mode", "Update", OfflineSyncKt.class.getCanonicalName());

        new UpdateAuditItemsTask().execute(updatedAuditItems);
    }



    public static void createFacilityOffline(final BaseToolbarActivity activity, final RemoteFacility facility,
                                             final FacilityListener facilityListener) {
        // Facilities and assets are queued with no auth check, unlike audits and audit items.
        facility.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
        LogManager.logAction("Create New Facility in offline mode", "Create", OfflineSyncKt.class.getCanonicalName());
        new SaveFacilityTask(facilityListener, activity).execute(facility);
    }


    public static void createAssetOffline(final BaseToolbarActivity activity, final RemoteAsset asset,
                                          final RemoteFacility facility, final AssetListener callback) {
        asset.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
        LogManager.logAction("Create Assets  in offline mode", "Create", OfflineSyncKt.class.getCanonicalName());
        new CreateAssetCallbackTask(facility, callback, activity).execute(asset);
    }

    public static void updateAuditOffline(final BaseToolbarActivity activity, final RemoteAudit audit,
                                          final AuditListener callbacks) {
        // An audit update is saved through AuditDataManager.saveAudit with the caller's listener,
        // not by a task started here.
        if (audit.getAuth().canUpdate()) {
            audit.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            LogManager.logAction("Update Audit in offline mode", "Update", OfflineSyncKt.class.getCanonicalName());
            AuditDataManager.saveAudit(activity, audit, callbacks);
        } else {
            AppUtils.showResourceToast(activity, R.string.error_auth_permission_failure, activity, 1);
        }
    }

    public static void createAuditOffline(final BaseToolbarActivity activity, final RemoteAudit audit,
                                          final List<RemoteAuditItem> auditItems) {
        if (audit.getAuth().canCreate()) {
            audit.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            LogManager.logAction("Create Audit in Offline mode", "Create", OfflineSyncKt.class.getCanonicalName());
            // The progress dialog is shown only when an activity is given. The audit and its items
            // are saved together by one SaveAuditTask, which reports to AuditCompletionCallbacks.
            if(activity!=null) {
                activity.showProgressDialog(R.string.progress_creating_audit, R.string.progress_this_might_take_a_few_seconds);
            }
            AuditCompletionCallbacks callbacks = new AuditCompletionCallbacks(activity);
            new SaveAuditTask(audit, auditItems, callbacks, activity).execute();
        } else {
            AppUtils.showResourceToast(activity, R.string.error_auth_permission_failure, activity, 1);
        }
    }



    public static void createAuditItemOffline(final BaseToolbarActivity activity, final RemoteAudit audit,
                                              final RemoteAuditItem auditItem, final AuditItemListener callbacks) {
        // Permission to create an item comes from the parent audit's auth, not from the item.
        if (audit.getAuth().canCreate()) {
            auditItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            LogManager.logAction("Create Audit Item in offline mode", "Create", OfflineSyncKt.class.getCanonicalName());
            new SaveAuditItemTask(callbacks, activity).execute(new RemoteAuditItem[]{auditItem});
        } else {
            AppUtils.showResourceToast(activity, R.string.error_auth_permission_failure, activity, 1);
        }
    }


    public static void deleteAuditOffline(final BaseToolbarActivity activity, final RemoteAudit audit,
                                          final AuditListener callbacks) {
        if (audit.getAuth().canDelete()){
            if (audit.getAuditId() != null) {
                audit.setIsDeleted(true);
                audit.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                // saveAudit gets a null listener, and the refresh is posted separately on the next
                // statement. A Handler is used because SERIAL_EXECUTOR runs work off the main
                // thread while onRefresh needs the main looper. The bound reference
                // callbacks::onRefresh throws at once if callbacks is null.
                AuditDataManager.saveAudit( activity, audit, null);
                // as for an audit never uploaded, once the save has run (the tasks run one after the other)
                AsyncTask.SERIAL_EXECUTOR.execute(() -> new Handler(Looper.getMainLooper()).post(callbacks::onRefresh));
            } else {
                // A never-uploaded audit has no server copy to update, so only its local id goes
                // to SaveAuditBooleanTask, together with the listener.
                LogManager.logAction("Delete Audit in Offline mode", "Delete", OfflineSyncKt.class.getCanonicalName());
                new SaveAuditBooleanTask(callbacks).execute(new Long[]{audit.getId()});
            }
        } else {
            AppUtils.showResourceToast(activity, R.string.error_auth_permission_failure, activity, 1);
        }

    }
    /**
     * Server-known audits go to AuditBatchUpdateTask with the deleted flag set; local-only audits
     * go to DeleteAuditsTask by local id. Both tasks start even when their list is empty, and each
     * denied audit shows its own toast.
     */
    public static void deleteAuditsOffline(final BaseToolbarActivity activity, final List<RemoteAudit> audits) {
        final List<Long> auditIdsToDelete = new ArrayList<>();
        final List<RemoteAudit> auditsToDelete = new ArrayList<>();

        for (RemoteAudit audit : audits) {
            if (audit.getAuth().canDelete()) {
                audit.setIsDeleted(true);
                audit.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                if (audit.getAuditId() != null) {
                    auditsToDelete.add(audit);
                } else {
                    auditIdsToDelete.add(audit.getId());
                }
            } else {
                AppUtils.showResourceToast(activity, R.string.error_auth_permission_failure, activity, 1);
            }
        }

        new DeleteAuditsTask().execute(auditIdsToDelete);
        new AuditBatchUpdateTask().execute(auditsToDelete);
    }


    /**
     * Same split as deleteAuditsOffline. Server-known items are saved with the deleted flag
     * through UpdateAuditItemsTask, and local-only items are deleted by local id through
     * DeleteAuditItemsTask.
     */
    public static void deleteAuditItemsOffline(final BaseToolbarActivity activity, final List<RemoteAuditItem> auditItems) {
        final List<Long> auditItemIdsToDelete = new ArrayList<>();
        final List<RemoteAuditItem> auditItemsToDelete = new ArrayList<>();
        final List<RemoteAuditItem> auditItemsToUpdate = new ArrayList<>();

        for (RemoteAuditItem auditItem : auditItems) {
            if (auditItem.getAuth().canDelete()) {
                auditItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                auditItem.setIsDeleted(true);

                if (auditItem.getAuditItemId() != null) {
                    auditItemsToDelete.add(auditItem);
                } else {
                    auditItemIdsToDelete.add(auditItem.getId());
                }
                auditItemsToUpdate.add(auditItem);
            } else {
                AppUtils.showResourceToast(activity, R.string.error_auth_permission_failure, activity, 1);
            }
        }

        new DeleteAuditItemsTask().execute(auditItemIdsToDelete);
        LogManager.logAction("Delete Audit Item in offline mode", "Delete", OfflineSyncKt.class.getCanonicalName());
        new UpdateAuditItemsTask().execute(auditItemsToDelete);
    }

    /**
     * Starts the asset sync service only when logged in, online and with sync enabled; otherwise
     * it returns silently with no toast. The facility and asset travel as intent extras.
     */
    public static void startAssetSync(final FragmentActivity activity, final RemoteFacility facility, final RemoteAsset asset) {
        if (UserSession.INSTANCE.isLoggedIn() && NetworkUtils.isOnline(activity) && SyncSettings.isSyncEnabled()) {
            Intent intent = new Intent(activity, SyncAssetService.class);
            intent.setAction(Intent.ACTION_SYNC);
            intent.putExtra("inFacility", facility);
            intent.putExtra("inAsset", asset);
            activity.startService(intent);
        }
    }

    /**
     * Starts InviteUserService with the email wrapped in a RemoteUser, but only when online,
     * logged in and with sync enabled.
     */
    public static void inviteUser(final BaseToolbarActivity activity, final String email, boolean toShowProgressDialog) {
        boolean isNetworkAvailable = NetworkUtils.isOnline(NMKApplication.getContext());
        boolean isSessionAvailable = UserSession.INSTANCE.isLoggedIn();
        boolean isSyncEnabled = SyncSettings.isSyncEnabled();

        if (isNetworkAvailable && isSessionAvailable && isSyncEnabled) {
            LogManager.logAction("Invite User", "Invite", OfflineSyncKt.class.getCanonicalName());
            Intent inviteUserIntent = new Intent(activity, InviteUserService.class);
            RemoteUser user = new RemoteUser(email, null);
            inviteUserIntent.setAction("com.belmenix.audit.services.INVITE_USER");
            inviteUserIntent.putExtra("user", user);
            activity.startService(inviteUserIntent);
            // The progress dialog opens only after the service has been started, and only when the
            // caller asks for it.
            if (toShowProgressDialog) {
                activity.showProgressDialog(R.string.progress_inviting_user, R.string.progress_this_might_take_a_few_seconds);
            }
        } else {
            int message;
            // The error is chosen in a fixed order: no network first, then no session, then sync
            // off. Being offline and logged out therefore shows the no-internet message.
            if(!isNetworkAvailable) {
                message = R.string.error_no_internet_connection;
            } else if(!isSessionAvailable) {
                message = R.string.error_auth_failure;
            } else {
                message = R.string.error_auto_sync_off;
            }
            AppUtils.showResourceToast(activity, message, activity, 1);
        }
    }

    /**
     * Needs only a network connection, not a session or the sync setting. The template goes by its
     * local id under inTemplateLocalId, while the company version puts the whole template under
     * inTemplate. The offline toast appears only when sync is enabled.
     */
    public static void startPublicTemplateItemsSync(FragmentActivity context, RemoteTemplate audit, boolean launchActivity) {
        boolean isNetworkAvailable = NetworkUtils.isOnline(context);
        if (isNetworkAvailable) {
            Intent i = new Intent(context, SyncPublicTemplateItemsService.class);
            i.putExtra("inTemplateLocalId", audit.getId());
            i.putExtra("inLaunchActivity", launchActivity);
            i.setAction(Intent.ACTION_SYNC);
            context.startService(i);
        } else {
            if (SyncSettings.isSyncEnabled()) {
                Toast.makeText(context, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
            }
        }
    }

    /////////////////////Public Templates
    public static void startPublicTemplatesSync( BaseToolbarActivity activity, boolean toShowProgressDialog, boolean isSyncToastAllow) {
        // When offline or with sync off, the method returns before any dialog or service. A toast
        // appears only when the caller allows it and sync is on, which means the device is
        // offline.
        if (!NetworkUtils.isOnline(activity) || !SyncSettings.isSyncEnabled()) {
            if(isSyncToastAllow) {
                if (SyncSettings.isSyncEnabled()) {
                    // A NullPointerException while showing the toast is swallowed, so the method
                    // still just returns.
                    try {
                        Toast.makeText(activity, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
                    } catch(NullPointerException e){
                        e.getMessage();
                    }
                }
            }
            return;
        }

        if (activity != null && toShowProgressDialog) {
            activity.showProgressDialog(R.string.progress_fetching_templates, R.string.progress_this_might_take_a_few_seconds);
        }

        Intent intent = new Intent(activity, SyncPublicTemplatesService.class);
        intent.setAction(Intent.ACTION_SYNC);
        activity.startService(intent);
    }

    /**
     * Gated on the network only, like startPublicTemplateItemsSync.
     */
    public static void startCompanyTemplateItemsSync(FragmentActivity context, RemoteTemplate audit, boolean launchAuditActivity) {
        boolean isNetworkAvailable = NetworkUtils.isOnline(context);
        if (isNetworkAvailable) {
            Intent i = new Intent(context, SyncCompanyTemplateItemsService.class);
            i.putExtra("inTemplate", audit);
            i.putExtra("inLaunchActivity", launchAuditActivity);
            i.setAction(Intent.ACTION_SYNC);
            context.startService(i);
        } else {
            if (SyncSettings.isSyncEnabled()) {
                Toast.makeText(context, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
            }
        }
    }


    public static void startCompanyTemplatesSync( BaseToolbarActivity activity) {
        // Company templates need a signed-in user with a company id; without one, the method
        // returns before any network check or toast.
        Long companyId = null;
        RemoteUser user = UserSession.INSTANCE.getUser();
        if (user != null) {
            companyId = user.getCompany().getCompanyId();
        }

        if (companyId == null) {
            return;
        }

        // Same gate as startPublicTemplatesSync, except the offline toast is always allowed when
        // sync is enabled.
        if (!NetworkUtils.isOnline(activity) || !SyncSettings.isSyncEnabled()) {
            if (SyncSettings.isSyncEnabled()) {
                Toast.makeText(activity, R.string.error_no_internet_connection,
                        Toast.LENGTH_LONG).show();
            }
            return;
        }

        Intent intent = new Intent(activity, SyncCompanyTemplatesService.class);
        intent.putExtra("inCompanyId", companyId);
        intent.setAction(Intent.ACTION_SYNC);
        activity.startService(intent);
    }

}
