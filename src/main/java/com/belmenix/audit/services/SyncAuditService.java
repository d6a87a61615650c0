/*
 * Refreshes one locally stored audit from the server, given its local row id. It reads the audit's
 * server facility and audit ids and its local facility id through the content provider. It then
 * downloads the audit and passes it, with a cursor on the matching local row, to
 * SyncIdentifiers.syncRecords. A 404 deletes the local row and notifies the audit views, and every
 * network error is rethrown to the caller.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.containers.AuditContainer;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.retrofit.clients.audits.GetAuditClient;

import app.database.tables.AuditTable;
import app.network.ApiClient;
import app.session.UserSession;
import app.support.AppUtils;
import app.sync.adapters.AuditSync;
import app.sync.defaults.AuditSyncDefaults;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This service fetches one audit and syncs it with the local database.
 */
public class SyncAuditService extends IntentService {

    private final static String TAG = SyncAuditService.class.getSimpleName();

    /**
     * Intent redelivery is off, so an intent interrupted when the process dies is dropped rather
     * than replayed.
     */
    public SyncAuditService() {
        super(TAG);
        setIntentRedelivery(false);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        // A missing extra defaults to -1, which fails the id >= 0 check below, so the intent is
        // ignored.
        final long auditLocalId = intent.getExtras().getLong("inAuditLocalId", -1);

        if (Intent.ACTION_SYNC.equals(action) && auditLocalId >= 0) {
            try {
                syncAudit(getApplicationContext(), auditLocalId);
            }
            catch (Exception e) {
                // Every failure ends here and is only logged, including the RetrofitError rethrown
                // after a 404 deletion. This service sends no broadcast on success or failure.
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the server-side facility and audit ids of one local audit. The private constructor
     * keeps creation inside this class.
     */
    public static class FacilityAuditIds {
        public long facility;
        public long audit;

        private FacilityAuditIds() {}
    }

    public static void syncAudit(Context context, long auditLocalId) {
        // When the user's company lacks the audit module, the call returns before any query or
        // request.
        if (UserSession.INSTANCE.getUser().getCompany().supportsAuditModule() == false) {
            return;
        }

        final FacilityAuditIds auditIds;
        {
            FacilityAuditIds ids = null;
            final Cursor cursor = context.getContentResolver().query(
                    ProviderUris.FACILITY_AUDITS_URI,
                    new String[]{
                            "facility_facilityId",
                            "audit_auditId"
                    },
                    "audit__id=?",
                    new String[]{
                            AppUtils.concatLongString(auditLocalId, "")
                    },
                    null);

            if (cursor != null) {
                try {
                    // The audit is addressed on the server by both ids. A missing row, or one with
                    // either column null, leaves ids null and ends the sync below without changes.
                    if (cursor.moveToFirst() && !cursor.isNull(0) && !cursor.isNull(1)) {
                        ids = new FacilityAuditIds();
                        ids.facility = cursor.getLong(0);
                        ids.audit = cursor.getLong(1);
                    }
                }
                finally {
                    cursor.close();
                }
            }
            auditIds = ids;
        }

        if (auditIds == null) {
            return;
        }

        // Read from the audit row itself and later handed to AuditSyncDefaults.
        final long facilityLocalId;
        {
            Long localId = null;
            final Cursor cursor = context.getContentResolver().query(
                    ProviderUris.AUDITS_URI,
                    new String[] {
                            "audit_localFacilityId"
                    },
                    "audit__id=?",
                    new String[] {
                            AppUtils.concatLongString(auditLocalId, "")
                    },
                    null
            );

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        localId = cursor.getLong(0);
                    }
                }
                finally {
                    cursor.close();
                }
            }
            facilityLocalId = localId;
        }

        try {
            final AuditContainer container = ApiClient.INSTANCE.createService(GetAuditClient.class).getAudit(auditIds.facility, auditIds.audit);
            final List<RemoteObject> remoteAudits = new ArrayList<RemoteObject>();
            // syncRecords takes a list, so the one downloaded audit becomes a single-element list
            // and is matched against a cursor limited to the same local row.
            remoteAudits.add(container.getAudit());

            final Cursor cursor = context.getContentResolver().query(
                    ProviderUris.AUDITS_URI,
                    AuditTable.ALL_COLUMNS,
                    "audit__id = ?",
                    new String[] {auditLocalId + ""},
                    null
            );

            try {
                SyncIdentifiers.syncRecords(context, remoteAudits, cursor, RemoteAudit.IDENTIFIERS,
                        "audit_syncStatus", new AuditSync(context), new AuditSyncDefaults(facilityLocalId));
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        catch (RetrofitError r) {
            final Response response = r.getResponse();
            // Only a 404 removes the local row, after which the four audit URIs are notified so
            // their observers reload. Other statuses, or errors with no response, leave the
            // database untouched.
            if (response != null && response.getStatus() == 404) {
                final ContentResolver cr = context.getContentResolver();

                cr.delete(
                        ProviderUris.AUDITS_URI,
                        "audit__id=?",
                        new String[] {
                                AppUtils.concatLongString(auditLocalId, "")
                        }
                );
                cr.notifyChange(ProviderUris.AUDITS_URI, null);
                cr.notifyChange(ProviderUris.FACILITY_AUDITS_URI, null);
                cr.notifyChange(ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
                cr.notifyChange(ProviderUris.FACILITY_AUDIT_USER_URI, null);
            }
            // The error is rethrown in every case, even after a deletion, so the caller sees that
            // the sync did not complete.
            throw r;
        }
    }
}
