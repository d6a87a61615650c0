/*
 * Downloads every audit item of one audit from the server, page by page, and reconciles the local
 * audit items and their corrective actions. When the given SyncPriority allows, it also reconciles
 * the media of both and queues downloads for media files absent on disk. syncAuditItems does all
 * of this under a lock keyed by the server audit id and can be called directly with a cancel
 * signal. onHandleIntent runs it for an intent and then broadcasts a completion action. Audit
 * items are saved first and then re-read, so later steps work with local ids, including those of
 * rows inserted by that save.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.containers.AuditItemsContainer;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.retrofit.clients.auditItems.GetAuditItemsClient;

import app.support.AppUtils;
import app.database.tables.AuditItemTable;
import app.database.tables.CaMediaTable;
import app.database.tables.CorrectiveActionTable;
import app.database.tables.MediaContentTable;
import app.database.tables.MediaTable;
import app.network.ApiClient;
import api.limits.ApiLimits;
import app.session.UserSession;
import sync.mode.SyncPriority;
import app.sync.KeyedLocks;
import app.sync.MediaDownloader;
import app.sync.MediaType;
import app.sync.defaults.AuditItemSyncDefaults;
import app.sync.defaults.CorrectiveActionSyncDefaults;
import app.sync.defaults.MediaAuditItemSyncDefaults;
import app.sync.defaults.MediaCorrectiveActionSyncDefaults;
import app.sync.adapters.AuditItemSyncHandler;
import app.sync.adapters.CaMediaSync;
import app.sync.adapters.CorrectiveActionSync;
import app.sync.adapters.MediaSync;
import app.util.ArrayUtils;
import com.belmenix.audit.utils.IsCancelled;
import app.util.ContainerParser;
import app.util.SyncIdentifiers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;

import retrofit.client.Header;
import retrofit.client.Response;

public class SyncAuditItemsService extends IntentService {
    private static final String TAG = SyncAuditItemsService.class.getSimpleName();

    public static void syncAuditItems(Context context, RemoteFacility inFacility, RemoteAudit inAudit, SyncPriority syncPriority, IsCancelled cancelSignal) {
        // The module check comes before the lock, so unsupported companies return without waiting
        // on other syncs of this audit.
        if (UserSession.INSTANCE.getUser().getCompany().supportsAuditModule() == false) return;

        // The lock is keyed by the server audit id, so overlapping list syncs of one audit run in
        // turn.
        Lock lock = KeyedLocks.auditItemListLock(inAudit.getAuditId());
        lock.lock();
        try {
            GetAuditItemsClient client = ApiClient.INSTANCE.createService(GetAuditItemsClient.class);
            ArrayList<RemoteAuditItem> remoteAuditItemList = new ArrayList<RemoteAuditItem>();
            // totalRecords starts at 1 so the loop runs at least once before the real count is
            // known, and page is pre-incremented, making the first request page 1. With a page
            // size of 100 and an X-Records value of 250, pages 1, 2 and 3 are fetched; after that,
            // 100 times 3 = 300 is not below 250, and the loop ends. An X-Records of 0 stops it
            // after page 1.
            int totalRecords = 1;
            int page = 0;
            // Load all Audit Items
            while (ApiLimits.MAX_DOWNLOADABLE_RECORDS * page < totalRecords) {
                // Cancellation is checked before each page request. Returning here skips the save
                // and all later steps, and the finally still releases the lock.
                if (cancelSignal != null && cancelSignal.get()) return;
                Response response = client.getAuditItems(inFacility.getFacilityId(), inAudit.getAuditId(), ++page, ApiLimits.MAX_DOWNLOADABLE_RECORDS);
                AuditItemsContainer container = ContainerParser.parse(response, AuditItemsContainer.class);
                remoteAuditItemList.addAll(container.getAuditItems());
                // The record count is re-read from every page's headers, so the loop bound follows
                // the server's latest total. A response without X-Records throws and aborts the
                // whole sync.
                totalRecords = parseRecordCount(response.getHeaders());
            }

            // save all of them
            Cursor cursor = context
                    .getContentResolver()
                    .query(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, AuditItemTable.ALL_COLUMNS, "auditItem_localAuditId = ?", new String[]{"" + inAudit.getId()}, null);
            try {
                // All downloaded items are reconciled in one call against every local item of the
                // audit, selected by the local audit id.
                SyncIdentifiers.syncRecords(context, remoteAuditItemList, cursor, RemoteAuditItem.IDENTIFIERS, "auditItem_syncStatus", new AuditItemSyncHandler(context), new AuditItemSyncDefaults(inAudit.getId()));
            } finally {
                cursor.close();
            }

            // All local audit items for the given audit
            HashMap<Long, RemoteAuditItem> localAuditItemsMap = new HashMap<>();
            // Local items are re-read after the save, so the map includes the rows it just
            // inserted, with their local ids. Keys are server audit item ids; if two local rows
            // share one, the later row in cursor order wins.
            cursor = context
                    .getContentResolver()
                    .query(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, AuditItemTable.ALL_COLUMNS, "auditItem_localAuditId = ?", new String[]{"" + inAudit.getId()}, null);
            try {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    RemoteAuditItem localItem = new RemoteAuditItem(cursor);
                    localAuditItemsMap.put(localItem.getAuditItemId(), localItem);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }

            for (RemoteAuditItem responseObject : remoteAuditItemList) {
                // find local object

                RemoteAuditItem localAuditItem = localAuditItemsMap.get(responseObject.getAuditItemId());
                // A server item with no local row after the save is skipped, since every later
                // query needs its local id.
                if (localAuditItem == null) continue;

                // Media sync and download queueing run only when the priority asks for them.
                // Corrective actions below are synced either way.
                if (syncPriority.getShouldSync()) {
                    // sync media
                    List<RemoteMedia> listRemoteMedia = responseObject.getFiles();
                    if (listRemoteMedia != null) {
                        cursor = context.getContentResolver().query(ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI,
                                MediaTable.ALL_COLUMNS,
                                "media_fkAuditItemId = ?",
                                new String[] { localAuditItem.getId() + "" },
                                null
                        );

                        try {
                            SyncIdentifiers.syncRecords(
                                    context,
                                    listRemoteMedia, cursor,
                                    RemoteMedia.IDENTIFIERS, "media_syncStatus",
                                    new MediaSync(context),
                                    new MediaAuditItemSyncDefaults(localAuditItem.getId())
                            );
                        } finally {
                            cursor.close();
                        }

                    }

                    // determine which medias are missing
                    boolean someAreMissing = false;
                    // This scan runs after the media sync above and reads only media rows that
                    // have a server id. It queues each missing file with the caller's download
                    // priority. The change notification fires only when at least one download was
                    // queued.
                    cursor = context.getContentResolver().query(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI,
                            ArrayUtils.concatArrays(new String[][]{MediaTable.ALL_COLUMNS, MediaContentTable.ALL_COLUMNS}),
                            "media_fkAuditItemId = ? AND media_mediaId IS NOT NULL",
                            new String[] { localAuditItem.getId() + "" },
                            null
                    );
                    try {
                        if (cursor != null) {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                RemoteMedia media = new RemoteMedia(cursor);

                                MediaContent mediaContent = new MediaContent(cursor);
                                String path = mediaContent.getPath();
                                boolean missing = (path == null || (new File(path)).exists() == false);
                                if (missing) {
                                    String originalUrl = findMediaOriginalUrl(responseObject.getFiles(), media.getMediaId());
                                    if (originalUrl != null) {
                                        MediaDownloader.enqueue(MediaType.AUDIT_ITEM, media.getId(), media.getUpdatedAt(), originalUrl, syncPriority.getPriority());
                                        someAreMissing = true;
                                    }
                                }
                                cursor.moveToNext();
                            }
                            if (someAreMissing) {
                                context.getContentResolver().notifyChange(ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, null);
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }


                }

                // A null corrective action list is treated as empty before the sync, so the local
                // corrective actions of this item are still compared.
                List<RemoteCorrectiveAction> remoteCorrectiveActionList = new ArrayList<RemoteCorrectiveAction>();

                if (responseObject.getmRemoteCorrectiveAction() != null) {
                    remoteCorrectiveActionList.addAll(responseObject.getmRemoteCorrectiveAction());
                }
                cursor = context
                        .getContentResolver()
                        .query(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, CorrectiveActionTable.ALL_COLUMNS, "corrective_action_localItemAuditId = ?", new String[]{"" + localAuditItem.getId()}, null);

                try {
                    SyncIdentifiers.syncRecords(context, remoteCorrectiveActionList, cursor, RemoteCorrectiveAction.IDENTIFIERS, "corrective_action_syncStatus", new CorrectiveActionSync(context), new CorrectiveActionSyncDefaults(localAuditItem.getId()));
                } finally {
                    cursor.close();
                }

                // The local id is looked up after the corrective action sync, so rows that sync
                // inserted are found. It is stored on the remote object because the corrective
                // action media query and MediaCorrectiveActionSyncDefaults read it from there.
                if (syncPriority.getShouldSync()) {
                    for (RemoteCorrectiveAction remoteCorrectiveAction : remoteCorrectiveActionList) {
                        Long correctiveActionId = findCorrectiveActionId(context, remoteCorrectiveAction.getmCAItemId());
                        remoteCorrectiveAction.setId(correctiveActionId);

                        List<RemoteMedia> remoteMediaList = remoteCorrectiveAction.getFiles();
                        if (remoteMediaList != null) {
                            cursor = context.getContentResolver()
                                    .query(ProviderUris.CA_MEDIA_TABLE_URI,
                                            CaMediaTable.ALL_COLUMNS,
                                            "camedia_localfkCaId = ?",
                                            new String[]{remoteCorrectiveAction.getId() + ""},
                                            null
                                    );
                            try {
                                SyncIdentifiers.syncRecords(
                                        context, remoteMediaList, cursor,
                                        new String[]{"camedia_mediaId"},
                                        "camedia_syncStatus",
                                        new CaMediaSync(context),
                                        new MediaCorrectiveActionSyncDefaults(remoteCorrectiveAction)
                                );
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }

                        // determine which medias are missing to be downloaded
                        cursor = context.getContentResolver().query(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI,
                                ArrayUtils.concatArrays(new String[][]{CaMediaTable.ALL_COLUMNS, MediaContentTable.ALL_COLUMNS}),
                                "camedia_localfkCaId = ? AND camedia_mediaId IS NOT NULL",
                                new String[] { remoteCorrectiveAction.getId() + "" },
                                null
                        );
                        try {
                            if (cursor != null) {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    RemoteMedia media = new RemoteMedia(cursor, 2);

                                    MediaContent mediaContent = new MediaContent(cursor);
                                    String path = mediaContent.getPath();

                                    boolean missing = (path == null || (new File(path)).exists() == false);
                                    if (missing) {
                                        String originalUrl = findMediaOriginalUrl(remoteCorrectiveAction.getFiles(), media.getMediaId());
                                        if (originalUrl != null) {
                                            MediaDownloader.enqueue(MediaType.CORRECTIVE_ACTION, media.getId(), media.getUpdatedAt(), originalUrl, syncPriority.getPriority());
                                        }
                                    }
                                    cursor.moveToNext();
                                }

                                // Unlike the audit item media scan, this notifies
                                // CA_MEDIA_TABLE_URI for every corrective action whose query
                                // returned a cursor, whether or not a download was queued.
                                context.getContentResolver().notifyChange(ProviderUris.CA_MEDIA_TABLE_URI, null);
                            }

                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }


                    }
                }

            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Does the same lookup as in the single-item service: the first entry with a matching server
     * media id decides the result. Null is returned if that entry has no file container or file,
     * even when a later duplicate has one.
     */
    public static String findMediaOriginalUrl(List<RemoteMedia> medias, long remoteMediaId) {
        if (medias == null) return null;
        for (RemoteMedia remoteMedia : medias) {
            if (remoteMedia.getMediaId() != remoteMediaId) continue;
            if (remoteMedia.getFileContainer() == null || remoteMedia.getFileContainer().getFile() == null) break;
            return remoteMedia.getFileContainer().getFile().getOriginalUrl();
        }
        return null;
    }

    /**
     * TAG names the worker thread. With redelivery off, an intent lost to a killed process is not
     * delivered again.
     */
    public SyncAuditItemsService() {
        super(TAG);
        setIntentRedelivery(false);
    }

    /**
     * Returns the value of the first header named exactly X-Records, parsed as an int. A value
     * that is not a valid integer throws NumberFormatException, and a header list without the
     * header throws RuntimeException; either one ends the sync in the caller.
     */
    public static int parseRecordCount(List<Header> headers) {
        for (Header header : headers) {
            if (header.getName() != null && header.getName().equals("X-Records")) {
                return Integer.valueOf(header.getValue());
            }
        }
        throw new RuntimeException("X-Records not found in headers");
    }

    // query the local corrective action id for the given corrective action item id,
    // 1 column, return first row
    public static Long findCorrectiveActionId(Context context, long correctiveActionItemId) {
        // Returns null when no row matches or no cursor comes back. The finally closes the cursor
        // even when the method returns from inside the try.
        Cursor cursor = context
                .getContentResolver()
                .query(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI,
                        new String[] { "corrective_action__id" },
                        "corrective_action_correctiveActionItemId = ?",
                        new String[] { AppUtils.concatLongString(correctiveActionItemId, "")}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        RemoteFacility inFacility = intent.getExtras().getParcelable("inFacility");

        RemoteAudit inAudit = intent.getExtras().getParcelable("inAudit");

        // Only ACTION_SYNC intents with a facility, an audit and both of their server ids are
        // handled. Any other intent is ignored, with no broadcast.
        if (Intent.ACTION_SYNC.equals(action) && inFacility != null && inFacility.getFacilityId() != null && inAudit != null && inAudit.getAuditId() != null){
            try {

                // NO_SYNC is passed with no cancel signal, so whether media work runs depends on
                // what that priority reports from getShouldSync. The completion broadcast is sent
                // after any normal return, including the early return for a company without the
                // audit module. An exception skips the broadcast and is only printed.
                syncAuditItems(getApplicationContext(), inFacility, inAudit, SyncPriority.NO_SYNC, null);
                Intent localIntent = new Intent("com.belmenix.audit.services.FETCH_AUDIT_ITEMS_COMPLETED");
                sendBroadcast(localIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
