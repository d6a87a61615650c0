/*
 * Fetches one page of facilities for the current user's company from the server, reconciles it
 * with the stored facilities of that page, then broadcasts FETCH_FACILITIES_BY_PAGE_COMPLETED. The
 * page number comes from the IN_PAGE extra, and the page size is
 * NMKApiConstants.MAX_DOWNLOADABLE_RECORDS. Local rows are selected by their facility_page column,
 * so each page is synced on its own.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.database.FacilityTable;
import com.belmenix.audit.managers.UserManager;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.containers.FacilitiesContainer;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.NMKApiConstants;
import com.belmenix.audit.retrofit.clients.facilities.GetFacilitiesClient;
import com.belmenix.audit.sync.preprocessors.FacilityPreProcessor;
import com.belmenix.audit.sync.synchronizers.FacilitySynchronizer;
import com.belmenix.audit.utils.RetrofitUtil;
import com.belmenix.audit.utils.SyncUtil;

import java.util.List;

public class SyncFacilitiesByPageService extends IntentService {

    public static final class ACTIONS {
        public static final String FETCH_FACILITIES_BY_PAGE_COMPLETED = "com.belmenix.audit.services.FETCH_FACILITIES_BY_PAGE_COMPLETED";
    }

    public static final class EXTRAS {
        public static final String IN_PAGE = "inPage";
    }

    private static final String TAG = SyncFacilitiesByPageService.class
            .getSimpleName();

    public SyncFacilitiesByPageService() {
        super(TAG);

        // Don't let Android give use intents back if something goes wrong
        setIntentRedelivery(false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        // Bundle.getInt returns 0 when the extra is absent, so a missing page is read as page 0
        // rather than null.
        Integer page = intent.getExtras().getInt(EXTRAS.IN_PAGE);

        Context c = getApplicationContext();

        // With no user, or a user with no company, companyId stays null and the intent is ignored;
        // the company id is passed on to the preprocessor.
        Long companyId = null;
        RemoteUser user = UserManager.INSTANCE.getUser();
        if(user != null && user.getCompany() != null){
            companyId = user.getCompany().getCompanyId();
        }

        if ("android.intent.action.SYNC".equals(action) && page != null && companyId != null) {
            GetFacilitiesClient client = NMKApiClientManager.INSTANCE.getClient(c, GetFacilitiesClient.class);

            try {
                // Asks for the given page with the fixed maximum page size and reads the body
                // through RetrofitUtil.getBodyAs as a FacilitiesContainer.
                FacilitiesContainer container = RetrofitUtil.getBodyAs(client.getFacilities(page, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS), FacilitiesContainer.class);
                List<RemoteFacility> remoteFacilities = container.getFacilities();

                Cursor localFacilityCursor = getApplicationContext().getContentResolver().query(NMKContentProvider.ProviderUris.FACILITIES_URI, FacilityTable.ALL_COLUMNS, "facility_page = ?", new String[] {page + ""}, null);

                // FacilityPreProcessor gets both the company id and the page, the same page that
                // was used to select the local rows.
                SyncUtil.synchronize(c, remoteFacilities, localFacilityCursor, RemoteFacility.IDENTIFIERS, "facility_syncStatus", new FacilitySynchronizer(c), new FacilityPreProcessor(companyId, page));

                localFacilityCursor.close();

                // Sent only when the fetch and sync finish without an exception; on any failure
                // the error is just printed and listeners get no broadcast.
                sendBroadcast(new Intent(ACTIONS.FETCH_FACILITIES_BY_PAGE_COMPLETED));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
