/*
 * Refreshes a single audit item media record. For a SYNC intent that carries a facility, audit,
 * audit item and media, each with a server id, it fetches the media through the nested server path
 * and reconciles it with the one local media row. It then re-reads that row joined with its stored
 * file content and queues a high-priority download when the file is missing on disk. A 404 from
 * the server deletes the local media row instead. Observers of FACILITY_AUDIT_ITEM_MEDIA_URI are
 * notified whenever a download is queued or a row is deleted.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.clients.files.GetMediaClient;

import app.database.tables.MediaContentTable;
import app.database.tables.MediaTable;
import app.network.ApiClient;
import app.sync.MediaDownloader;
import app.sync.MediaType;
import app.sync.defaults.MediaAuditItemSyncDefaults;
import app.sync.adapters.MediaSync;
import app.util.ArrayUtils;
import app.util.SyncIdentifiers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * An {@link IntentService} subclass for Fetching data from the server in the background.
 */
public class SyncMediaService extends IntentService {

    private static final String TAG = SyncMediaService.class.getSimpleName();

    public SyncMediaService() {
        super(TAG);

        setIntentRedelivery(false);
    }


    @Override
    public void onHandleIntent(Intent inIntent) {

        final String action = inIntent.getAction();
        final Context context = getApplicationContext();

        RemoteFacility facility = null;
        // Each extra is read in its own try, so a failed read leaves only that value null, and the
        // guard below then skips the request.
        try {
            facility = inIntent.getExtras().getParcelable("inFacility");
        } catch (Exception e) {
            final String msg = e.getMessage();
        }

        RemoteAudit audit = null;
        try {
            audit = inIntent.getExtras().getParcelable("inAudit");
        } catch (Exception e) {
            final String msg = e.getMessage();
        }

        RemoteAuditItem auditItem = null;
        try {
            auditItem = inIntent.getExtras().getParcelable("inAuditItem");
        } catch (Exception e) {
            final String msg = e.getMessage();
        }

        RemoteMedia media = null;
        try {
            media = inIntent.getExtras().getParcelable("inMedia");
        } catch (Exception e) {
            final String msg = e.getMessage();
        }


        // All four server ids are required because getMedia addresses the media by facility,
        // audit, audit item and media id together.
        if ("android.intent.action.SYNC".equals(action) &&
                facility != null && facility.getFacilityId() != null &&
                audit != null && audit.getAuditId() != null &&
                auditItem != null && auditItem.getAuditItemId() != null &&
                media != null && media.getMediaId() != null
                ) {

            final GetMediaClient getMediaClient = ApiClient.INSTANCE.createService(GetMediaClient.class);

            try {
                final RemoteMedia remoteMedia = getMediaClient.getMedia(
                        facility.getFacilityId(),
                        audit.getAuditId(),
                        auditItem.getAuditItemId(),
                        media.getMediaId()
                ).getMedia();

                //-----------------------------------------------------

                final List<RemoteMedia> remoteMediasStorage = new ArrayList<>();

                remoteMediasStorage.add(remoteMedia);

                // The local row is matched by media.getId(), the local id, so syncRecords compares
                // the single downloaded record with that row alone.
                final String whereClause = "media__id = ?";
                final String[] whereArgs =
                        new String[]{media.getId() + ""};

                try (Cursor localCursor = getApplicationContext().getContentResolver().query(
                        NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI,
                        MediaTable.ALL_COLUMNS,
                        whereClause,
                        whereArgs,
                        null
                )) {

                    // MediaAuditItemSyncDefaults is built from the audit item's local id, not its
                    // server id.
                    SyncIdentifiers.syncRecords(
                            context,
                            remoteMediasStorage,
                            localCursor,
                            RemoteMedia.IDENTIFIERS,
                            "media_syncStatus",
                            new MediaSync(context),
                            new MediaAuditItemSyncDefaults(auditItem.getId())
                    );
                }

                //-----------------------------------------------------
                final String mediaWhereClause = "media__id = ?";
                final String[] mediaWhereArgs = new String[]{media.getId() + ""};

                // The row is queried again after the sync so the cursor reflects what syncRecords
                // wrote. MediaTable and MediaContentTable columns are concatenated so one row
                // yields both the media record and its stored file path.
                try (final Cursor mediaCursor = context.getContentResolver().query(
                        NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI,
                        ArrayUtils.concatArrays(
                                MediaTable.ALL_COLUMNS,
                                MediaContentTable.ALL_COLUMNS
                        ),
                        mediaWhereClause,
                        mediaWhereArgs,
                        null
                )) {

                    if (mediaCursor != null && mediaCursor.moveToFirst()) {

                        boolean shouldNotifyUi = false;

                        final RemoteMedia localRemoteMedia = new RemoteMedia(mediaCursor);
                        final MediaContent localMediaContent = new MediaContent(mediaCursor);

                        final String localPath = localMediaContent.getPath();
                        // A download is queued only when the stored path is null or points to no
                        // file and the server media has an original URL, so a file already on disk
                        // is not fetched again here.
                        final boolean localFileExists = localPath != null && new File(localPath).exists();

                        if (!localFileExists) {
                            if (remoteMedia.getFileContainer() != null && remoteMedia.getFileContainer().getFile() != null) {
                                final String originalUrl = remoteMedia.getFileContainer().getFile().getOriginalUrl();

                                if (originalUrl != null) {

                                    // The job is keyed by the local media id and its updatedAt and
                                    // runs at HIGH priority.
                                    MediaDownloader.enqueue(
                                            MediaType.AUDIT_ITEM,
                                            localRemoteMedia.getId(),
                                            localRemoteMedia.getUpdatedAt(),
                                            originalUrl,
                                            MediaDownloader.Priority.HIGH
                                    );

                                    shouldNotifyUi = true;
                                }
                            }

                        }

                        // Observers are notified only when a download was queued.
                        if (shouldNotifyUi) {
                            context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, null);
                        }
                    }
                }

            } catch (RetrofitError e) {
                e.printStackTrace();

                final Response response = e.getResponse();
                // On a 404, the local row matched by its local id is deleted and observers are
                // notified. Other Retrofit errors are only printed.
                if (response != null && response.getStatus() == 404) {
                    final ContentResolver cr = context.getContentResolver();

                    final String whereClause = "media__id=?";

                    final String[] whereArgs = new String[]{media.getId() + ""};

                    cr.delete(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, whereClause, whereArgs);

                    // notify changes
                    context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, null);
                }
            }//end catch
        }
    }//end method
}//end class
