/*
 * Fetches the legislation attached to one register activity, syncs it into local storage and
 * queues its document for download. onHandleIntent reads registerId, activityId and legislationId
 * from the extras, calls fetchLegislation, then broadcasts FETCH_ACTIVITIES_COMPLETED.
 * fetchLegislation gets the activity details and syncs the legislation record, or an empty list,
 * against local rows with the given legislationId. It then re-queries those rows; for each one it
 * either enqueues the response's document URL with MediaDownloader at high priority or broadcasts
 * Legislation_Loaded_URI when there is no URL.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteActivityLegislation;
import com.belmenix.audit.models.remote.containers.ActivityLegislationContainer;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.retrofit.clients.registers.GetLegislationInfoClient;

import app.database.tables.LegislationTable;
import app.network.ApiClient;
import app.sync.MediaDownloader;
import app.sync.MediaType;
import app.sync.adapters.LegislationSyncAdapter;
import app.util.ArrayUtils;
import app.util.ContainerParser;
import app.util.SyncIdentifiers;
import app.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: SyncActivityLegislationService for background thread.
 */

public class SyncActivityLegislationService extends IntentService {

    /**
     * Passed to the superclass, where IntentService uses it to name its worker thread.
     */
    private static final String TAG = SyncActivityLegislationService.class.getSimpleName();

    public SyncActivityLegislationService() {
        super(TAG);
        // With redelivery off, an intent that is in progress when the process is killed is dropped
        // rather than restarted.
        setIntentRedelivery(false);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        // getLong returns 0 for a missing key; if the extras themselves are missing, the first
        // call throws and all three ids stay 0.
        long registerId = 0;
        long activityId = 0;
        long legislationId = 0;
        try {
            registerId = intent.getExtras().getLong("registerId");
            activityId = intent.getExtras().getLong("activityId");
            legislationId = intent.getExtras().getLong("legislationId");
        } catch (Exception ex) {
            ex.getMessage();
        }

        // A successful sync sends the same action that SyncActivitiesService uses, so one receiver
        // hears both; failures are only printed.
        if (Intent.ACTION_SYNC.equals(action)) {
            try {
                // fetch the legislation of the activity
                fetchLegislation(getApplicationContext(), registerId, activityId,
                        legislationId);

                // send callback
                Intent callbackIntent = new Intent("com.belmenix.audit.services.FETCH_ACTIVITIES_COMPLETED");
                sendBroadcast(callbackIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void fetchLegislation(Context ctx, long registerID,
                                        long activityID, long legislationID) throws Exception {
        GetLegislationInfoClient api = ApiClient.INSTANCE.createService(GetLegislationInfoClient.class);
        // Holds at most one record, the legislation of the activity.
        List legislationList = new ArrayList<>();
        ActivityLegislationContainer activityLegislationResponse = ContainerParser.parse(api.getActivityDetails(registerID, activityID), ActivityLegislationContainer.class);

        // With no legislation in the reply the list stays empty, and syncRecords still runs
        // against the local rows for legislationID.
        if (activityLegislationResponse.getLegislationInfo() != null) {
            legislationList.add(activityLegislationResponse.getLegislationInfo());
        }
        ContentResolver cr = ctx.getContentResolver();
        // Local rows are selected by the legislationID from the intent, not by an id from the
        // response, so the two must agree for a match.
        try (Cursor localLegislationCursor = cr.query(ProviderUris.Legislation_URI,
                LegislationTable.ALL_COLUMNS, "legislation_legislationID = ?",
                new String[]{AppUtils.concatLongString(legislationID, "")},
                null)) {
            LegislationSyncAdapter recordHandler = new LegislationSyncAdapter(ctx);
            // legislation_legislationID is the key column that pairs downloaded and local records,
            // and legislation_syncStatus is the status column.
            SyncIdentifiers.syncRecords(ctx, legislationList, localLegislationCursor, new String[]{"legislation_legislationID"},
                    "legislation_syncStatus", recordHandler, null);
        }

        // A second query after the sync reads the rows as they are now stored; the finally block
        // closes this cursor.
        Cursor localCursor = ctx.getContentResolver().query(ProviderUris.Legislation_URI,
                ArrayUtils.concatArrays(LegislationTable.ALL_COLUMNS, LegislationTable.ALL_COLUMNS),
                "legislation_legislationID = ? ", new String[]{AppUtils.concatLongString(legislationID, "")}, null);
        // A null or empty cursor means nothing is queued and no Legislation_Loaded_URI broadcast
        // is sent.
        if (localCursor != null) {
            try {
                for (localCursor.moveToFirst(); !localCursor.isAfterLast(); localCursor.moveToNext()) {
                    // Each stored row becomes a RemoteActivityLegislation so its id and updatedAt
                    // can go into the download request.
                    RemoteActivityLegislation legislation = new RemoteActivityLegislation(localCursor);
                    // The URL comes from the response rather than the row, so every row gets the
                    // same document URL; it is null when the reply had no legislation.
                    String docurl = activityLegislationResponse.getLegislationInfo() != null
                            ? activityLegislationResponse.getLegislationInfo().getDocumentUrl() : null;

                    if (docurl != null) {
                        // Queues the response URL with the LEGISLATION type, the row's id and
                        // updatedAt, at HIGH priority.
                        MediaDownloader.enqueue(MediaType.LEGISLATION,
                                legislation.getLegislation_id(), legislation.getUpdatedAt(), docurl,
                                MediaDownloader.Priority.HIGH);
                    } else {
                        // Without a URL there is nothing to download, so Legislation_Loaded_URI is
                        // broadcast straight away through the application context.
                        Intent actionLegislationDownloadStatus = new Intent("Legislation_Loaded_URI");
                        NMKApplication.getAppContext().sendBroadcast(actionLegislationDownloadStatus);
                    }
                }
            } finally {
                localCursor.close();
            }
        }
    }
}
