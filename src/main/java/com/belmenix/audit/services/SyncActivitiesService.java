/*
 * Downloads the activities of one register page by page and reconciles them with the rows stored
 * locally. onHandleIntent reads registerId from the extras, calls the static fetchActivities and
 * broadcasts FETCH_ACTIVITIES_COMPLETED if it succeeds; fetchActivities can also be called
 * directly. Paging stops once pages fetched times page size reaches the X-Records total.
 * SyncIdentifiers.syncRecords then compares the collected list with a cursor over that register's
 * local rows, using an ActivitySyncHandler.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.models.remote.containers.ActivityContainer;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.retrofit.clients.registers.GetActivityClient;

import app.database.tables.ActivityTable;
import app.network.ApiClient;
import api.limits.ApiLimits;
import app.sync.adapters.ActivitySyncHandler;
import com.belmenix.audit.utils.IsCancelled;
import app.util.ContainerParser;
import app.util.SyncIdentifiers;
import app.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Background service SyncActivitiesService used to send request as background thread and fetch
 * activity list.
 */
public class SyncActivitiesService extends IntentService {
	/**
	 * Passed to the superclass, where IntentService uses it to name its worker thread.
	 */
	private static final String TAG = SyncActivitiesService.class
			.getSimpleName();

	public SyncActivitiesService() {
		super(TAG);
		setIntentRedelivery(false);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		final String action = intent.getAction();
		// If the extras are missing, the exception is swallowed and the sync still runs for
		// register 0.
		long registerId = 0;
		try {
			registerId = intent.getExtras().getLong("registerId");
		} catch (Exception ex) {
			ex.getMessage();
		}

        // Only ACTION_SYNC starts work; any failure is printed and no completion broadcast is
        // sent.
        if (Intent.ACTION_SYNC.equals(action)) {
			try {
				fetchActivities(getApplicationContext(), registerId, null);
				// send callback
				Intent callbackIntent = new Intent("com.belmenix.audit.services.FETCH_ACTIVITIES_COMPLETED");
				sendBroadcast(callbackIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void fetchActivities(Context ctx, long registerId,
			IsCancelled cancelSignal) throws Exception {
		GetActivityClient api = ApiClient.INSTANCE.createService(GetActivityClient.class);

		// page counts the pages already fetched, and recordsAvailable starts at 1 so the loop runs
		// once before the real total is known.
		int page = 0;
		int recordsAvailable = 1;
		List activitiesList = new ArrayList<>();
		// Example with a page size of 50 and X-Records of 120: 0<120 fetches page 1, 50<120
		// fetches page 2, 100<120 fetches page 3, then 150 ends the loop. X-Records of 0 stops
		// after the first page.
		while ((ApiLimits.MAX_DOWNLOADABLE_RECORDS) * (page) < recordsAvailable) {
			// The pre-increment makes the requested page numbers 1-based.
			Response response = api.getActivities(registerId, ++page,
					ApiLimits.MAX_DOWNLOADABLE_RECORDS);

			ActivityContainer container = ContainerParser.parse(response, ActivityContainer.class);

			// Pages accumulate in memory, and nothing is written locally until every page has
			// arrived.
			activitiesList.addAll(container.getActivities());

			boolean recordsFound = false;
			// The total is read again from every response, so the latest one decides when to stop.
			// The name match is case-sensitive, and a non-numeric value throws
			// NumberFormatException, which ends the sync.
			for (Header header : response.getHeaders()) {
				if (header.getName() != null
						&& header.getName().equals("X-Records")) {
					recordsAvailable = Integer.valueOf(header.getValue());
					recordsFound = true;
					break;
				}
			}

			// A response without X-Records aborts the whole sync, because the loop could not
			// otherwise tell when to stop.
			if (!recordsFound) {
				throw new RuntimeException("X-Records not found in headers");
			}
		}

		// fetch local activities for these registers
		ContentResolver cr = ctx.getContentResolver();
		// Try-with-resources closes the cursor after syncing; the selection limits local rows to
		// this register, with the id passed as a string argument.
		try (Cursor localActivities = cr.query(ProviderUris.ACTIVITY_URI,
				ActivityTable.ALL_COLUMNS, "activity_registerId = ?",
				new String[] { AppUtils.concatLongString(registerId, "") },
				null)) {

			// The handler goes to syncRecords together with activity_activityID as the key column
			// and activity_syncStatus as the status column, and syncRecords compares the
			// downloaded list with the local cursor.
			ActivitySyncHandler recordHandler = new ActivitySyncHandler(ctx);
			// sync adapter
			SyncIdentifiers.syncRecords(ctx, activitiesList, localActivities,
					new String[] { "activity_activityID" },
					"activity_syncStatus", recordHandler, null);
		}
	}
}
