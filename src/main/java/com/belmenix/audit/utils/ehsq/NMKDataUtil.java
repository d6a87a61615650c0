/*
 * Static helpers that sit between screens and local storage for users, facilities, audits, audit
 * items, assets and corrective actions. Sign-in and sign-up record the user in UserManager, enable
 * sync, then offer to keep or delete facilities that have no company id. Sign-out removes company
 * data and clears the user. Most create, update and delete helpers start a background task and
 * pass its result to an optional callback; some also show an error toast when a save returns null.
 * updateCorrectiveAction instead writes straight to the content provider on the calling thread.
 * These paths share UserManager.INSTANCE, SyncPreferences, UploadQueue and
 * AuditFragment.needTOConnected.
 */
package com.belmenix.audit.utils.ehsq;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.widget.Toast;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.AlertDialogActivity;
import com.belmenix.audit.activities.BaseActivity;
import com.belmenix.audit.callbacks.AssetsCallbacks;
import com.belmenix.audit.callbacks.AuditCallbacks;
import com.belmenix.audit.callbacks.AuditItemCallbacks;
import com.belmenix.audit.callbacks.CorrectiveActionCallbacks;
import com.belmenix.audit.callbacks.FacilitiesCallbacks;
import com.belmenix.audit.callbacks.FacilityCallbacks;
import com.belmenix.audit.callbacks.SignInCallbacks;
import com.belmenix.audit.callbacks.SignUpCallbacks;
import com.belmenix.audit.database.FacilityTable;
import com.belmenix.audit.fragments.AuditFragment;
import com.belmenix.audit.managers.UserManager;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCompany;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.SyncPreferences;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.tasks.CompleteCorrectiveActionTask;
import com.belmenix.audit.tasks.CreateAssetTask;
import com.belmenix.audit.tasks.CreateAuditItemTask;
import com.belmenix.audit.tasks.CreateAuditTask;
import com.belmenix.audit.tasks.CreateCorrectiveActionTask;
import com.belmenix.audit.tasks.CreateFacilityTask;
import com.belmenix.audit.tasks.DeleteAuditItemsTask;
import com.belmenix.audit.tasks.DeleteAuditTask;
import com.belmenix.audit.tasks.DeleteAuditsTask;
import com.belmenix.audit.tasks.DeleteCorrectiveActionTask;
import com.belmenix.audit.tasks.DeleteFacilitiesTask;
import com.belmenix.audit.tasks.DeleteFacilityTask;
import com.belmenix.audit.tasks.ReopenCorrectiveActionTask;
import com.belmenix.audit.tasks.UpdateAssetTask;
import com.belmenix.audit.tasks.UpdateAuditItemTask;
import com.belmenix.audit.tasks.UpdateAuditItemsTask;
import com.belmenix.audit.tasks.UpdateAuditTask;
import com.belmenix.audit.tasks.UpdateAuditsTask;
import com.belmenix.audit.tasks.UpdateFacilitiesTask;
import com.belmenix.audit.tasks.UpdateFacilityTask;
import com.belmenix.audit.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields or instance state, so all coordination goes through the singletons and static
 * flags the methods touch.
 */
public class NMKDataUtil {


    /**
     * Records the user, then asks what to do with local facilities that have no company.
     * callbacks.onSignIn fires once the user's choice has been handled, or at once if there are no
     * such facilities.
     */
    public static void signIn(final BaseActivity act, final RemoteUser user, final SignInCallbacks callbacks) {
        // The user is saved and sync enabled before the null check on act, so a call with a null
        // activity still signs in but never reaches callbacks.
        UserManager.INSTANCE.saveUserOnDisk(user, null);
        UserManager.INSTANCE.setUser(user);
        SyncPreferences.setSyncEnabled(true);
        if (act == null) {
            return;
        }
        ContentResolver cr = act.getContentResolver();
        final ArrayList<RemoteFacility> facilities = new ArrayList<RemoteFacility>();
        // Facilities whose company id is NULL were stored without a company; only these rows are
        // offered for adoption or deletion.
        Cursor cursor = cr
                .query(NMKContentProvider.ProviderUris.FACILITIES_URI,
                        FacilityTable.ALL_COLUMNS,
                        "facility_companyId IS NULL", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    RemoteFacility facility = new RemoteFacility(cursor);
                    facilities.add(facility);
                }
            } finally {
                // Closing in finally releases the cursor even if building a RemoteFacility from a
                // row throws.
                cursor.close();
            }
        }

        // The dialog is not cancelable, so back presses cannot dismiss it and one of the two
        // buttons must run before onSignIn is reached.
        if (!facilities.isEmpty()) {
            new AlertDialog.Builder(act)
                    .setTitle(act.getString(R.string.keep_facilities))
                    .setMessage(R.string.keep_facilities_description)
                    .setPositiveButton(R.string.keep,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    int id) {
                                    // With three company-less facilities and a company id of 42,
                                    // the loop below sets all three to 42 and marks each one
                                    // queued for upload.
                                    Long companyId = user.getCompany()
                                            .getCompanyId();
                                    for (RemoteFacility facility : facilities) {
                                        facility.setCompanyId(companyId);
                                        // QUEUED_TO_SYNC marks the adopted facilities so they are
                                        // sent to the server under the new company.
                                        facility.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                                    }
                                    updateFacilities(facilities,
                                            new FacilitiesCallbacks() {

                                                @Override
                                                public void onFacilitiesUpdated(
                                                        Boolean success) {
                                                    // The queue is reloaded after the task writes the
                                                    // rows, so the newly queued facilities are picked
                                                    // up. This handler runs whatever the success flag
                                                    // is.
                                                    UploadQueue.reload();
                                                    dialog.dismiss();

                                                    // Here onSignIn waits for the update task to finish,
                                                    // unlike the delete branch below.
                                                    if (callbacks != null) {
                                                        callbacks.onSignIn(user);
                                                    }
                                                }

                                                @Override
                                                public void onFacilitiesDeleted(
                                                        Boolean success) {
                                                }

                                                @Override
                                                public void onFacilitiesCreated(
                                                        Boolean success) {
                                                }
                                            });
                                }

                            })
                    .setNegativeButton(R.string.delete,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // Clears the shared AuditFragment flag before the facilities
                                    // are removed.
                                    AuditFragment.needTOConnected = false;
                                    List<Long> ids = new ArrayList<Long>();
                                    for (RemoteFacility facility : facilities) {
                                        ids.add(facility.getId());
                                    }
                                    // The delete task is only started here; onSignIn below is
                                    // called without waiting for it to finish.
                                    deleteFacilities(ids);
                                    dialog.dismiss();
                                    if (callbacks != null) {
                                        callbacks.onSignIn(user);
                                    }
                                }
                            }).setCancelable(false).show();
        } else if (callbacks != null) {
            // No company-less facilities were found, so sign-in completes without showing any
            // dialog.
            callbacks.onSignIn(user);
        }
    }

    ;

    /**
     * Follows the same steps as signIn, but on "keep" onSignUp is called right after the update
     * task starts rather than from its completion handler.
     */
    public static void signUp(final BaseActivity act, final RemoteUser user, final SignUpCallbacks callbacks) {
        UserManager.INSTANCE.saveUserOnDisk(user, null);
        UserManager.INSTANCE.setUser(user);
        SyncPreferences.setSyncEnabled(true);
        if (act == null) {
            return;
        }
        ContentResolver cr = act.getContentResolver();
        final ArrayList<RemoteFacility> facilities = new ArrayList<RemoteFacility>();
        Cursor cursor = cr
                .query(NMKContentProvider.ProviderUris.FACILITIES_URI,
                        FacilityTable.ALL_COLUMNS,
                        "facility_companyId IS NULL", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    RemoteFacility facility = new RemoteFacility(cursor);
                    facilities.add(facility);
                }
            } finally {
                cursor.close();
            }
        }
        if (!facilities.isEmpty()) {
            new AlertDialog.Builder(act)
                    .setTitle(act.getString(R.string.keep_facilities))
                    .setMessage(R.string.keep_facilities_description)
                    .setPositiveButton(R.string.keep,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    int id) {
                                    Long companyId = user.getCompany()
                                            .getCompanyId();
                                    for (RemoteFacility facility : facilities) {
                                        facility.setCompanyId(companyId);
                                        facility.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                                    }
                                    updateFacilities(facilities,
                                            new FacilitiesCallbacks() {

                                                @Override
                                                public void onFacilitiesUpdated(
                                                        Boolean success) {
                                                    // Only reloads the upload queue. The dialog is not
                                                    // dismissed here and no callback is invoked from
                                                    // this handler.
                                                    UploadQueue.reload();
                                                }

                                                @Override
                                                public void onFacilitiesDeleted(
                                                        Boolean success) {
                                                }

                                                @Override
                                                public void onFacilitiesCreated(
                                                        Boolean success) {
                                                }
                                            });
                                    // Runs as soon as the update task has been started, so the
                                    // facilities may not yet carry the new company id when
                                    // onSignUp runs.
                                    if (callbacks != null) {
                                        callbacks.onSignUp(user);
                                    }
                                }

                            })
                    .setNegativeButton(R.string.delete,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    AuditFragment.needTOConnected = false;
                                    List<Long> ids = new ArrayList<Long>();
                                    for (RemoteFacility facility : facilities) {
                                        ids.add(facility.getId());
                                    }
                                    // Like signIn, this starts the delete without waiting and then
                                    // reports sign-up.
                                    deleteFacilities(ids);
                                    dialog.dismiss();
                                    if (callbacks != null) {
                                        callbacks.onSignUp(user);
                                    }
                                }
                            }).setCancelable(false).show();
        } else if (callbacks != null) {
            callbacks.onSignUp(user);
        }
    }

    ;

    /**
     * Does nothing when no user is held, so the user is not cleared either. No logout callback is
     * passed on.
     */
    public static void signOut(final BaseActivity act) {
        RemoteUser user = UserManager.INSTANCE.getUser();
        if (user != null) {
            deleteDataFromLocalDatabse(user.getCompany(), act, null);
        }
    }

    /**
     * Only when the company has an id are the company's facilities and the other listed tables
     * wiped and templates relocked. The user is cleared in either case.
     */
    private static void deleteDataFromLocalDatabse(RemoteCompany company, Context context,
                                                   AlertDialogActivity.CallbackLogout callback) {
        if (company != null && company.getCompanyId() != null) {
            ContentResolver cr = context.getContentResolver();
            // The selection value comes from the user held by UserManager, turned into a string by
            // concatenating it with an empty literal, so only facilities of that user's company
            // are removed. Company-less rows are kept.
            cr.delete(NMKContentProvider.ProviderUris.FACILITIES_URI,
                    "facility_companyId=?", new String[]{""
                            + UserManager.INSTANCE.getUser().getCompany().getCompanyId()});
            // These tables are cleared with no selection, so every row goes regardless of company.
            cr.delete(NMKContentProvider.ProviderUris.USERS_URI, null, null);
            cr.delete(NMKContentProvider.ProviderUris.ASSETS_URI, null, null);
            cr.delete(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI, null, null);
            cr.delete(NMKContentProvider.ProviderUris.TASK_URI, null, null);
            cr.delete(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI, null, null);
            cr.delete(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, null, null);
            cr.delete(NMKContentProvider.ProviderUris.GROUPS_URI, null, null);
            // Templates are kept but template_unlocked is reset to 0 on every row.
            ContentValues values = new ContentValues();
            values.put("template_unlocked", 0);
            cr.update(NMKContentProvider.ProviderUris.TEMPLATES_URI, values, null, null);
            // Generated report files are removed along with the database rows.
            NMKUtil.cleanupReportFiles();
        }
        // The callback is handed to UserManager and may be null when called from the activity
        // variant of signOut.
        UserManager.INSTANCE.clearUser(callback);
    }

    /**
     * Same as the activity variant but forwards a logout callback. It still does nothing at all
     * when no user is held.
     */
    public static void signOut(final Context context,
                               final AlertDialogActivity.CallbackLogout callback) {
        RemoteUser user = UserManager.INSTANCE.getUser();
        if (user != null) {
            deleteDataFromLocalDatabse(user.getCompany(), context, callback);
        }
    }

    /**
     * Starts a create task for the facility. A non-null result goes to callbacks, while a null
     * result shows a save error toast when act is present.
     */
    public static void createFacility(BaseActivity act, RemoteFacility facility, FacilityCallbacks callbacks) {
        new CreateFacilityTask(){
            @Override
            protected void onPostExecute(RemoteFacility result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (callbacks != null) {
                        // A created facility is reported through onFacilityUpdated;
                        // FacilityCallbacks has no separate create hook in this code.
                        callbacks.onFacilityUpdated(result);
                    }
                } else {
                    if (act != null) {
                        Toast.makeText(act, act.getString(R.string.error_save_facility), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute(facility);
    }

    /**
     * Same result handling as createFacility, with an update task and the same save error message.
     */
    public static void updateFacility(BaseActivity act, RemoteFacility facility, FacilityCallbacks callbacks) {
        new UpdateFacilityTask(){
            @Override
            protected void onPostExecute(RemoteFacility result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (callbacks != null) {
                        callbacks.onFacilityUpdated(result);
                    }
                } else {
                    if (act != null) {
                        Toast.makeText(act, act.getString(R.string.error_save_facility), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute(facility);
    }

    /**
     * Convenience overload that updates the facilities with no completion callback.
     */
    public static void updateFacilities(List<RemoteFacility> facilities) {
        updateFacilities(facilities, null);
    };

    /**
     * Runs the batch update task for the whole list and hands its Boolean result to
     * onFacilitiesUpdated, whether true or false.
     */
    public static void updateFacilities(List<RemoteFacility> facilities, FacilitiesCallbacks callbacks) {
        new UpdateFacilitiesTask(){
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (callbacks != null) {
                    callbacks.onFacilitiesUpdated(result);
                }
            }
        }.execute(facilities);
    }

    /**
     * Starts the delete task with no callback, so callers get no completion signal.
     */
    public static void deleteFacility(Long facilityId) {
        new DeleteFacilityTask().execute(facilityId);
    }

    /**
     * Passes the whole id list to one delete task. Like deleteFacility, it takes no callback.
     */
    public static void deleteFacilities(List<Long> facilityId) {
        new DeleteFacilitiesTask().execute(facilityId);
    }

    /**
     * The audit and template items go to the task constructor, so execute takes no arguments. A
     * null result means the copy failed and shows a toast.
     */
    public static void createAudit(BaseActivity act, RemoteAudit audit, List<RemoteAuditItem> templateItems, AuditCallbacks callbacks) {
        new CreateAuditTask(audit, templateItems){
            @Override
            protected void onPostExecute(RemoteAudit copiedAudit) {
                super.onPostExecute(copiedAudit);
                if (copiedAudit != null) {
                    if (callbacks != null) {
                        callbacks.onAuditCreated(copiedAudit);
                    }
                } else {
                    if (act != null) {
                        Toast.makeText(act, act.getString(R.string.error_save_audit), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * A non-null updated audit goes to onAuditUpdated. A null one shows the audit save error toast
     * when act is not null.
     */
    public static void updateAudit(BaseActivity act, RemoteAudit audit, AuditCallbacks callbacks) {
        new UpdateAuditTask(){
            @Override
            protected void onPostExecute(RemoteAudit result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (callbacks != null) {
                        callbacks.onAuditUpdated(result);
                    }
                } else {
                    if (act != null) {
                        Toast.makeText(act, act.getString(R.string.error_save_audit), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute(audit);
    }

    /**
     * Starts the batch update without a callback or an error toast.
     */
    public static void updateAudits(List<RemoteAudit> audits) {
        new UpdateAuditsTask().execute(audits);
    }

    /**
     * Convenience overload with no callback.
     */
    public static void deleteAudit(Long auditId) {
        deleteAudit(auditId, null);
    }

    public static void deleteAudit(Long auditId, AuditCallbacks callbacks) {
        new DeleteAuditTask(){
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (callbacks != null) {
                    // Called whatever the Boolean result is, so a failed delete is still reported
                    // as deleted.
                    callbacks.onAuditDeleted();
                }
            }
        }.execute(auditId);
    }

    /**
     * Batch delete with no completion callback.
     */
    public static void deleteAudits(List<Long> auditIds) {
        new DeleteAuditsTask().execute(auditIds);
    }

    /**
     * A non-null created item goes to onAuditItemCreated. A null one shows the audit item save
     * error toast when act is not null.
     */
    public static void createAuditItem(BaseActivity act, RemoteAuditItem auditItem, AuditItemCallbacks callbacks) {
        new CreateAuditItemTask(){
            @Override
            protected void onPostExecute(RemoteAuditItem result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (callbacks != null) {
                        callbacks.onAuditItemCreated(result);
                    }
                } else {
                    if (act != null) {
                        Toast.makeText(act, act.getString(R.string.error_save_audit_item), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute(auditItem);
    }

    /**
     * Same as createAuditItem but runs the update task and reports through onAuditItemUpdated.
     */
    public static void updateAuditItem(BaseActivity act, RemoteAuditItem auditItem, AuditItemCallbacks callbacks) {
        new UpdateAuditItemTask(){
            @Override
            protected void onPostExecute(RemoteAuditItem result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (callbacks != null) {
                        callbacks.onAuditItemUpdated(result);
                    }
                } else {
                    if (act != null) {
                        Toast.makeText(act, act.getString(R.string.error_save_audit_item), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute(auditItem);
    }

    /**
     * Batch update of audit items with no callback.
     */
    public static void updateAuditItems(List<RemoteAuditItem> auditItems) {
        new UpdateAuditItemsTask().execute(auditItems);
    }

    /**
     * Batch delete of audit items with no callback.
     */
    public static void deleteAuditItems(List<Long> auditItemIds) {
        new DeleteAuditItemsTask().execute(auditItemIds);
    }

    /**
     * Only a non-null result reaches onCACreated. A null result produces no toast and no callback.
     */
    public static void createCorrectiveAction(BaseActivity act, RemoteCorrectiveAction ca, CorrectiveActionCallbacks callbacks) {
        new CreateCorrectiveActionTask(){
            @Override
            protected void onPostExecute(RemoteCorrectiveAction result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (callbacks != null) {
                        callbacks.onCACreated(result);
                    }
                } else {

                }
            }
        }.execute(ca);
    }

    /**
     * The facility is given to the task constructor and the asset to execute. Only a non-null
     * result reaches onAssetsCreated.
     */
    public static void createAsset(BaseActivity act, RemoteAsset asset, RemoteFacility facility, AssetsCallbacks callbacks) {
        new CreateAssetTask(facility){
            @Override
            protected void onPostExecute(RemoteAsset result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (callbacks != null) {
                        callbacks.onAssetsCreated(result);
                    }
                } else {

                }
            }
        }.execute(asset);
    }

    /**
     * Only a non-null result from the update task reaches onAssetsUpdated.
     */
    public static void updateAsset(BaseActivity act, RemoteAsset asset, RemoteFacility facility, AssetsCallbacks callbacks) {
        new UpdateAssetTask(){
            @Override
            protected void onPostExecute(RemoteAsset result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (callbacks != null) {
                        callbacks.onAssetsUpdated(result);
                    }
                } else {

                }
            }
        }.execute(asset);
    }

    /**
     * Writes the action to the provider synchronously on the calling thread, queues it for upload
     * if needed, and notifies observers. The callback only runs if the batch succeeds.
     */
    public static void updateCorrectiveAction(BaseActivity activity,
                                              RemoteCorrectiveAction action,
                                              CorrectiveActionCallbacks callbacks) {
        // Uses the application context, not the passed activity, to reach the content resolver.
        Context context = NMKApplication.getContext();
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The timestamp is set on the action before its values are copied, so the stored row and
        // the object passed to the callback carry the same updatedAt.
        action.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        action.populateContentValues(values);
        // Dropping this key leaves the stored item-id column as it is, whatever value the action
        // object holds.
        values.remove("corrective_action_correctiveActionItemId");
        // The single update targets the row whose id matches the action's id. If no row matches,
        // nothing is written and no exception follows.
        operations.add(ContentProviderOperation
                .newUpdate(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI)
                .withSelection("corrective_action__id = ?",
                        new String[]{String.valueOf(action.getId())})
                .withValues(values).build());
        try {
            // applyBatch is addressed by the provider authority string rather than a URI.
            contentResolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider",
                    operations);
            // Only actions already marked QUEUED_TO_SYNC are added to the upload queue; other
            // statuses are saved locally only.
            if (action.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
                UploadQueue.addCorrectiveAction(context, action.getId());
            }
            // Facility, audit and audit item views also show corrective action data, so all four
            // URIs are notified to make their observers reload.
            contentResolver.notifyChange(
                    NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, null);
            contentResolver.notifyChange(
                    NMKContentProvider.ProviderUris.FACILITIES_URI, null);
            contentResolver.notifyChange(
                    NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null);
            contentResolver.notifyChange(
                    NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);

        } catch (RemoteException e) {
            // On either failure the method returns before the callback, so callers get no update
            // signal.
            e.printStackTrace();
            return;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            return;
        }
        // Receives the same action object that was written, including its new updatedAt.
        if (callbacks != null){
            callbacks.onCAUpdated(action);
        }
    }

    /**
     * Runs the complete task and passes a non-null result to onCAUpdated. A null result is
     * silently dropped.
     */
    public static void completeorrectiveAction(BaseActivity activity,
                                              RemoteCorrectiveAction action,
                                              final CorrectiveActionCallbacks callbacks) {
        new CompleteCorrectiveActionTask(){
            @Override
            protected void onPostExecute(RemoteCorrectiveAction result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (callbacks != null) {
                        callbacks.onCAUpdated(result);
                    }
                }
            }
        }.execute(action);
    };

    /**
     * Mirrors completeorrectiveAction using the reopen task; the reopened action is also reported
     * through onCAUpdated.
     */
    public static void reopenorrectiveAction(BaseActivity activity,
                                               RemoteCorrectiveAction action,
                                               final CorrectiveActionCallbacks callbacks) {

        new ReopenCorrectiveActionTask(){
            @Override
            protected void onPostExecute(RemoteCorrectiveAction result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (callbacks != null) {
                        callbacks.onCAUpdated(result);
                    }
                }
            }
        }.execute(action);
    };

    /**
     * The single id is wrapped in a one-element list built with an anonymous ArrayList subclass
     * and instance initializer, since the task takes a list.
     */
    public static void deleteCorrectiveAction(Long id, CorrectiveActionCallbacks callbacks) {
        new DeleteCorrectiveActionTask(){
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (callbacks != null) {
                    // The Boolean result is passed through, so callers must check it to tell
                    // success from failure.
                    callbacks.onCADeleted(result);
                }
            }
        }.execute(new ArrayList<Long>() {{add(id);}});
    }

}
