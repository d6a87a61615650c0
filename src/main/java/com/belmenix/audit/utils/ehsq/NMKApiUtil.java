/*
 * Routes requests from screens to one of three paths: background sync services started by intent,
 * local storage through NMKDataUtil, or async remote tasks. The fetch methods start a service with
 * the SYNC action only when their guards pass, and otherwise do nothing, mostly without any
 * message. Most write methods check the object's own auth flags, mark it QUEUED_TO_SYNC, log, and
 * hand it to NMKDataUtil. Denied writes show a permission toast instead. Deletes branch on whether
 * the object already has a server id. Reporting, sign-in and sign-up need a live connection and
 * act on the task result in onPostExecute. AuditSingleton is the one piece of shared state: it
 * carries the current audit to the audit sync services.
 */
package com.belmenix.audit.utils.ehsq;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.localytics.android.Localytics;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.BaseActivity;
import com.belmenix.audit.callbacks.AssetsCallbacks;
import com.belmenix.audit.callbacks.AuditCallbacks;
import com.belmenix.audit.callbacks.AuditItemCallbacks;
import com.belmenix.audit.callbacks.CorrectiveActionCallbacks;
import com.belmenix.audit.callbacks.FacilityCallbacks;
import com.belmenix.audit.callbacks.SignInCallbacks;
import com.belmenix.audit.callbacks.SignUpCallbacks;
import com.belmenix.audit.events.CreateAuditOfflineEvent;
import com.belmenix.audit.events.FinishEvent;
import com.belmenix.audit.events.ShowTrialMessageEvent;
import com.belmenix.audit.logging.LoggingUtils;
import com.belmenix.audit.managers.UserManager;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.services.InviteUserService;
import com.belmenix.audit.services.SyncAssetService;
import com.belmenix.audit.services.SyncAssetsService;
import com.belmenix.audit.services.SyncAuditItemService;
import com.belmenix.audit.services.SyncAuditItemsService;
import com.belmenix.audit.services.SyncAuditService;
import com.belmenix.audit.services.SyncAuditsService;
import com.belmenix.audit.services.SyncCompanyTemplateItemsService;
import com.belmenix.audit.services.SyncCompanyTemplatesService;
import com.belmenix.audit.services.SyncFacilitiesService;
import com.belmenix.audit.services.SyncFacilityService;
import com.belmenix.audit.services.SyncGroupsService;
import com.belmenix.audit.services.SyncPublicTemplateItemsService;
import com.belmenix.audit.services.SyncPublicTemplatesService;
import com.belmenix.audit.services.SyncTasksService;
import com.belmenix.audit.services.SyncUsersService;
import com.belmenix.audit.singleton.AuditSingleton;
import com.belmenix.audit.sync.SyncPreferences;
import com.belmenix.audit.tasks.remote.ReportRemoteAuditTask;
import com.belmenix.audit.tasks.remote.SignInTask;
import com.belmenix.audit.tasks.remote.SignUpTask;
import com.belmenix.audit.utils.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless helper made only of static methods. The activity argument is used as the Context for
 * intents, toasts and progress dialogs, so most methods dereference it.
 */
public class NMKApiUtil {

    /**
     * The guard is checked left to right, so the network is not queried when no user exists. If
     * any condition fails, nothing is started and the caller gets no signal.
     */
    public static void  fetchFacilities(final FragmentActivity activity) {
        if (UserManager.INSTANCE.userExists()
                && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) && SyncPreferences.isSyncEnabled()) {
            Intent intent = new Intent(activity, SyncFacilitiesService.class);
            intent.setAction("android.intent.action.SYNC");
            activity.startService(intent);
        }
    }
    /**
     * Same guard as the other fetches, except that it uses NetworkUtil.isCurrentlyConnected
     * instead of the WithoutWifiOnly check most siblings use, so its connectivity rule can differ
     * from theirs.
     */
    public static void  fetcheTask(final FragmentActivity activity) {
        if (UserManager.INSTANCE.userExists()
                && NetworkUtil.isCurrentlyConnected(activity) && SyncPreferences.isSyncEnabled()) {
            Intent intent = new Intent(activity, SyncTasksService.class);
            intent.setAction("android.intent.action.SYNC");
            activity.startService(intent);
        }
    }
    /**
     * Passes the facility and the asset as the "inFacility" and "inAsset" extras. Both types must
     * be acceptable to an Intent.putExtra overload. Keep the keys in step with the service that
     * reads them.
     */
    public static void  fetchAsset(final FragmentActivity activity, RemoteFacility remoteFacility, RemoteAsset remoteAsset) {
        if (UserManager.INSTANCE.userExists()
                && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) && SyncPreferences.isSyncEnabled()) {
            Intent intent = new Intent(activity, SyncAssetService.class);
            intent.setAction("android.intent.action.SYNC");
            intent.putExtra("inFacility", remoteFacility);
            intent.putExtra("inAsset", remoteAsset);
            activity.startService(intent);
        }
    }
    /**
     * Syncs every asset under one facility. Only the facility travels on the intent, under the
     * same "inFacility" key the single-asset fetch uses.
     */
    public static void fetchAssets(final FragmentActivity activity, RemoteFacility remoteFacility) {
        if (UserManager.INSTANCE.userExists()
                && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) && SyncPreferences.isSyncEnabled()) {
            Intent intent = new Intent(activity, SyncAssetsService.class);
            intent.setAction("android.intent.action.SYNC");
            intent.putExtra("inFacility", remoteFacility);
            activity.startService(intent);
        }
    }


    /**
     * Adds a read-permission check ahead of the usual guard. remoteFacility and its auth object
     * are dereferenced first, so neither may be null even when the user is signed out.
     */
    public static void fetchFacility(final FragmentActivity activity, RemoteFacility remoteFacility) {
        if (remoteFacility.getAuth().canRead() && UserManager.INSTANCE.userExists()
                && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) && SyncPreferences.isSyncEnabled()) {
            Intent intent = new Intent(activity, SyncFacilityService.class);
            intent.setAction("android.intent.action.SYNC");
            intent.putExtra("inFacility", remoteFacility);
            activity.startService(intent);
        }
    }
    /**
     * Creation is local-first. The facility is marked queued, tagged in Localytics, logged, and
     * stored through NMKDataUtil with the caller's callbacks. No getAuth() check precedes this
     * write, unlike the update and delete paths.
     */
    public static void createFacility(BaseActivity activity, final RemoteFacility remoteFacility, FacilityCallbacks facilityCallbacks) {

        // The status is set before the hand-off, so NMKDataUtil receives the object already marked
        // queued.
        remoteFacility.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
        Localytics.tagEvent("Create Facility");
        LoggingUtils.updateLog("Create New Facility in offline mode", "Create", NMKApiUtil.class.getCanonicalName());
        NMKDataUtil.createFacility(activity,remoteFacility, facilityCallbacks);
    }

    /**
     * Only objects whose auth allows update reach NMKDataUtil. Otherwise a long permission toast
     * is shown and the caller's callbacks are not invoked by this method.
     */
    public static void updateFacility(BaseActivity activity, RemoteFacility remoteFacility, FacilityCallbacks facilityCallbacks) {
        if (remoteFacility.getAuth().canUpdate()) {
            remoteFacility.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            NMKDataUtil.updateFacility(activity,remoteFacility, facilityCallbacks);
        } else {
            Toast.makeText(activity,
                    activity.getString(R.string.error_auth_permission_failure),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For example, a facility with facilityId 42 is flagged deleted, queued, and re-stored through
     * updateFacility with null callbacks. One with a null facilityId is removed by its local row
     * id. No callback is offered to the caller in either branch.
     */
    public static void deleteFacility(BaseActivity activity, RemoteFacility remoteFacility) {
        if (remoteFacility.getAuth().canDelete()) {
            // Facilities already known to the server are flagged and queued; local-only ones are removed directly
            if (remoteFacility.getFacilityId() != null) {
                remoteFacility.setIsDeleted(true);
                remoteFacility.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                LoggingUtils.updateLog("Update Facility in Offline mode", "Update", NMKApiUtil.class.getCanonicalName());
                NMKDataUtil.updateFacility(activity,remoteFacility, null);
            } else {
                LoggingUtils.updateLog("Delete Facility in Offline mode", "Delete", NMKApiUtil.class.getCanonicalName());
                // Uses the local id from getId(). The server facilityId is null on this branch.
                NMKDataUtil.deleteFacility(remoteFacility.getId());
            }
        }else {
            Toast.makeText(activity,
                    activity.getString(R.string.error_auth_permission_failure),
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Syncs the audits of one facility. Unlike fetchAudit, it performs no per-object read check.
     */
    public static void fetchAudits(final FragmentActivity activity, RemoteFacility remoteFacility) {
        if (UserManager.INSTANCE.userExists()
                && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) && SyncPreferences.isSyncEnabled()) {
            Intent intent = new Intent(activity, SyncAuditsService.class);
            intent.setAction("android.intent.action.SYNC");
            intent.putExtra("inFacility", remoteFacility);
            activity.startService(intent);
        }
    }

    /**
     * Requires read permission on the audit. Only the facility goes on the intent; the audit
     * reaches the service another way, as noted below.
     */
    public static void fetchAudit(FragmentActivity activity, RemoteFacility remoteFacility, RemoteAudit remoteAudit) {
        if (remoteAudit.getAuth().canRead() && UserManager.INSTANCE.userExists()
                && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) && SyncPreferences.isSyncEnabled()) {
            Intent intent = new Intent(activity, SyncAuditService.class);
            intent.setAction("android.intent.action.SYNC");
            intent.putExtra("inFacility", remoteFacility);
            // The audit is handed to the service through the singleton rather than the intent
            AuditSingleton.getInstance().setmRemoteAudit(remoteAudit);
            // The singleton is written before startService, so the value is in place when the
            // service is launched. A later fetchAudit or fetchAuditItem call replaces it.
            activity.startService(intent);
        }
    }

    /**
     * Needs create permission on the audit. It marks the audit queued, logs, shows a progress
     * dialog when an activity is present, and stores the audit together with its items through
     * NMKDataUtil. Completion is signalled to the rest of the app with an EventBus
     * CreateAuditOfflineEvent rather than through the auditCallbacks parameter, which this body
     * does not forward.
     */
    public static void createAudit(BaseActivity activity, RemoteFacility remoteFacility, RemoteAudit remoteAudit, List<RemoteAuditItem> remoteAuditItems, AuditCallbacks auditCallbacks) {
        if (remoteAudit.getAuth().canCreate()) {
            Localytics.tagEvent("Create Audit");
            remoteAudit.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            LoggingUtils.updateLog("Create Audit in Offline mode", "Create", NMKApiUtil.class.getCanonicalName());
            // The parameter is not final, so this final alias is what lets the anonymous callback
            // reach the activity.
            final BaseActivity act = activity;
            if (activity != null) {
                activity.showProgressDialog(R.string.progress_creating_audit, R.string.progress_this_might_take_a_few_seconds);
            }
            // Of the AuditCallbacks methods, only onAuditCreated does anything here. Update,
            // delete, complete and report notifications from this call are ignored.
            NMKDataUtil.createAudit(act,remoteAudit, remoteAuditItems, new AuditCallbacks() {
                @Override
                public void onAuditCreated(RemoteAudit remoteAudit) {
                    // With a null activity, neither the dialog is hidden nor the event posted,
                    // even when an audit was created.
                    if (act != null) {
                        act.hideProgressDialog();
                        // A null result still dismisses the dialog, but no event is posted, so
                        // listeners hear nothing about the failure.
                        if (remoteAudit != null) {
                            EventBus.getDefault().post(new CreateAuditOfflineEvent(remoteAudit));
                        }
                    }
                }

                @Override
                public void onAuditUpdated(RemoteAudit remoteAudit) {

                }

                @Override
                public void onAuditDeleted() {

                }

                @Override
                public void onAuditCompleted(RemoteAudit remoteAudit) {

                }

                @Override
                public void onAuditReported(RemoteAudit remoteAudit) {

                }
            });
        } else {
            Toast.makeText(activity,
                    activity.getString(R.string.error_auth_permission_failure),
                    Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Needs update permission. It tags, queues, logs and stores through NMKDataUtil, passing the
     * caller's callbacks so that any result reaches them from there. The facility argument is not
     * read by this body.
     */
    public static void updateAudit(final BaseActivity activity, RemoteFacility remoteFacility, RemoteAudit remoteAudit, final AuditCallbacks auditCallbacks) {
        if (remoteAudit.getAuth().canUpdate()) {
            Localytics.tagEvent("Update Audit");
            remoteAudit.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            LoggingUtils.updateLog("Update Audit in offline mode", "Update", NMKApiUtil.class.getCanonicalName());
            NMKDataUtil.updateAudit(activity,remoteAudit, auditCallbacks);
        } else {
            Toast.makeText(activity,
                    activity.getString(R.string.error_auth_permission_failure),
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * This follows the same split as deleteFacility, keyed on getAuditId(). Server-known audits
     * are flagged, queued and re-stored with null callbacks. Local-only audits are deleted by row
     * id, and only that branch passes auditCallbacks on.
     */
    public static void deleteAudit( BaseActivity activity, final RemoteFacility remoteFacility, RemoteAudit remoteAudit, boolean isPast, AuditCallbacks auditCallbacks){
        if (remoteAudit.getAuth().canDelete()) {
            if (remoteAudit.getAuditId() != null) {
                remoteAudit.setIsDeleted(true);
                remoteAudit.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                NMKDataUtil.updateAudit( activity,remoteAudit, null);
            } else { LoggingUtils.updateLog("Delete Audit in Offline mode", "Delete", NMKApiUtil.class.getCanonicalName());
                NMKDataUtil.deleteAudit( remoteAudit.getId(), auditCallbacks);
            }
        }else {
            Toast.makeText(activity,
                    activity.getString(R.string.error_auth_permission_failure),
                    Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Each permitted audit is flagged deleted and queued before it is sorted. With no server id,
     * its local id goes to the hard-delete list; otherwise the object goes to the update list. For
     * example, A (auditId null, allowed), B (auditId 7, allowed) and C (denied) give
     * idsToDelete=[A.id], auditsToDelete=[B] and one toast. Every denied audit adds its own toast.
     * Both NMKDataUtil calls run even when their lists are empty.
     */
    public static void deleteAudits(BaseActivity activity, List<RemoteAudit> remoteAudits){
        List<Long> idsToDelete = new ArrayList<>();
        List<RemoteAudit> auditsToDelete = new ArrayList<>();

        for (RemoteAudit remoteAudit : remoteAudits) {
            if (remoteAudit.getAuth().canDelete()) {
                remoteAudit.setIsDeleted(true);
                remoteAudit.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                if (remoteAudit.getAuditId() == null) {
                    idsToDelete.add(remoteAudit.getId());
                } else {
                    auditsToDelete.add(remoteAudit);
                }
            } else {
                Toast.makeText(activity,
                        activity.getString(R.string.error_auth_permission_failure),
                        Toast.LENGTH_LONG).show();
            }
        }
        // Hard deletes run before the queued updates.
        NMKDataUtil.deleteAudits(idsToDelete);
        NMKDataUtil.updateAudits(auditsToDelete);
    }

    /**
     * Needs read permission. Beyond that it requires a live connection, a signed-in user and sync
     * enabled, because the report is produced remotely by ReportRemoteAuditTask. The failure toast
     * looks only at the sync flag. So when connected with sync on but no user, the user sees the
     * no-internet message.
     */
    public static void reportAudit(final BaseActivity activity, final RemoteFacility remoteFacility, final RemoteAudit remoteAudit, final AuditCallbacks auditCallbacks){
        if(remoteAudit.getAuth().canRead()){
            if(NetworkUtil.isCurrentlyConnected(activity) && UserManager.INSTANCE.userExists() && SyncPreferences.isSyncEnabled()){
                LoggingUtils.updateLog("Report Audit in online mode", "Report", NMKApiUtil.class.getCanonicalName());
                new ReportRemoteAuditTask(remoteFacility, remoteAudit){
                    @Override
                    protected void onPostExecute(RemoteAudit remoteAudit1) {
                        super.onPostExecute(remoteAudit1);
                        auditCallbacks.onAuditReported(remoteAudit1);
                        if(remoteAudit1!=null){
                            // Only the report URL is copied from the returned audit. The local
                            // object is then re-stored, so the URL persists, and the same
                            // callbacks are handed to updateAudit.
                            remoteAudit.setReportUrl(remoteAudit1.getReportUrl());
                            NMKDataUtil.updateAudit(activity,remoteAudit, auditCallbacks);
                        }
                    }
                }.execute();
            }else{
                if(SyncPreferences.isSyncEnabled()) {
                    Toast.makeText(activity, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(activity, R.string.error_auto_sync_off, Toast.LENGTH_LONG).show();
                }
            }
        }else{
            Toast.makeText(activity,
                    activity.getString(R.string.error_auth_permission_failure),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs update permission. It sets the state string to "complete", queues and logs, then
     * reuses updateAudit. updateAudit re-checks permission and queues again, and it also tags an
     * "Update Audit" event.
     */
    public static void completeAudit(final BaseActivity act, RemoteFacility facility, RemoteAudit remoteAudit, final AuditCallbacks auditCallbacks){
        if(remoteAudit.getAuth().canUpdate()) {
            remoteAudit.setState("complete");
            remoteAudit.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            LoggingUtils.updateLog("Complete Audit in Offline mode", "Complete", NMKApiUtil.class.getCanonicalName());
            // This wrapper turns the update notification into a completion. On onAuditUpdated it
            // shows the success toast and calls the caller's onAuditCompleted. The caller does not
            // receive onAuditUpdated itself. A null auditCallbacks is tolerated.
            updateAudit(act,facility, remoteAudit, new AuditCallbacks() {
                @Override
                public void onAuditCreated(RemoteAudit remoteAudit) {

                }

                @Override
                public void onAuditUpdated(RemoteAudit remoteAudit) {
                    Toast.makeText(act, R.string.success_complete_audit, Toast.LENGTH_LONG).show();
                    if (auditCallbacks != null) {
                        auditCallbacks.onAuditCompleted(remoteAudit);
                    }
                }

                @Override
                public void onAuditDeleted() {

                }

                @Override
                public void onAuditCompleted(RemoteAudit remoteAudit) {

                }

                @Override
                public void onAuditReported(RemoteAudit remoteAudit) {

                }
            });
        }else{
            Toast.makeText(act,
                    act.getString(R.string.error_auth_permission_failure),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Syncs every item of one audit. The facility and the audit go as intent extras, with no
     * per-item permission check.
     */
    public static void fetchAuditItems(FragmentActivity activity, RemoteFacility remoteFacility, RemoteAudit remoteAudit) {
        if (UserManager.INSTANCE.userExists()
                && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) && SyncPreferences.isSyncEnabled()){
            Intent intent = new Intent(activity, SyncAuditItemsService.class);
            intent.putExtra("inFacility", remoteFacility);
            intent.putExtra("inAudit", remoteAudit);
            intent.setAction("android.intent.action.SYNC");
            activity.startService(intent);
        }
    }

    /**
     * Requires read permission on the item. The audit is placed both in AuditSingleton and in the
     * "inAudit" extra, so either route gives the service the same object.
     */
    public static void fetchAuditItem(FragmentActivity activity, RemoteFacility remoteFacility, RemoteAudit remoteAudit, RemoteAuditItem remoteAuditItem) {
        if (remoteAuditItem.getAuth().canRead() && UserManager.INSTANCE.userExists()
                && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) && SyncPreferences.isSyncEnabled()) {
            Intent intent = new Intent(activity, SyncAuditItemService.class);
            intent.putExtra("inFacility", remoteFacility);
            AuditSingleton.getInstance().setmRemoteAudit(remoteAudit);
            intent.putExtra("inAudit", remoteAudit);
            intent.putExtra("inAuditItem", remoteAuditItem);
            intent.setAction("android.intent.action.SYNC");
            activity.startService(intent);
        }
    }

    /**
     * Permission is taken from the parent audit's create flag, not from the item. A null item also
     * falls to the else branch and shows the permission toast.
     */
    public static void createAuditItem(final BaseActivity activity, final RemoteFacility remoteFacility, final RemoteAudit remoteAudit, final RemoteAuditItem remoteAuditItem, AuditItemCallbacks auditItemCallbacks){
        if(remoteAudit.getAuth().canCreate() && remoteAuditItem != null) {
            remoteAuditItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);


            LoggingUtils.updateLog("Create Audit Item in offline mode",  "Create", NMKApiUtil.class.getCanonicalName());
            // The item is stored locally through NMKDataUtil with the caller's callbacks, already
            // marked queued.
            NMKDataUtil.createAuditItem(activity, remoteAuditItem, auditItemCallbacks);
        }else{
            Toast.makeText(activity,
                    activity.getString(R.string.error_auth_permission_failure),
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Gated on the item's own update permission. It queues, logs and stores through NMKDataUtil
     * with the caller's callbacks.
     */
    public static void updateAuditItem(BaseActivity activity, RemoteFacility remoteFacility, final RemoteAudit remoteAudit, RemoteAuditItem remoteAuditItem, AuditItemCallbacks auditItemCallbacks, boolean update){
        if(remoteAuditItem.getAuth().canUpdate()) {

            remoteAuditItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);

            LoggingUtils.updateLog("Update Audit Item in offline mode",  "Update", NMKApiUtil.class.getCanonicalName());
            NMKDataUtil.updateAuditItem(activity,remoteAuditItem, auditItemCallbacks);
        }else{
            Toast.makeText(activity,
                    activity.getString(R.string.error_auth_permission_failure),
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Filters to items the user may update and marks each one queued. Every refused item shows a
     * toast. The log entry and the NMKDataUtil.updateAuditItems call happen even if no item
     * qualified.
     */
    public static void updateAuditItems(BaseActivity activity, RemoteAudit remoteAudit, List<RemoteAuditItem> remoteAuditItems){
        List<RemoteAuditItem> auditItemsToUpdate = new ArrayList<>();
        for(RemoteAuditItem remoteAuditItem : remoteAuditItems) {
            if (remoteAuditItem.getAuth().canUpdate()) {
                remoteAuditItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                auditItemsToUpdate.add(remoteAuditItem);
            } else {
                Toast.makeText(activity,
                        activity.getString(R.string.error_auth_permission_failure),
                        Toast.LENGTH_LONG).show();
            }
        }
        LoggingUtils.updateLog("Update Audit Items in offline mode",  "Update", NMKApiUtil.class.getCanonicalName());
        NMKDataUtil.updateAuditItems(auditItemsToUpdate);
    }
    /**
     * Mirrors deleteAudits, but keyed on getAuditItemId(). Each permitted item is queued and
     * flagged deleted. Items with a null server id are hard-deleted by local id, and the rest are
     * stored again so the deletion can sync. For example, items with server ids null and 9 give
     * one id to delete and one item to update.
     */
    public static void deleteAuditItems( BaseActivity activity, final RemoteAudit remoteAudit, List<RemoteAuditItem> remoteAuditItems){
        List<Long> idsToDelete = new ArrayList<>();
        List<RemoteAuditItem> auditItemsToUpdate = new ArrayList<>();
        List<RemoteAuditItem> auditItemsToDelete = new ArrayList<>();
        for(RemoteAuditItem remoteAuditItem : remoteAuditItems) {
            if (remoteAuditItem.getAuth().canDelete()) {
                remoteAuditItem.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                remoteAuditItem.setIsDeleted(true);
                if (remoteAuditItem.getAuditItemId() == null) {
                    idsToDelete.add(remoteAuditItem.getId());
                } else {
                    auditItemsToUpdate.add(remoteAuditItem);
                }
                auditItemsToDelete.add(remoteAuditItem);
            } else {
                Toast.makeText(activity,
                        activity.getString(R.string.error_auth_permission_failure),
                        Toast.LENGTH_LONG).show();
            }
        }

        // Hard deletes happen first. The log line and the update call follow even when both lists
        // are empty.
        NMKDataUtil.deleteAuditItems(idsToDelete);

        LoggingUtils.updateLog("Delete Audit Item in offline mode", "Delete", NMKApiUtil.class.getCanonicalName());
        NMKDataUtil.updateAuditItems(auditItemsToUpdate);
    }
    /**
     * Local-first creation with no permission check. The facility is passed to NMKDataUtil
     * alongside the asset, together with the caller's callbacks.
     */
    public static void createAsset(BaseActivity activity,  final RemoteAsset remoteAsset , RemoteFacility remoteFacility, final AssetsCallbacks assetsCallbacks) {
        Localytics.tagEvent("Create an asset");
        remoteAsset.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
        LoggingUtils.updateLog("Create Assets  in offline mode", "Create", NMKApiUtil.class.getCanonicalName());
        NMKDataUtil.createAsset(activity,remoteAsset, remoteFacility, assetsCallbacks);
    }
    /**
     * Same pattern as createAsset, routed to NMKDataUtil.updateAsset, and likewise without a
     * getAuth() check.
     */
    public static void updateAsset(BaseActivity activity, final RemoteAsset remoteAsset, RemoteFacility remoteFacility, final AssetsCallbacks assetsCallbacks) {
        Localytics.tagEvent("Update an asset");
        remoteAsset.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
        LoggingUtils.updateLog("Update Assets  in offline mode", "Update", NMKApiUtil.class.getCanonicalName());
        NMKDataUtil.updateAsset(activity,remoteAsset, remoteFacility, assetsCallbacks);
    }
    /**
     * Tags the event, queues, logs and stores the corrective action locally. No permission check
     * is made.
     */
    public static void createCorrectiveAction(BaseActivity activity, final RemoteCorrectiveAction remoteCorrectiveAction,  final CorrectiveActionCallbacks correctiveActionCallbacks) {
        Localytics.tagEvent("Create a Corrective Action");
        remoteCorrectiveAction.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
        LoggingUtils.updateLog("Create Corrective Action  in offline mode", "Create", NMKApiUtil.class.getCanonicalName());
        NMKDataUtil.createCorrectiveAction(activity,remoteCorrectiveAction, correctiveActionCallbacks);
    }
    /**
     * Queues, logs and stores through NMKDataUtil. Unlike create, complete and reopen, it tags no
     * analytics event, and updateChecklist is not consulted here.
     */
    public static void updateCorrectiveAction(BaseActivity activity, final RemoteCorrectiveAction remoteCorrectiveAction, boolean updateChecklist,  final CorrectiveActionCallbacks correctiveActionCallbacks) {
        remoteCorrectiveAction.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
        LoggingUtils.updateLog("Update  Corrective Action in offline mode", "Update", NMKApiUtil.class.getCanonicalName());
        NMKDataUtil.updateCorrectiveAction(activity,remoteCorrectiveAction, correctiveActionCallbacks);
    }
    /**
     * Completion is delegated to NMKDataUtil.completeorrectiveAction. The log entry uses the
     * "Update" action label.
     */
    public static void compeletCorrectiveAction(BaseActivity activity, final RemoteCorrectiveAction remoteCorrectiveAction, boolean completeChecklist,  final CorrectiveActionCallbacks correctiveActionCallbacks) {
        Localytics.tagEvent("Complete a Corrective Action");
        remoteCorrectiveAction.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
        LoggingUtils.updateLog("Complete  Corrective Action in offline mode", "Update", NMKApiUtil.class.getCanonicalName());
        NMKDataUtil.completeorrectiveAction(activity,remoteCorrectiveAction, correctiveActionCallbacks);
    }
    /**
     * Reopening goes to NMKDataUtil.reopenorrectiveAction. It logs the same message text as
     * completion, so log entries alone do not tell the two apart.
     */
    public static void reopenCorrectiveAction(BaseActivity activity, final RemoteCorrectiveAction remoteCorrectiveAction, boolean removeChecklist,  final CorrectiveActionCallbacks correctiveActionCallbacks) {
        Localytics.tagEvent("Reopen a Corrective Action");
        remoteCorrectiveAction.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
        LoggingUtils.updateLog("Complete  Corrective Action in offline mode", "Update", NMKApiUtil.class.getCanonicalName());
        NMKDataUtil.reopenorrectiveAction(activity,remoteCorrectiveAction, correctiveActionCallbacks);
    }
    /**
     * Needs delete permission. The deleted flag is set before branching, so both paths see it. A
     * server-known action (getmCAItemId non-null) is queued and re-stored. A local-only action is
     * removed by local id. The caller's callbacks are passed in both branches.
     */
    public static void deleteCorrectiveAction(BaseActivity activity, final RemoteCorrectiveAction remoteCorrectiveAction, boolean updatechecklist, final CorrectiveActionCallbacks correctiveActionCallbacks) {
    if (remoteCorrectiveAction.getAuth().canDelete()) {
        remoteCorrectiveAction.setIsDeleted(true);
        if (remoteCorrectiveAction.getmCAItemId() != null) {
            remoteCorrectiveAction.setIsDeleted(true);
            remoteCorrectiveAction.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
            NMKDataUtil.updateCorrectiveAction(activity,remoteCorrectiveAction, correctiveActionCallbacks);
        } else {
            LoggingUtils.updateLog("Delete  Corrective Action in offline mode", "Delete", NMKApiUtil.class.getCanonicalName());
            NMKDataUtil.deleteCorrectiveAction(remoteCorrectiveAction.getId(), correctiveActionCallbacks);
        }
    }else {
        Toast.makeText(activity,
                activity.getString(R.string.error_auth_permission_failure),
                Toast.LENGTH_LONG).show();
    }
    }

    /**
     * Needs only a connection and sync enabled; no signed-in user is required. The progress dialog
     * appears only for imports. When offline, a toast is shown only when showErrorMessage is true
     * and sync is on, so with sync off the method ends silently.
     */
    public static void fetchPublicTemplates(BaseActivity activity, boolean isFromImport, boolean showErrorMessage) {
        if(NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) && SyncPreferences.isSyncEnabled()){
            if(activity != null && isFromImport){
                activity.showProgressDialog(R.string.progress_fetching_templates, R.string.progress_this_might_take_a_few_seconds);
            }
            Intent intent = new Intent(activity, SyncPublicTemplatesService.class);
            intent.setAction("android.intent.action.SYNC");
            // Reached after the network check has already used the activity, and the intent is
            // built from it.
            activity.startService(intent);
        }else{
            if(showErrorMessage) {
                if (SyncPreferences.isSyncEnabled()) {
                    // Any NullPointerException raised while building or showing the toast is
                    // swallowed, so the method returns normally instead of throwing.
                    try {
                        Toast.makeText(activity, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
                    }catch (NullPointerException e){

                    }

                }
            }
        }
    }
    /**
     * Checks connectivity only, not the user or the sync flag. It sends the template's local id
     * rather than the object, plus isFromImport as "inLaunchActivity". The offline toast depends
     * on the sync flag even though the start path does not.
     */
    public static void fetchPublicTemplateItems(FragmentActivity activity, RemoteTemplate remoteTemplate, boolean isFromImport){
        if(NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity)){
            Intent intent = new Intent(activity, SyncPublicTemplateItemsService.class);
            intent.putExtra("inTemplateLocalId", remoteTemplate.getId());
            intent.putExtra("inLaunchActivity", isFromImport);
            intent.setAction("android.intent.action.SYNC");
            activity.startService(intent);
        }else{
            if(SyncPreferences.isSyncEnabled()) {
                Toast.makeText(activity, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Derives the company id from the current user. If there is no user or no company id, the
     * method does nothing and shows no message. When a user exists, getCompany() must not be null.
     * For example, company id 5 while online with sync on starts the service with "inCompanyId" 5.
     * The same case offline with sync on shows the no-internet toast.
     */
    public static void fetchCompanyTemplates(BaseActivity activity){
        RemoteUser remoteUser = UserManager.INSTANCE.getUser();
        Long companyId = null;
        if(remoteUser != null){
            companyId = remoteUser.getCompany().getCompanyId();
        }
        if(companyId != null){
             if(NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) && companyId != null && SyncPreferences.isSyncEnabled()){
                 Intent intent = new Intent(activity, SyncCompanyTemplatesService.class);
                 intent.putExtra("inCompanyId", companyId);
                 intent.setAction("android.intent.action.SYNC");
                 activity.startService(intent);
             }else{
                 if(SyncPreferences.isSyncEnabled()) {
                     Toast.makeText(activity, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
                 }
             }
        }
    }
    /**
     * Like fetchPublicTemplateItems, but the whole template object travels as "inTemplate" instead
     * of a local id.
     */
    public static void fetchCompanyTemplateItems(FragmentActivity activity, RemoteTemplate remoteTemplate, boolean isFromImport){
        if(NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity)){
            Intent intent = new Intent(activity, SyncCompanyTemplateItemsService.class);
            intent.putExtra("inTemplate", remoteTemplate);
            intent.putExtra("inLaunchActivity", isFromImport);
            intent.setAction("android.intent.action.SYNC");
            activity.startService(intent);
        }else{
            if(SyncPreferences.isSyncEnabled()) {
                Toast.makeText(activity, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts group sync under the usual user, network and sync guard. It is silent when skipped.
     */
    public static void fetchGroups(final FragmentActivity activity) {
        if (UserManager.INSTANCE.userExists()
                && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) && SyncPreferences.isSyncEnabled()) {
            Intent intent = new Intent(activity, SyncGroupsService.class);
            intent.setAction("android.intent.action.SYNC");
            activity.startService(intent);
        }
    }
    /**
     * Starts user sync under the same guard as fetchGroups.
     */
    public static void fetchUsers(final FragmentActivity activity) {
        if (UserManager.INSTANCE.userExists()
                && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(activity) && SyncPreferences.isSyncEnabled()) {
            Intent intent = new Intent(activity, SyncUsersService.class);
            intent.setAction("android.intent.action.SYNC");
            activity.startService(intent);
        }
    }

    /**
     * Requires a connection only. SignInTask runs asynchronously, showing the progress dialog
     * before it starts and hiding it when it finishes. The result is handled in priority order: a
     * returned user, then an expired account, then the task's error text, then a generic failure
     * message.
     */
    public static void signIn(final BaseActivity act, RemoteUser remoteUser, final SignInCallbacks authenticationCallbacks){
        if(NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(act)){
            LoggingUtils.updateLog("SigiIn", "SigiIn", NMKApiUtil.class.getCanonicalName());
            new SignInTask(){

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if(act != null) {
                        act.showProgressDialog(R.string.progress_signing_in, R.string.progress_this_might_take_a_few_seconds);
                    }
                }

                @Override
                protected void onPostExecute(RemoteUser remoteUser) {
                    super.onPostExecute(remoteUser);
                    if(act != null) {
                        act.hideProgressDialog();
                    }
                    // A returned user wins over any error state. The user is stored through
                    // NMKDataUtil.signIn, and FinishEvent is posted as soon as that call returns,
                    // not from its callbacks.
                    if(remoteUser != null){
                        NMKDataUtil.signIn(act, remoteUser, authenticationCallbacks);
                        EventBus.getDefault().post(new FinishEvent());
                    }else if(isAccountExpired()){
                        EventBus.getDefault().post(new ShowTrialMessageEvent());
                    }else if(getError() != null){
                        Toast.makeText(act, getError(), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(act, act.getString(R.string.error_could_not_sign_in), Toast.LENGTH_LONG).show();
                    }

                }
            }.execute(remoteUser);
        }else{
            Toast.makeText(act,act.getString(R.string.error_no_internet_connection),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Same async shape as signIn, but errors are checked before the user. A general error is
     * toasted, field-level user errors go to NMKErrorUtil.displayErrors, and only an error-free
     * result with a user is stored. A user returned together with any error is therefore ignored.
     * No event is posted on success.
     */
    public static void signUp(final BaseActivity act, RemoteUser remoteUser, final SignUpCallbacks authenticationCallbacks){
        if(NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(act)){
            LoggingUtils.updateLog("SignUp", "SignUp", NMKApiUtil.class.getCanonicalName());
            new SignUpTask(){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if(act != null) {
                        act.showProgressDialog(R.string.progress_signing_up, R.string.progress_this_might_take_a_few_seconds);
                    }
                }

                @Override
                protected void onPostExecute(RemoteUser remoteUser) {
                    super.onPostExecute(remoteUser);
                    if(act != null) {
                        act.hideProgressDialog();
                    }
                    if(getError() != null){
                        Toast.makeText(act, getError(), Toast.LENGTH_LONG).show();
                    }else if(getUserError() != null){
                        NMKErrorUtil.displayErrors(act, getUserError());
                    }else{
                        if(remoteUser != null) {
                            NMKDataUtil.signUp(act, remoteUser, authenticationCallbacks);
                        }else{
                            Toast.makeText(act,act.getString(R.string.error_could_not_sign_up),Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }.execute(remoteUser);
        }else{
            Toast.makeText(act,act.getString(R.string.error_no_internet_connection),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Connectivity is checked with the application context rather than the activity. All three
     * conditions are evaluated up front so the failure branch can choose a message.
     */
    public static void inviteUser(BaseActivity activity, String email, boolean showProgressDialog){
        boolean isConnected = NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(NMKApplication.getContext());
        boolean userExists = UserManager.INSTANCE.userExists();
        boolean isSyncEnabled = SyncPreferences.isSyncEnabled();
        if(isConnected && userExists && isSyncEnabled){
            LoggingUtils.updateLog("Invite User", "Invite", NMKApiUtil.class.getCanonicalName());
            Intent intent = new Intent(activity, InviteUserService.class);
            // The invitee is sent as a RemoteUser built from the email with a null second
            // argument, under a custom INVITE_USER action rather than the SYNC action.
            RemoteUser remoteUser = new RemoteUser(email, null);
            intent.setAction("com.belmenix.audit.services.INVITE_USER");
            intent.putExtra("user", remoteUser);
            activity.startService(intent);
            // The dialog is shown after startService is called, and only when requested.
            if(showProgressDialog){
                activity.showProgressDialog(R.string.progress_inviting_user, R.string.progress_this_might_take_a_few_seconds);
            }
        }else{
            // The first failing condition picks the toast, checked in the order connection, user,
            // sync. For example, online with no user and sync off shows the auth-failure message,
            // not the sync-off one.
            if(!isConnected) {
                Toast.makeText(activity,
                        activity.getString(R.string.error_no_internet_connection),
                        Toast.LENGTH_LONG).show();
            }else if(!userExists) {
                Toast.makeText(activity,
                        activity.getString(R.string.error_auth_failure),
                        Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(activity,
                        activity.getString(R.string.error_auto_sync_off),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
