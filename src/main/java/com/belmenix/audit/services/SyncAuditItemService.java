/*
 * Refreshes one audit item from the server in the background and reconciles the local copies of
 * that item, its media, its corrective actions and their media. onHandleIntent takes the facility,
 * audit and audit item from the intent extras, locks on the server audit item id, fetches the
 * item, and then calls SyncIdentifiers.syncRecords in a fixed order, each time against a cursor
 * over the matching local rows. After each media sync it scans the stored media for files absent
 * on disk and queues their downloads. A 404 from the server deletes the local audit item row
 * instead.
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
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.retrofit.clients.auditItems.GetAuditItemClient;

import app.support.AppUtils;
import app.database.tables.AuditItemTable;
import app.database.tables.CaMediaTable;
import app.database.tables.CorrectiveActionTable;
import app.database.tables.MediaContentTable;
import app.database.tables.MediaTable;
import app.network.ApiClient;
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
import app.util.SyncIdentifiers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SyncAuditItemService extends IntentService {
	private final static String TAG = SyncAuditItemService.class
			.getSimpleName();

	/**
	 * Passing TAG names the worker thread. With redelivery off, an intent whose processing is cut
	 * short by the process being killed is not delivered again, so an interrupted sync waits for
	 * the next request.
	 */
	public SyncAuditItemService() {
		super(TAG);
		setIntentRedelivery(false);
	}

    /**
     * Returns the original URL of the first entry whose server media id equals remoteMediaId, or
     * null. The search stops at that first match: if it has no file container or file, the result
     * is null even when a later entry with the same id has one. For example, with entries [id 5
     * without a file, id 5 with a URL], a lookup of 5 returns null. A null list also yields null.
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
	 * Looks up the local row id of the corrective action with the given server item id and returns
	 * the single requested column of the first row. It returns null when no row matches or the
	 * query returns no cursor. The finally closes the cursor on both the return path and the
	 * fall-through path.
	 */
	public static Long findCorrectiveActionId(Context context,
			long correctiveActionItemId) {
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
        Context context = getApplicationContext();
        // Each extra is read in its own try, so a missing bundle or an unreadable parcel leaves
        // only that value null, and the check below then skips the intent.
        RemoteFacility inFacility = null;
        try {
            inFacility = intent.getExtras().getParcelable("inFacility");
        } catch (Exception e) {
            e.getMessage();
        }
        RemoteAudit inAudit = null;
        try {
            inAudit = intent.getExtras().getParcelable("inAudit");
        } catch (Exception e) {
            e.getMessage();
        }
        RemoteAuditItem inAuditItem = null;
        try {
            inAuditItem = intent.getExtras().getParcelable("inAuditItem");
        } catch (Exception e) {
            e.getMessage();
        }
		// Work happens only for ACTION_SYNC with all three objects and their server ids present.
		// Any other intent is dropped without a response.
		if (Intent.ACTION_SYNC.equals(action) && inFacility != null && inFacility.getFacilityId() != null && inAudit != null && inAudit.getAuditId() != null && inAuditItem != null && inAuditItem.getAuditItemId() != null){
			// The lock is keyed by the server audit item id, so two requests for the same item run
			// one after the other instead of interleaving their writes. The outer finally releases
			// it on every exit, including exceptions other than RetrofitError.
			Lock lock = KeyedLocks.auditItemLock(inAuditItem.getAuditItemId());
			lock.lock();
			try{
			GetAuditItemClient client = ApiClient.INSTANCE.createService(GetAuditItemClient.class);
            try {
            	RemoteAudit audit = inAudit;
            	RemoteFacility facility = inFacility;
            	RemoteAuditItem remoteAuditItem = inAuditItem;
                // fetch object from the server
                RemoteAuditItem responseObject = client.getAuditItem(facility.getFacilityId(), audit.getAuditId(), remoteAuditItem.getAuditItemId()).getAuditItem();

                // only one object so we just wrap it in a list
                List<RemoteObject> remoteList = new ArrayList<RemoteObject>();
                remoteList.add(responseObject);

                // get local object for the server object we received
				Cursor cursor = getApplicationContext()
						.getContentResolver()
						.query(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI,
						AuditItemTable.ALL_COLUMNS,
						"auditItem__id = ?",
						new String[] { remoteAuditItem.getId() + "" }, null);

                // The local row is selected by the local id carried in the parcelled item, not by
                // its server id. syncRecords matches it to the fetched object using
                // RemoteAuditItem.IDENTIFIERS and keeps state in the auditItem_syncStatus column.
                try {
                    SyncIdentifiers.syncRecords(
                            context, remoteList, cursor,
                            RemoteAuditItem.IDENTIFIERS,
							"auditItem_syncStatus",
                            new AuditItemSyncHandler(context),
                            new AuditItemSyncDefaults(audit.getId()));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                //
                // ** Media
                //
				if (responseObject.getFiles() != null) {
					// Media is synced only when the response carries a file list. A null list
					// skips this sync, so the item's local media rows are not compared at all.
					cursor = getApplicationContext().getContentResolver()
							.query(ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI,
                                    MediaTable.ALL_COLUMNS,
                                    "media_fkAuditItemId = ?",
                                    new String[]{remoteAuditItem.getId() + ""},
									null
							);
					try {
                        SyncIdentifiers.syncRecords(
                                context,
                                responseObject.getFiles(), cursor,
                                RemoteMedia.IDENTIFIERS, "media_syncStatus",
                                new MediaSync(context),
                                new MediaAuditItemSyncDefaults(remoteAuditItem.getId())
                        );
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
                }

                // determine which medias are missing
                boolean someAreMissing = false;
                // This scan runs after the media sync so that it sees rows the sync just inserted.
                // Only rows with a server media id are read, because only those can be matched to
                // a URL in the response. The join with the media content columns supplies the
                // local file path.
                cursor = context.getContentResolver().query(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI,
                        ArrayUtils.concatArrays(new String[][]{MediaTable.ALL_COLUMNS, MediaContentTable.ALL_COLUMNS}),
                        "media_fkAuditItemId = ? AND media_mediaId IS NOT NULL",
                        new String[] { remoteAuditItem.getId() + "" },
                        null
                );
                try {
                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            RemoteMedia media = new RemoteMedia(cursor);

                            MediaContent mediaContent = new MediaContent(cursor);
                            String path = mediaContent.getPath();
                            // A file counts as missing when no path is stored or nothing exists at
                            // that path. A row whose media is absent from the response, or that
                            // has no file entry there, gets no URL and is not queued.
                            boolean missing = (path == null || (new File(path)).exists() == false);
                            if (missing) {
                                String originalUrl = findMediaOriginalUrl(responseObject.getFiles(), media.getMediaId());
                                if (originalUrl != null) {
                                    MediaDownloader.enqueue(MediaType.AUDIT_ITEM, media.getId(), media.getUpdatedAt(), originalUrl, MediaDownloader.Priority.HIGH);
                                    // The flag is set only when a download was actually queued, so
                                    // the change notification below fires only in that case.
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

                //
                // ** corrective action
                //
                List<RemoteCorrectiveAction> remoteCorrectiveActionList = new ArrayList<RemoteCorrectiveAction>();
                // A null list from the server is treated as empty, so syncRecords still runs
                // against every local corrective action of this item.
                if (responseObject.getmRemoteCorrectiveAction() != null) {
                    remoteCorrectiveActionList.addAll(responseObject.getmRemoteCorrectiveAction());
                }
                cursor = getApplicationContext().getContentResolver().query(
                        ProviderUris.CORRECTIVE_ACTION_URI,
                        CorrectiveActionTable.ALL_COLUMNS,
                        "corrective_action_localItemAuditId = ?",
                        new String[] { remoteAuditItem.getId() + ""}, null);

                try {
                    SyncIdentifiers.syncRecords(
                            context, remoteCorrectiveActionList,
                            cursor,
                            RemoteCorrectiveAction.IDENTIFIERS,
                            "corrective_action_syncStatus",
                            new CorrectiveActionSync(context),
                            new CorrectiveActionSyncDefaults(remoteAuditItem.getId())
                    );
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Each corrective action is handled after the sync above, so
                // findCorrectiveActionId can see rows that sync inserted. The local id found is
                // written onto the remote object because the media queries and
                // MediaCorrectiveActionSyncDefaults below read it from there.
                for (RemoteCorrectiveAction remoteCorrectiveAction : remoteCorrectiveActionList) {
                    Long correctiveActionId = findCorrectiveActionId(context, remoteCorrectiveAction.getmCAItemId());
                    remoteCorrectiveAction.setId(correctiveActionId);
                    //
                    // ** Media
                    List<RemoteMedia> remoteMediaList = remoteCorrectiveAction.getFiles();
                    if (remoteMediaList != null) {
                        // Corrective action media rows are found by the parent's local id. The
                        // identifier passed here is the single camedia_mediaId column, not a
                        // shared IDENTIFIERS array.
                        cursor = getApplicationContext().getContentResolver()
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
                    someAreMissing = false;
                    // The flag is reset for each corrective action, so each one notifies
                    // CA_MEDIA_TABLE_URI only if it queued at least one download of its own.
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
                                        MediaDownloader.enqueue(MediaType.CORRECTIVE_ACTION, media.getId(), media.getUpdatedAt(), originalUrl, MediaDownloader.Priority.HIGH);
                                        someAreMissing = true;
                                    }
                                }
                                cursor.moveToNext();
                            }
                            if (someAreMissing) {
                                context.getContentResolver().notifyChange(ProviderUris.CA_MEDIA_TABLE_URI, null);
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } catch (RetrofitError e) {
            	e.printStackTrace();
            	Response response = e.getResponse();
            	// Only a 404 is acted on. The server no longer has the item, so the local row is
            	// deleted by its local id, and both the facility-level and general audit item URIs
            	// are notified so that observers reload. Any other HTTP or network failure is
            	// printed, and local data is left as it was.
            	if ((response != null) && (response.getStatus() == 404)) {
					context.getContentResolver().delete(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI,
									"auditItem__id=?",
									new String[] { "" + inAuditItem.getId() });


					context.getContentResolver().notifyChange
							(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);

					context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null);

				}
            }} finally {
            lock.unlock();
        }
		}
	}
}
