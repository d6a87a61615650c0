/*
 * Downloads every audit of one facility page by page, then reconciles them with the local audits
 * table while holding a lock looked up for that facility. Paging stops once pages times page size
 * reaches the X-Records total, which parseRecordCount extracts and the template sync also uses.
 * Local rows are then split by archived flag, and rows whose flag disagrees with the server are
 * updated in one batch. SyncIdentifiers.syncRecords then reconciles the full server list.
 * onHandleIntent broadcasts completion only if no exception escapes.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.AuditsContainer;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.retrofit.clients.audits.GetAuditsClient;

import app.database.tables.AuditTable;
import app.network.ApiClient;
import app.session.UserSession;
import app.sync.KeyedLocks;
import app.sync.LockType;
import app.sync.adapters.AuditSync;
import app.sync.defaults.AuditSyncDefaults;
import com.belmenix.audit.utils.IsCancelled;
import app.util.ContainerParser;
import app.util.SyncIdentifiers;
import api.limits.ApiLimits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;

import retrofit.client.Header;
import retrofit.client.Response;

public class SyncAuditsService extends IntentService {

    private final static String TAG = SyncAuditsService.class.getSimpleName();

    public SyncAuditsService() {
        super(TAG);

        setIntentRedelivery(false);
    }

    /**
     * Returns the first header named exactly X-Records, as the total record count; the name match
     * is case-sensitive. A missing header throws RuntimeException, and a non-numeric value throws
     * NumberFormatException from Integer.valueOf.
     */
    public static int parseRecordCount(List<Header> headers) {
        for (Header header : headers) {
            if (header.getName() != null && header.getName().equals("X-Records")) {
                return Integer.valueOf(header.getValue());
            }
        }
        throw new RuntimeException("X-Records not found in headers");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        final Bundle extras = intent.getExtras();
        final RemoteFacility facility = extras.getParcelable("inFacility");

        // Audits are requested by the facility's server id, so an absent facility or id makes the
        // intent a no-op.
        if (Intent.ACTION_SYNC.equals(action) && facility != null && facility.getFacilityId() != null) {
            try {
                syncFacilityAudits(getApplicationContext(), facility, null);
                // Sent whenever syncFacilityAudits returns, including when the audit module is
                // off; a thrown exception skips it.
                sendBroadcast(new Intent("com.belmenix.audit.services.FETCH_AUDITS_COMPLETED"));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void syncFacilityAudits(Context context, RemoteFacility facility, IsCancelled cancelSignal) throws Exception {
        if (UserSession.INSTANCE.getUser().getCompany().supportsAuditModule() == false) {
            return;
        }

        final long facilityId = facility.getFacilityId();
        // The lock is keyed by list type and server facility id. It is taken before the try, so
        // the finally only ever unlocks a lock that was acquired.
        final Lock lock = KeyedLocks.INSTANCE.getLock(LockType.AUDIT_LIST, facilityId);
        lock.lock();

        try {
            final GetAuditsClient client = ApiClient.INSTANCE.createService(GetAuditsClient.class);
            final ArrayList<RemoteAudit> auditsFromServer = new ArrayList<RemoteAudit>();
            int page = 0;
            // Starting the total at 1 forces at least one request, and each response replaces it
            // with the X-Records count. For example, with a page size of 50 and a total of 120,
            // pages 1, 2 and 3 are fetched and the loop stops at 50 * 3 = 150 >= 120.
            int numberOfFacilityAudits = 1;


            while (true) {
                if (ApiLimits.MAX_DOWNLOADABLE_RECORDS * page >= numberOfFacilityAudits) {
                    break;
                }
                // Cancelling discards the pages fetched so far without writing anything; the
                // finally still releases the lock.
                if (cancelSignal != null && cancelSignal.get()) {
                    return;
                }
                page++;

                final Response response = client.getAudits(
                        facility.getFacilityId(),
                        page,
                        ApiLimits.MAX_DOWNLOADABLE_RECORDS
                );

                final AuditsContainer list = ContainerParser.parse(response, AuditsContainer.class);

                auditsFromServer.addAll(list.getAudits());
                numberOfFacilityAudits = parseRecordCount(response.getHeaders());
            }

            // get local audit's archived status
            final Cursor localAudits = context.getContentResolver().query(
                    ProviderUris.AUDITS_URI,
                    AuditTable.ALL_COLUMNS,
                    "audit_localFacilityId = ?",
                    new String[] {
                            facility.getId() + ""
                    },
                    null
            );

            // The cursor on this facility's local rows is walked once to build the maps, then
            // handed to syncRecords. It is closed in the finally even if the batch throws.
            try {
                // Local audits with a server id, keyed by it, are split into archived and not
                // archived, and a null flag counts as not archived. Rows without a server id are
                // left out of this comparison.
                final HashMap<Long, RemoteAudit> remoteArchivedAudits = new HashMap<Long, RemoteAudit>();
                final HashMap<Long, RemoteAudit> remoteActiveAudits = new HashMap<Long, RemoteAudit>();
                final ArrayList<RemoteAudit> auditsToUpdate = new ArrayList<RemoteAudit>();

                localAudits.moveToFirst();
                while (!localAudits.isAfterLast()) {
                    final RemoteAudit localAudit = new RemoteAudit(localAudits);

                    if (localAudit.getAuditId() != null) {
                        if (localAudit.getArchived() != null && localAudit.getArchived().equals(Boolean.TRUE)) {
                            remoteArchivedAudits.put(localAudit.getAuditId(), localAudit);
                        }
                        else {
                            remoteActiveAudits.put(localAudit.getAuditId(), localAudit);
                        }
                    }
                    localAudits.moveToNext();
                }

                // compare local audit's archived status with fetched list
                // compare remote archived vs local unarchived
                for (RemoteAudit serverAudit : auditsFromServer) {
                    RemoteAudit localAudit = null;

                    // A server audit that is not archived matters here only if its local copy is
                    // archived, and the reverse. Matching flags and audits with no local row are
                    // skipped.
                    if (serverAudit.getArchived() == null || serverAudit.getArchived().equals(Boolean.FALSE)) {
                        localAudit = remoteArchivedAudits.get(serverAudit.getAuditId());
                        if (localAudit != null) {
                            localAudit.setArchived(Boolean.FALSE); // set local audit's archived boolean to false
                        }
                        else {
                            continue;
                        }
                    }
                    else {
                        localAudit = remoteActiveAudits.get(serverAudit.getAuditId());
                        if (localAudit != null) {
                            localAudit.setArchived(Boolean.TRUE); // set local audit's archived boolean to true
                        }
                        else {
                            continue;
                        }
                    }
                    auditsToUpdate.add(localAudit);
                }

                // batch update local archived status
                {
                    final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    // One ContentValues is reused and cleared before each audit, so no column
                    // carries over from the previous one. Each update targets its local row by
                    // _id.
                    final ContentValues values = new ContentValues();

                    for (RemoteAudit audit : auditsToUpdate) {
                        values.clear();
                        audit.populateContentValues(values);

                        operations.add(
                                ContentProviderOperation.newUpdate(ProviderUris.AUDITS_URI)
                                        .withSelection("audit__id=?", new String[] { audit.getId() + "" })
                                        .withValues(values)
                                        .build()
                        );
                    }

                    // The batch and the notifications run only when at least one flag changed. The
                    // notifications pass false for syncToNetwork, so they request no network sync.
                    if (operations.size() > 0) {
                        context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
                        context.getContentResolver().notifyChange(ProviderUris.AUDITS_URI, null, false);
                        context.getContentResolver().notifyChange(ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, false);
                        context.getContentResolver().notifyChange(ProviderUris.FACILITY_AUDITS_URI, null, false);
                        context.getContentResolver().notifyChange(ProviderUris.FACILITY_AUDIT_USER_URI, null, false);
                    }
                }

                // sync audits with other fields
                SyncIdentifiers.syncRecords(context, auditsFromServer, localAudits, RemoteAudit.IDENTIFIERS,
                        "audit_syncStatus", new AuditSync(context), new AuditSyncDefaults(facility.getId()));
            }
            finally {
                if (localAudits != null) {
                    localAudits.close();
                }
            }
        }
        finally {
            // Released even when paging, parsing or the batch throws, so a failed run does not
            // hold the lock.
            lock.unlock();
        }
    }
}
