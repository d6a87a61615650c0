/*
 * Downloads all groups page by page and reconciles them with every locally stored group through
 * SyncIdentifiers.syncRecords, with GroupSync applying the changes. syncGroups can be called
 * directly with a cancel signal. onHandleIntent runs it for SYNC intents and broadcasts
 * FETCH_GROUPS_COMPLETED when it finishes without throwing. No lock is taken, and the local query
 * has no filter.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.models.remote.containers.GroupsContainer;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.clients.groups.GetGroupsClient;

import app.database.tables.GroupsTable;
import app.network.ApiClient;
import api.limits.ApiLimits;
import app.sync.defaults.GroupSyncDefaults;
import app.sync.adapters.GroupSync;
import com.belmenix.audit.utils.IsCancelled;
import app.util.ContainerParser;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;

public class SyncGroupsService extends IntentService {

    private static final String TAG = SyncGroupsService.class.getSimpleName();

    public SyncGroupsService() {
        super(TAG);

        setIntentRedelivery(false);
    }

    public static void syncGroups(
            Context inContext,
            IsCancelled inCancelSignal
    ) {
        final GetGroupsClient getGroupsClient = ApiClient.INSTANCE.createService(GetGroupsClient.class);

        // recordsCount starts at 1 so the first test (0 < 1) always fetches page 1; after that it
        // holds the X-Records total. With a limit of 25 and a total of 60, pages 1 to 3 are
        // fetched, and the loop ends at 75.
        int recordsCount = 1;

        int RECORDS_OFFSET = 0;

        final List<RemoteGroup> remoteGroupsStorage = new ArrayList<>();

        pageLoop:
        while (ApiLimits.MAX_DOWNLOADABLE_RECORDS * RECORDS_OFFSET < recordsCount) {

            // Cancellation between pages returns before the local table is read or changed.
            if (inCancelSignal != null && inCancelSignal.get()) return;

            RECORDS_OFFSET++;

            final Response response = getGroupsClient.getGroups(
                    RECORDS_OFFSET,
                    ApiLimits.MAX_DOWNLOADABLE_RECORDS
            );

            final GroupsContainer groupsContainer = ContainerParser.parse(response, GroupsContainer.class);

            remoteGroupsStorage.addAll(groupsContainer.getGroups());

            // Finding X-Records updates the total and continues the labelled outer loop, which
            // skips the throw below. A page without the header aborts the whole sync with a
            // RuntimeException before any local change.
            for (Header header : response.getHeaders()) {
                if (header.getName() != null && header.getName().equals("X-Records")) {
                    recordsCount = Integer.valueOf(header.getValue());
                    continue pageLoop;
                }
            }

            throw new RuntimeException("X-Records not found in headers");
        }

        // With no selection, every local group takes part in the comparison with the downloaded
        // list.
        try (Cursor localCursor = inContext.getContentResolver().query(
                NMKContentProvider.ProviderUris.GROUPS_URI,
                GroupsTable.ALL_COLUMNS,
                null,
                null,
                null
        )) {

            SyncIdentifiers.syncRecords(
                    inContext,
                    remoteGroupsStorage,
                    localCursor,
                    RemoteGroup.IDENTIFIERS,
                    "groups_syncStatus",
                    new GroupSync(inContext),
                    new GroupSyncDefaults()
            );
        }
    }

    @Override
    public void onHandleIntent(Intent inIntent) {

        final String action = inIntent.getAction();

        if ("android.intent.action.SYNC".equals(action)) {

            // Errors are only printed, so the completion broadcast is sent only after a sync that
            // did not throw.
            try {
                syncGroups(getApplicationContext(), null);

                sendBroadcast(new Intent("com.belmenix.audit.services.FETCH_GROUPS_COMPLETED"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }//end method
}
