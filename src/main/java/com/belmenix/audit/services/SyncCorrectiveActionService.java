/*
 * Fetches the corrective actions of one audit item from the server, downloads any of their media
 * files that are missing locally or newer on the server, and then reconciles the server list with
 * the stored corrective action rows. IntentService calls onHandleIntent on its worker thread for
 * each queued intent. The intent is ignored unless all four Parcelable extras are present with
 * their ids. Media downloads run on a ThinDownloadManager pool and can finish after onHandleIntent
 * returns. Each action's media rows are written by whichever of the file loop or the last download
 * callback brings a shared counter to zero. A 404 from the server removes the local audit item.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.database.CAMediaTable;
import com.belmenix.audit.database.CorrectiveActionTable;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.correctiveaction.GetCorrctiveActionClient;
import com.belmenix.audit.sync.preprocessors.CorrectiveActionPreProcessor;
import com.belmenix.audit.sync.synchronizers.CorrectiveActionSynchronizer;
import com.belmenix.audit.sync.synchronizers.MediaCASynchronizer;
import com.belmenix.audit.utils.DateUtil;
import com.belmenix.audit.utils.SyncUtil;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles syncing of CorrectiveAction with the server
 */
public class SyncCorrectiveActionService extends IntentService {

    /**
     * Extra keys for the Parcelable models the caller puts on the intent; onHandleIntent reads all
     * four and does nothing unless each is present with its id set.
     */
    public static final class EXTRAS {
        public static final String IN_FACILITY = "inFacility";
        public static final String IN_AUDIT = "inAudit";
        public static final String IN_AUDIT_ITEM = "inAuditItem";
        public static final String IN_CORRECTIVE_ACTION = "inACTION";
    }


    /**
     * Holds only the most recently built request; each queued download keeps its own listener and
     * captured counter, so overwriting this field for the next file does not touch downloads
     * already queued.
     */
    DownloadRequest downloadRequest;
    ThinDownloadManager downloadManager;
    // maximum threads to download at the same time
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;

    private static final String TAG = SyncCorrectiveActionService.class.getSimpleName();

    public SyncCorrectiveActionService() {
        super(TAG);
        // One manager is created for each service instance, with a pool of four threads, so up to
        // four media files are fetched at once across all intents this instance handles.
        downloadManager= new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
        // Don't let Android give use intents back if something goes wrong
        setIntentRedelivery(false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();

       Context c = getApplicationContext();

        RemoteFacility facility = ((RemoteFacility) intent.getExtras().getParcelable(EXTRAS.IN_FACILITY));
        RemoteAudit audit = ((RemoteAudit) intent.getExtras().getParcelable(EXTRAS.IN_AUDIT));
        RemoteAuditItem auditItem = ((RemoteAuditItem) intent.getExtras().getParcelable(EXTRAS.IN_AUDIT_ITEM));
        RemoteCorrectiveAction correctiveAction = ((RemoteCorrectiveAction) intent.getExtras().getParcelable(EXTRAS.IN_CORRECTIVE_ACTION));



        // Only a SYNC action with all four models and their ids goes ahead; anything else is
        // dropped without logging.
        if ("android.intent.action.SYNC".equals(action)
                && facility != null && facility.getFacilityId() != null
                && audit != null && audit.getAuditId() != null
                && auditItem != null && auditItem.getAuditItemId() != null
                && correctiveAction != null && correctiveAction.getmCAItemId() != null ) {
            GetCorrctiveActionClient client = NMKApiClientManager.INSTANCE.getClient(c, GetCorrctiveActionClient.class);

            Cursor breachCursor = null;
            // The fetch is a blocking Retrofit call on the worker thread; a failure arrives as
            // RetrofitError and skips both the media loop and the local sync.
            try {
                //Sync Corrective ACtions
                List<RemoteCorrectiveAction> remoteCorrectiveActions = client.getCorrectionAction(facility.getFacilityId(),audit.getAuditId() , auditItem.getAuditItemId() ).getmCorrectiveActions();

                //Download Media Corrective action
                for (RemoteCorrectiveAction actionYoUpdate:remoteCorrectiveActions ) {
                    // Actions with no file list are skipped, so no media rows are written for
                    // them.
                    if (actionYoUpdate.getFiles() != null) {
                        // the files are inserted once every download of the action has ended; this loop holds one count
                        final AtomicInteger pendingDownloads = new AtomicInteger(1);
                        // Records whether any file of this action was queued; without it, an
                        // action whose files are all current would still bulk-insert its files
                        // when the loop drops the counter from 1 to 0.
                        boolean downloading = false;
                        for (int i = 0; i < actionYoUpdate.getFiles().size(); i++) {
                            // Finds any existing local rows for this media id; the cursor is
                            // closed at the end of each iteration.
                            Cursor cursor = CAMediaTable.getMediaCorrectiveActionByID(NMKApplication.getContext(), String.valueOf(actionYoUpdate.getFiles().get(i).getMediaId()));
                            boolean isRemoteNewer = false;
                            if(cursor != null && cursor.getCount()>0) {

                                // isRemoteNewer is reassigned for every row, so when there are
                                // several local rows only the comparison with the last one counts.
                                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                                    RemoteMedia  localeMedia = new RemoteMedia(cursor, 2);
                                    isRemoteNewer = DateUtil.isRemoteEntityNewerThanLocal(actionYoUpdate.getFiles().get(i), localeMedia);
                                }

                            }

                            // A newer remote copy replaces the local row: the row is deleted here,
                            // the file is downloaded again below, and the new row comes from the
                            // later bulk insert.
                            if (isRemoteNewer)
                                CAMediaTable.removeMediaCorrectiveActionByID(NMKApplication.getContext(), String.valueOf(actionYoUpdate.getFiles().get(i).getMediaId()));

                            // Download when there is no local row or the remote copy is newer; a
                            // null cursor with nothing newer leads to no download.
                            if ((cursor != null && cursor.getCount() == 0) || isRemoteNewer) {
                                Uri downloadUri = Uri.parse(actionYoUpdate.getFiles().get(i).getFileContainer().getFile().getOriginalUrl());
                                // Only the last path segment of the media name is kept, so files
                                // are written directly into the external cache directory.
                                String fileName = new File(actionYoUpdate.getFiles().get(i).getName()).getName();
                                Uri destinationUri = Uri.parse(NMKApplication.getContext().getExternalCacheDir().toString() + File.separator + fileName);
                                // Captured for the callbacks, which run after the loop variable
                                // has moved on to later actions.
                                final RemoteCorrectiveAction finalAssetItem = actionYoUpdate;
                                downloadRequest = new DownloadRequest(downloadUri)
                                        .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH).setDownloadContext(NMKApplication.getContext())
                                        .setStatusListener(new DownloadStatusListenerV1() {
                                            @Override
                                            public void onDownloadComplete(DownloadRequest downloadRequest) {
                                                // Success and failure both count down, so the bulk
                                                // insert still happens when a download fails, and it
                                                // is given the action's full file list, not only the
                                                // files that were downloaded.
                                                if (pendingDownloads.decrementAndGet() == 0) {
                                                    // The id is set right before the insert, and both
                                                    // are static calls on MediaCASynchronizer, so the id
                                                    // is held in shared state between the two calls.
                                                    MediaCASynchronizer.setIdRemoteCA(finalAssetItem.getmCAItemId());
                                                    MediaCASynchronizer.doBulkInsertOptimised(finalAssetItem.getFiles());
                                                }
                                            }

                                            @Override
                                            public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                                                if (pendingDownloads.decrementAndGet() == 0) {
                                                    MediaCASynchronizer.setIdRemoteCA(finalAssetItem.getmCAItemId());
                                                    MediaCASynchronizer.doBulkInsertOptimised(finalAssetItem.getFiles());
                                                }

                                            }

                                            @Override
                                            public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                                            }
                                        });

                                downloading = true;
                                // The counter rises before the request is queued, and the initial
                                // 1 keeps it above zero until the loop ends. Example: two files to
                                // fetch take it 1→2→3; the two callbacks and the decrement after
                                // the loop bring it to 0 in any order, and only the call that
                                // reaches 0 does the insert.
                                pendingDownloads.incrementAndGet();
                                downloadManager.add(downloadRequest);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // Releases the loop's own count; if every queued download has already
                        // finished, the counter reaches zero here and the insert runs now instead
                        // of in a callback.
                        if (pendingDownloads.decrementAndGet() == 0 && downloading) {
                            MediaCASynchronizer.setIdRemoteCA(actionYoUpdate.getmCAItemId());
                            MediaCASynchronizer.doBulkInsertOptimised(actionYoUpdate.getFiles());
                        }
                    }
                }

                // Local rows are filtered by corrective_action__id equal to the requested action's
                // getId(), not by its server id getmCAItemId().
                breachCursor = getApplicationContext().getContentResolver().query(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, CorrectiveActionTable.ALL_COLUMNS, "corrective_action__id = ?", new String[] {correctiveAction.getId() + ""}, null);
                // The preprocessor is built with the audit item's local id, getId(), rather than
                // its server id.
                SyncUtil.synchronize(c, remoteCorrectiveActions, breachCursor, RemoteCorrectiveAction.IDENTIFIERS, "corrective_action_syncStatus", new CorrectiveActionSynchronizer(c), new CorrectiveActionPreProcessor(auditItem.getId()));

            } catch (RetrofitError error) {
                error.printStackTrace();

                final Response response = error.getResponse();


                // A null response means no HTTP reply arrived, as on a network failure; then, as
                // with any status other than 404, the error is only printed.
                if (response != null) {
                    switch (response.getStatus()) {
                        case 404:
                            // A 404 is treated as the audit item being gone: its local row is
                            // deleted by local id, and both audit-item URIs are notified so that
                            // observing screens reload.
                            c.getContentResolver().delete(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, "auditItem__id=?", new String[] {auditItem.getId() + ""});
                            c.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
                            c.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null);

                            break;
                    }
                }
            } finally {
                // breachCursor stays null if the failure happened before the local query, which is
                // why it is checked before closing.
                if (breachCursor != null) {
                    breachCursor.close();
                }
            }
        }
    }
}
