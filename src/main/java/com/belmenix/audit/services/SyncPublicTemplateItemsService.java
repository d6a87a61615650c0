/*
 * Handles a sync intent for one public template: it turns the template's local row id into its
 * server id, downloads that template's items, and reconciles them with the local template item
 * rows. Then, for each downloaded item, it reconciles the item's media records and queues a
 * high-priority download for any media row whose local file is missing. The steps run in order on
 * the IntentService worker thread and share the local id, the server id and the downloaded item
 * list. The result goes out as a broadcast: a completion intent that echoes the local id, or an
 * error intent with no extras.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteTemplateItem;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.clients.templates.GetPublicTemplateItemsClient;

import app.database.tables.MediaContentTable;
import app.database.tables.TemplateItemTable;
import app.database.tables.TemplateMediaTable;
import app.network.ApiClient;
import app.sync.MediaDownloader;
import app.sync.MediaType;
import app.sync.defaults.MediaTemplateItemSyncDefaults;
import app.sync.defaults.TemplateItemSyncDefaults;
import app.sync.adapters.TemplateItemSync;
import app.sync.adapters.TemplateMediaSync;
import app.util.ArrayUtils;
import app.util.SyncIdentifiers;

import java.io.File;
import java.util.List;

/**
 * An {@link IntentService} subclass for Fetching data from the server in the background.
 */
public class SyncPublicTemplateItemsService extends IntentService {

    /**
     * The simple class name serves as the worker thread name passed to the IntentService
     * constructor.
     */
    private static final String TAG = SyncPublicTemplateItemsService.class.getSimpleName();

    public SyncPublicTemplateItemsService() {
        super(TAG);

        // If the process dies while an intent is being handled, the intent is not delivered again,
        // so an interrupted sync only runs again when a caller starts it again.
        setIntentRedelivery(false);
    }

    /**
     * Any action other than the sync action is ignored, and no broadcast is sent for it.
     */
    @Override
    public void onHandleIntent(Intent inIntent) {

        final String action = inIntent.getAction();
        final Context context = getApplicationContext();

        if ("android.intent.action.SYNC".equals(action)) {

            // Callers must attach an extras bundle, because getExtras() is dereferenced directly;
            // absent keys fall back to false and 0.
            final boolean launchActivity = inIntent.getExtras().getBoolean("inLaunchActivity");
            final long localId = inIntent.getExtras().getLong("inTemplateLocalId");

            // The template row's local id is passed as a bound string argument rather than
            // concatenated into the SQL, so a value of 42 becomes the argument "42".
            final String whereClause = "template__id = ?";
            final String[] whereArgs = new String[]{localId + ""};

            //-----------------------------------------------------------------------------

            final Long remoteId;

            // The cursor is only needed to read one value, so try-with-resources closes it before
            // any network work starts.
            try (
                    Cursor c = context.getContentResolver().query(
                            NMKContentProvider.ProviderUris.TEMPLATES_URI,
                            new String[]{
                                    "template_templateId"
                            },
                            whereClause,
                            whereArgs,
                            null
                    )
            ) {
                // Only the first matching row is read; a null cursor and an empty result are both
                // treated as "no server id".
                if (c != null && c.moveToFirst()) {

                    remoteId = c.getLong(0);
                } else {
                    remoteId = null;
                }

            }

            // With no local template row, the service returns quietly and sends neither a
            // completion nor an error broadcast.
            if (remoteId == null) return;

            //-----------------------------------------------------------------------------

            final GetPublicTemplateItemsClient getPublicTemplateItemsClient = ApiClient.INSTANCE.createService(GetPublicTemplateItemsClient.class);


            try {
                //--- download template items
                final RemoteTemplate publicTemplate = getPublicTemplateItemsClient.downloadPublicTemplateItems(remoteId).getPublicTemplate();
                // The downloaded template carries the server id, so it is overwritten with the
                // local row id before the items are reconciled against local rows.
                publicTemplate.setId(localId);

                final List<RemoteTemplateItem> remoteTemplateItems = publicTemplate.getItems();

                //--- sync template items

                try (Cursor localCursor = getApplicationContext().getContentResolver().query(
                        NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI,
                        TemplateItemTable.ALL_COLUMNS,
                        "templateItem_localTemplateId = ?",
                        new String[]{localId + ""},
                        null
                )) {

                    // Reconciles the downloaded items against the local rows that belong to this
                    // template, matching on RemoteTemplateItem.IDENTIFIERS. The defaults object
                    // receives the local template id for the rows it works with.
                    SyncIdentifiers.syncRecords(
                            context,
                            remoteTemplateItems,
                            localCursor,
                            RemoteTemplateItem.IDENTIFIERS,
                            "templateItem_syncStatus",
                            new TemplateItemSync(context),
                            new TemplateItemSyncDefaults(localId)
                    );
                }//end try

                //--- sync template media

                for (final RemoteTemplateItem remoteTemplateItem : remoteTemplateItems) {

                    // Media records are only reconciled when the server sent a file list; the
                    // download pass below still runs for items with no list, but it queues nothing
                    // for them.
                    if (remoteTemplateItem.getFiles() != null) {

                        // Local media rows are filtered by the downloaded item's template item id,
                        // so they must store that same id for the match to work.
                        try (Cursor localFiles = context.getContentResolver().query(

                                NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI,
                                TemplateMediaTable.ALL_COLUMNS,
                                "templatemedia_fkTemplateItemId = ?",
                                new String[]{remoteTemplateItem.getTemplateItemId() + ""},
                                null
                        )) {

                            SyncIdentifiers.syncRecords(
                                    context,
                                    remoteTemplateItem.getFiles(),
                                    localFiles,
                                    new String[]{"templatemedia_mediaId"},
                                    "templatemedia_syncStatus",
                                    new TemplateMediaSync(context),
                                    new MediaTemplateItemSyncDefaults(remoteTemplateItem)
                            );
                        }
                    }

                    //--- begin media downloading

                    try (Cursor c = context.getContentResolver().query(

                            NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI,
                            ArrayUtils.concatArrays(
                                    TemplateMediaTable.ALL_COLUMNS,
                                    MediaContentTable.ALL_COLUMNS
                            ),
                            "templatemedia_fkTemplateItemId = ? AND templatemedia_mediaId IS NOT NULL",
                            new String[]{remoteTemplateItem.getTemplateItemId() + ""},
                            null
                    )) {

                        // A single flag per item means the media URI gets at most one change
                        // notification per item, however many downloads are queued.
                        if (c != null) {
                            boolean shouldNotifyUi = false;

                            // On an empty cursor, moveToFirst fails and isAfterLast is already
                            // true, so the loop body never runs.
                            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                                // Each row holds the template media columns followed by the media
                                // content columns, which is why the media record is read from
                                // offset 0 and the content is read from the same row.
                                final RemoteMedia localTemplateItemMedia = new RemoteMedia(c, 0);

                                final MediaContent localMediaContent = new MediaContent(c);

                                final String localPath = localMediaContent.getPath();
                                // A download is only considered when the path is null or names no
                                // file on disk. For example, a stored path whose file was deleted
                                // counts as missing.
                                final boolean localFileExists = localPath != null && new File(localPath).exists();

                                //-----------------------------------------

                                if (!localFileExists && remoteTemplateItem.getFiles() != null) {
                                    final List<RemoteMedia> remoteMedias = remoteTemplateItem.getFiles();
                                    // The local row's media id is the key used to find the
                                    // matching entry in the downloaded file list.
                                    final long remoteMediaId = localTemplateItemMedia.getMediaId();

                                    String originalUrl = null;

                                    for (RemoteMedia remoteTemplateItemMedia : remoteMedias) {

                                        //-----------------------------------------
                                        // check if ids match
                                        //-----------------------------------------
                                        if (remoteTemplateItemMedia.getMediaId() != remoteMediaId) continue;

                                        // The URL stays null when the file container or its file
                                        // is absent; such a row is then skipped and not queued.
                                        if (remoteTemplateItemMedia.getFileContainer() != null && remoteTemplateItemMedia.getFileContainer().getFile() != null) {
                                            originalUrl = remoteTemplateItemMedia.getFileContainer().getFile().getOriginalUrl();
                                        }

                                        // The first entry whose media id matches ends the search,
                                        // even if it has no URL.
                                        break;
                                    }

                                    //-----------------------------------------
                                    // queue for download
                                    //-----------------------------------------
                                    if (originalUrl != null) {

                                        // The download is keyed by the local media row id and its
                                        // update time, and the source is the file's original URL.
                                        MediaDownloader.enqueue(
                                                MediaType.TEMPLATE,
                                                localTemplateItemMedia.getId(),
                                                localTemplateItemMedia.getUpdatedAt(),
                                                originalUrl,
                                                MediaDownloader.Priority.HIGH
                                        );

                                        shouldNotifyUi = true;
                                    }
                                }//end if
                            }//end for

                            if (shouldNotifyUi) {
                                // Observers of the template media URI are told once that downloads
                                // for this item have been queued.
                                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI, null);
                            }
                        }
                    }//end if
                }//end for

                // The completion broadcast is sent only after every item's media pass has
                // finished.
                final Intent intent = new Intent("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATE_DETAILS_COMPLETED");
                intent.putExtra("out_launchActivity", launchActivity);
                // Echoing the local id lets receivers tell which template the completion belongs
                // to.
                intent.putExtra("inTemplateLocalId", localId);

                sendBroadcast(intent);

            } catch (Exception e) {
                final String msg = e.getMessage();
                // Any exception during the download, reconciliation or queueing steps ends the
                // whole run with this error broadcast. Items processed before the failure keep
                // their changes.
                sendBroadcast(new Intent("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATES_ERROR"));
            }
        }
    }//end method
}//end class
