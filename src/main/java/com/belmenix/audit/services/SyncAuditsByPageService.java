/*
 * Handles one SYNC intent per page of audits for a single facility. It fetches that page from the
 * server, reconciles it with the locally stored audits of the same facility and page, and
 * broadcasts completion. Intents are processed one at a time on the IntentService worker thread.
 * Without a SYNC action or a facility with a server id, nothing happens.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.database.AuditTable;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.AuditsContainer;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.NMKApiConstants;
import com.belmenix.audit.retrofit.clients.audits.GetAuditsClient;
import com.belmenix.audit.sync.preprocessors.AuditPreProcessor;
import com.belmenix.audit.sync.synchronizers.AuditSynchronizer;
import com.belmenix.audit.utils.RetrofitUtil;
import com.belmenix.audit.utils.SyncUtil;

import java.util.List;

public class SyncAuditsByPageService extends IntentService {

    public static final class ACTIONS {
        public static final String FETCH_AUDITS_BY_PAGE_COMPLETED = "com.belmenix.audit.services.FETCH_AUDITS_BY_PAGE_COMPLETED";
    }

    public static final class EXTRAS {
        public static final String IN_FACILITY = "inFacility";
        public static final String IN_PAGE = "inPage";
    }

    private static final String TAG = SyncAuditsByPageService.class
            .getSimpleName();

    public SyncAuditsByPageService() {
        super(TAG);

        // Don't let Android give use intents back if something goes wrong
        setIntentRedelivery(false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        // The facility carries two ids: a server id used for the request and a local id used for
        // the database query and the preprocessor.
        RemoteFacility facility = ((RemoteFacility) intent.getExtras().getParcelable(EXTRAS.IN_FACILITY));

        // A missing page extra reads as 0, not null.
        Integer page = intent.getExtras().getInt(EXTRAS.IN_PAGE);

        Context c = getApplicationContext();

        if ("android.intent.action.SYNC".equals(action) && facility != null && facility.getFacilityId() != null && page != null) {
            GetAuditsClient client = NMKApiClientManager.INSTANCE.getClient(c, GetAuditsClient.class);

            try {
                // Requests one page of at most MAX_DOWNLOADABLE_RECORDS audits for the facility's
                // server id; getBodyAs turns the raw response into the container.
                AuditsContainer container = RetrofitUtil.getBodyAs(client.getAudits(facility.getFacilityId(),page, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS), AuditsContainer.class);
                List<RemoteAudit> remoteAudits = container.getAudits();

                // Only local rows for this facility and page are compared. For example, local
                // facility 7 and page 2 give the selection arguments {"7","2"}.
                Cursor localAuditCursor = getApplicationContext().getContentResolver().query(NMKContentProvider.ProviderUris.AUDITS_URI, AuditTable.ALL_COLUMNS, "audit_localFacilityId = ? AND audit_page = ?", new String[] {facility.getId() + "", page + ""}, null);


                // The preprocessor receives the local facility id and page so fetched audits can
                // be matched against the same scope that was queried.
                SyncUtil.synchronize(c, remoteAudits, localAuditCursor, RemoteAudit.IDENTIFIERS, "audit_syncStatus", new AuditSynchronizer(c), new AuditPreProcessor(facility.getId(), page));

                localAuditCursor.close();

                // The completion broadcast is sent only after a successful reconcile.
                sendBroadcast(new Intent(ACTIONS.FETCH_AUDITS_BY_PAGE_COMPLETED));

            } catch (Exception e) {
                // Any failure ends handling with only a stack trace, so receivers waiting for the
                // broadcast hear nothing.
                e.printStackTrace();
            }
        }
    }
}
