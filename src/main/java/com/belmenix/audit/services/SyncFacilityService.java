/*
 * Refreshes one facility. On a SYNC intent it fetches the facility by its server id and reconciles
 * the result with the one local row named by the intent, through SyncIdentifiers.syncRecords, with
 * the signed-in user's company id as defaults. When the server answers 404, the local row is
 * deleted instead, and observers of facilities and of their audits, audit items and audit users
 * are notified. Nothing runs unless the intent carries a facility with a server id and the
 * signed-in user has a company.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.clients.facilities.GetFacilityClient;

import app.database.tables.FacilityTable;
import app.session.UserSession;
import app.sync.defaults.FacilitySyncDefaults;
import app.sync.adapters.FacilitySync;
import app.util.SyncIdentifiers;
import app.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * An {@link IntentService} subclass for Fetching data from the server in the background.
 */
public class SyncFacilityService extends IntentService {

    private static final String TAG = SyncFacilityService.class.getSimpleName();

    public SyncFacilityService() {
        super(TAG);

        setIntentRedelivery(false);
    }

    @Override
    public void onHandleIntent(Intent inIntent) {

        final String action = inIntent.getAction();
        // The facility extra supplies two ids: getFacilityId for the server request and getId for
        // the local row.
        final RemoteFacility facility = inIntent.getExtras().getParcelable("inFacility");
        final RemoteUser user = UserSession.INSTANCE.getUser();
        // This is null when nobody is signed in or the user has no company, and the guard below
        // then skips the whole request.
        final Long companyId = user != null && user.getCompany() != null ? user.getCompany().getCompanyId() : null;


        if ("android.intent.action.SYNC".equals(action) &&
                facility != null && facility.getFacilityId() != null &&
                companyId != null
                ) {

            final Context context = getApplicationContext();

            final GetFacilityClient getFacilityClient = ApiClient.INSTANCE.createService(GetFacilityClient.class);

            final List<RemoteFacility> remoteFacilitiesStorage = new ArrayList<>();

            try {
                // The remote call uses the server id, while the local query matches facility__id
                // against the local id. The single downloaded record is therefore compared only
                // with the row the intent named.
                remoteFacilitiesStorage.add(getFacilityClient.getFacility(facility.getFacilityId()).getFacility());

                final String whereClause = "facility__id=?";

                final String[] whereArgs = new String[]{facility.getId() + ""};

                try (Cursor localCursor = getApplicationContext().getContentResolver().query(
                        NMKContentProvider.ProviderUris.FACILITIES_URI,
                        FacilityTable.ALL_COLUMNS,
                        whereClause,
                        whereArgs,
                        null
                )) {

                    SyncIdentifiers.syncRecords(
                            context,
                            remoteFacilitiesStorage,
                            localCursor,
                            RemoteFacility.IDENTIFIERS,
                            "facility_syncStatus",
                            new FacilitySync(context),
                            new FacilitySyncDefaults(companyId)
                    );

                }

            } catch (RetrofitError e) {
                e.printStackTrace();

                // Only a 404 response deletes the local row. Other Retrofit errors, including
                // failures that carry no response, are just printed and leave local data as it
                // was.
                final Response response = e.getResponse();
                if (response != null && response.getStatus() == 404) {
                    final ContentResolver cr = context.getContentResolver();

                    final String whereClause = "facility__id=?";

                    final String[] whereArgs = new String[]{facility.getId() + ""};

                    cr.delete(NMKContentProvider.ProviderUris.FACILITIES_URI, whereClause, whereArgs);

                    // notify changes
                    context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITIES_URI, null);
                    // Audits, audit items and audit users are notified as well, so observers of
                    // data attached to the deleted facility are told to reload.
                    context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null);
                    context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
                    context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null);
                }
            }
        }

    }

}
