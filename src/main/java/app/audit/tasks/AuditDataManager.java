/*
 * Static helpers that move the signed-in user, facilities, audits and corrective actions between
 * the user session, the content provider and background tasks. loginUser stores the user, starts
 * syncing and removes facilities that have no company, while clearLocalData wipes the user's
 * cached records and then hands off to the logout task. saveAudit reports through a background
 * task's callback, whereas saveCorrectiveAction writes a synchronous batch on the calling thread
 * and calls its listener directly.
 */
package app.audit.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.widget.Toast;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.AlertDialogActivity;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.sync.FullSyncTrigger;

import app.audit.ui.AuditFragment;
import app.core.listeners.BaseToolbarActivity;
import app.database.tables.FacilityTable;
import app.db.tasks.DeleteFacilitiesTask;
import app.db.tasks.UpdateAuditTask;
import app.listeners.AuditListener;
import app.listeners.CorrectiveActionListener;
import app.listeners.UserListener;
import app.session.ClearUserTask;
import app.session.LogoutListener;
import app.session.UserSession;
import app.support.AppUtils;
import app.sync.SyncHelpers;
import app.sync.SyncSettings;
import app.util.DateUtils;

import java.util.ArrayList;

public class AuditDataManager {
    
	/**
	 * Session state is written before sync is enabled and triggered, so the full sync starts with
	 * this user in place. With a null act, neither the orphan cleanup nor onUserLoaded happens.
	 */
	public static void loginUser(BaseToolbarActivity act, RemoteUser user, UserListener callbacks) {
        UserSession.INSTANCE.saveUser(user, null);
        UserSession.INSTANCE.setUser(user);
        SyncSettings.setSyncEnabled(true);
        FullSyncTrigger.trigger(NMKApplication.getContext());
        if (act != null) {
            ArrayList<Long> orphanFacilityIds = getOrphanFacilityIds(act);
	        if (!orphanFacilityIds.isEmpty()) {

				AuditFragment.needTOConnected = false;

                new DeleteFacilitiesTask().execute(orphanFacilityIds);
	        }

			// Runs as soon as the deletion task is started, without waiting for it to finish.
			if (callbacks != null) {
				callbacks.onUserLoaded(user);
			}
        }
	}

	/**
	 * Does nothing when no user is signed in, so okListner is then never passed on. When the user
	 * has no company or company id, the table wipes are skipped and only the logout task runs.
	 */
	public static void clearLocalData(Context context, AlertDialogActivity.OkListener okListner) {
        RemoteUser remoteUser = UserSession.INSTANCE.getUser();
		if (remoteUser != null) {
			if (remoteUser.getCompany() != null &&
		        remoteUser.getCompany().getCompanyId() != null) {
			    // Facility rows are removed only for the current company, while the tables below
			    // are emptied whole because their selection is null.
			    ContentResolver cr = context.getContentResolver();
				// Delete facilities with this user's company's id
				cr.delete(ProviderUris.FACILITIES_URI,
				    "facility_companyId=?",
				    new String[] { "" + UserSession.INSTANCE.getUser().getCompany().getCompanyId()});

				// Delete users, assets, tasks, registers and groups
				cr.delete(ProviderUris.USERS_URI, null, null);
				cr.delete(ProviderUris.ASSETS_URI, null, null);
				cr.delete(ProviderUris.ASSETS_MEDIA_TABLE_URI, null, null);
				cr.delete(ProviderUris.TASK_URI, null, null);
				cr.delete(ProviderUris.CA_MEDIA_TABLE_URI, null, null);
				cr.delete(ProviderUris.CORRECTIVE_ACTION_URI, null, null);
				cr.delete(ProviderUris.GROUPS_URI, null, null);
				cr.delete(ProviderUris.REGISTERS_URI, null, null);
				cr.delete(ProviderUris.ACTIVITY_URI, null, null);
				cr.delete(ProviderUris.Legislation_URI, null, null);
				// Remove template locked values
				ContentValues contentValues = new ContentValues();
				// Every template row is reset, since the update has no selection.
				contentValues.put("template_unlocked", 0);
				cr.update(ProviderUris.TEMPLATES_URI, contentValues, null, null);

		        // Delete orphan reports
		        AuditUtilsKt.deleteOrphanReports();
		    }
	        LogoutListener callbacks = new LogoutListener(UserSession.INSTANCE, okListner);
			// The lock on the session covers only the call that starts ClearUserTask, not the work
			// the task does afterwards.
			synchronized (UserSession.INSTANCE) {
				new ClearUserTask(UserSession.INSTANCE, callbacks).execute();
			}
		}
	}

	/**
	 * Collects the ids of facilities whose company id is NULL, reading each row through a
	 * RemoteFacility. A null cursor yields an empty list, and try-with-resources closes the cursor
	 * even if reading a row throws.
	 */
	public static ArrayList<Long> getOrphanFacilityIds(BaseToolbarActivity act) {
        ContentResolver cr = act.getContentResolver();
        
        ArrayList<Long> facilityIds = new ArrayList<Long>();
        
        String selection = "facility_companyId IS NULL";
        try(Cursor cursor = cr.query(ProviderUris.FACILITIES_URI,
			    FacilityTable.ALL_COLUMNS, selection, null, null);) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Get the RemoteFacility from the cursor
                    RemoteFacility facility = new RemoteFacility(cursor);
                    facilityIds.add(facility.getId());
                }
            }
        }
        return facilityIds;
    }
	/**
     * Saves an audit.
     */
    
	public static void saveAudit(final BaseToolbarActivity act, RemoteAudit audit, final AuditListener callbacks) {
        // The anonymous subclass gets the saved audit as an Object; a null result means the save
        // failed and shows a long error toast when act was given, otherwise onAuditShared receives
        // it.
        new UpdateAuditTask() {
            
            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                RemoteAudit audit = (RemoteAudit) result;
                if (audit != null) {
                    if (callbacks != null) {
                        callbacks.onAuditShared(audit);
                    }
                } else {
                	if (act != null) {
                        AppUtils.showResourceToast(act, R.string.error_save_audit, act, Toast.LENGTH_LONG);
                    }
                }
            }
            
        }.execute(audit);
    }
	/**
	 * Runs the provider update on the calling thread and reports success through
	 * onCorrectiveActionLoaded; act is used only to enqueue a sync.
	 */
	public static void saveCorrectiveAction(BaseToolbarActivity act, RemoteCorrectiveAction ca,
	                                         CorrectiveActionListener callbacks) {

		ContentResolver me = NMKApplication.getInstance().getContentResolver();
		ContentValues cv = new ContentValues();

		// The timestamp is set before populateContentValues so the written row carries it.
		ca.setUpdatedAt(DateUtils.now());

		ArrayList<ContentProviderOperation> opsArry = new ArrayList<ContentProviderOperation>();

		/*********************************************
		 * Post update to the CorrectiveAction object *
		 *********************************************/

		/* Populate the object into the content values. */
		ca.populateContentValues(cv);

		/* Remove the item id column before updating. */

		cv.remove("corrective_action_correctiveActionItemId");

		// One update matched on the action's own id; for example getId() of 42 selects the row
		// where corrective_action__id = '42'.
		opsArry.add(ContentProviderOperation
				.newUpdate(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI)
				.withSelection("corrective_action__id = ?",
						new String[] { String.valueOf(ca.getId()) })
				.withValues(cv).build());

		try {
			me.applyBatch("com.belmenix.audit.providers.NMKContentProvider",
					opsArry);

			// Only actions marked QUEUED_TO_SYNC get a sync request; other statuses are saved
			// without one.
			if (ca.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
				/* Enqueue a sync request. */
				SyncHelpers.enqueueCorrectiveActionSync(act, ca.getId());
			}

			/* Notify that content has changed. */
			me.notifyChange(ProviderUris.CORRECTIVE_ACTION_URI, null);
			// Facility and audit URIs are notified too, so observers of those lists reload after a
			// corrective action changes.
			me.notifyChange(ProviderUris.FACILITIES_URI, null);
			me.notifyChange(ProviderUris.FACILITY_AUDITS_URI, null);
			me.notifyChange(ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
		} catch (RemoteException e) {
			// On either failure the stack trace is printed and the method returns, so no change is
			// notified and the listener is not called.
			e.printStackTrace();
			return;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			return;
		}

		if (callbacks != null) {
			callbacks.onCorrectiveActionLoaded(ca);
		}

	}
}
