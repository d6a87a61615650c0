/*
 * Downloads the full facility list page by page and reconciles it with the locally stored
 * facilities of the signed-in user's company through SyncIdentifiers.syncRecords. syncFacilities
 * does the work under a keyed lock and accepts a cancel signal. onHandleIntent runs it for SYNC
 * intents and then broadcasts completion. parseTotalRecords reads the server total from the
 * X-Records header after each page, and that total decides when paging stops.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.FacilitiesContainer;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.clients.facilities.GetFacilitiesClient;

import app.database.tables.FacilityTable;
import app.network.ApiClient;
import api.limits.ApiLimits;
import app.sync.KeyedLocks;
import app.sync.LockType;
import app.sync.defaults.FacilitySyncDefaults;
import app.sync.adapters.FacilitySync;
import app.session.UserSession;
import com.belmenix.audit.utils.IsCancelled;
import app.util.ContainerParser;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import retrofit.client.Header;
import retrofit.client.Response;

public class SyncFacilitiesService extends IntentService {

    private static final String TAG = SyncFacilitiesService.class.getSimpleName();

    public SyncFacilitiesService() {
        super(TAG);

        setIntentRedelivery(false);
    }

    public static void syncFacilities(
            Context inContext,
            IsCancelled inCancelSignal
    ) {
        // Every caller that asks for the FACILITY_LIST lock with key 0 gets the same lock, so
        // concurrent runs of this method go one at a time; the finally block releases it on every
        // exit, cancellation and exceptions included.
        final Lock lock = KeyedLocks.INSTANCE.getLock(LockType.FACILITY_LIST, 0L);

        lock.lock();

        try {
            final GetFacilitiesClient getFacilitiesClient = ApiClient.INSTANCE.createService(GetFacilitiesClient.class);

            final List<RemoteFacility> remoteFacilitiesStorage = new ArrayList<>();

            // Pages count from 1 because the counter rises before each request. recordsCount
            // starts at 1 so the first test (0 < 1) always fetches a page. If the limit were 50
            // and X-Records said 120, pages 1 to 3 would be fetched, and then 150 < 120 fails.
            int RECORDS_OFFSET = 0;
            int recordsCount = 1;

            while (ApiLimits.MAX_DOWNLOADABLE_RECORDS * RECORDS_OFFSET < recordsCount) {

                // Cancelling between pages returns before any local change, and the pages already
                // downloaded are dropped.
                if (inCancelSignal != null && inCancelSignal.get()) return;

                RECORDS_OFFSET++;

                final Response response = getFacilitiesClient.getFacilities(
                        RECORDS_OFFSET,
                        ApiLimits.MAX_DOWNLOADABLE_RECORDS
                );

                final FacilitiesContainer facilitiesContainer = ContainerParser.parse(response, FacilitiesContainer.class);

                remoteFacilitiesStorage.addAll(facilitiesContainer.getFacilities());

                recordsCount = parseTotalRecords(response.getHeaders());
            }

            // This is checked after the download, so a logout during paging leaves local data
            // untouched, and getUser() is read only while a session exists.
            if (!UserSession.INSTANCE.isLoggedIn()) return;

            final Long currentUserCompanyId = UserSession.INSTANCE.getUser().getCompany().getCompanyId();

            // Only this company's local facilities are compared with the downloaded list.
            String whereClause = "facility_companyId=?";
            String[] whereArgs = new String[]{
                    currentUserCompanyId + ""
            };

            try (Cursor localCursor = inContext.getContentResolver().query(
                    NMKContentProvider.ProviderUris.FACILITIES_URI,
                    FacilityTable.ALL_COLUMNS,
                    whereClause,
                    whereArgs,
                    null
            )) {

                SyncIdentifiers.syncRecords(
                        inContext,
                        remoteFacilitiesStorage,
                        localCursor,
                        RemoteFacility.IDENTIFIERS,
                        "facility_syncStatus",
                        new FacilitySync(inContext),
                        new FacilitySyncDefaults(currentUserCompanyId)
                );
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the value of the first header named exactly X-Records, parsed as an int. A
     * non-numeric value makes Integer.valueOf throw NumberFormatException, and a missing header
     * throws RuntimeException, which aborts the sync before any local change.
     */
    public static int parseTotalRecords(List<Header> inHeaders) {

        for (int i = 0; i < inHeaders.size(); ++i) {

            final Header header = inHeaders.get(i);

            if (header.getName() != null && header.getName().equals("X-Records")) {

                return Integer.valueOf(header.getValue());
            }
        }

        throw new RuntimeException("X-Records not found in headers");
    }

    @Override
    public void onHandleIntent(Intent inIntent) {

        if (inIntent == null) return;

        final String action = inIntent.getAction();
        final Context context = getApplicationContext();

        if ("android.intent.action.SYNC".equals(action)) {

            // Failures are only printed. Because the broadcast follows the sync inside the try,
            // FETCH_FACILITIES_COMPLETED is sent only when the sync did not throw.
            try {
                syncFacilities(context, null);

                sendBroadcast(new Intent("com.belmenix.audit.services.FETCH_FACILITIES_COMPLETED"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }//end method

}//end class
