/*
 * Fetches one asset from the server, merges it into the local assets table, and, when the priority
 * allows it, reconciles the asset's media rows and queues downloads for files not yet on disk.
 * onHandleIntent checks the intent extras and runs syncAsset at foreground priority; other code
 * can call syncAsset directly on its own worker thread. A lock from KeyedLocks for the ASSET type
 * and the remote asset id is held for the whole sync. A 404 from the server deletes the local
 * asset row and notifies audit-item observers.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.retrofit.clients.assets.GetAssetClient;

import app.database.tables.AssetMediaTable;
import app.database.tables.AssetsTable;
import app.database.tables.MediaContentTable;
import app.network.ApiClient;
import sync.mode.SyncPriority;
import app.sync.LockType;
import app.sync.KeyedLocks;
import app.sync.MediaDownloader;
import app.sync.MediaType;
import app.sync.defaults.AssetSyncDefaults;
import app.sync.defaults.MediaAssetSyncDefaults;
import app.sync.adapters.AssetMediaSync;
import app.sync.adapters.AssetSyncHandler;
import app.util.ArrayUtils;
import app.util.SyncIdentifiers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SyncAssetService extends IntentService {

	private final static String TAG = SyncAssetService.class.getSimpleName();
    
    public SyncAssetService() {
        super(TAG);
        // If the process dies mid-sync, the intent is not redelivered, so an interrupted sync is
        // dropped rather than retried.
        setIntentRedelivery(false);
    }
	
    @Override
    public void onHandleIntent(Intent intent) {

        String action = intent.getAction();

        Bundle extra = intent.getExtras();
		final RemoteFacility facility = extra.getParcelable("inFacility");
		final RemoteAsset asset = extra.getParcelable("inAsset");

        // Intents with any other action, or missing either id, are ignored without any log.
        if (Intent.ACTION_SYNC.equals(action) && facility != null
                && facility.getFacilityId() != null && asset != null 
                && asset.getmAssetsId() != null) {

            try {
                syncAsset(getApplicationContext(), facility, asset, SyncPriority.FOREGROUND);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
	/**
	 * Sync a single asset
	 * 
	 * Does not fork a new thread - the caller is responsible for that
	 * 
	 * @param facility
	 * @param asset
	 */
	public static void syncAsset(Context context, RemoteFacility facility, RemoteAsset asset, SyncPriority shouldSync) {
		// The remote id is unboxed here, so callers must pass an asset whose remote id is
		// non-null; onHandleIntent checks this before calling.
		final long assetsId = asset.getmAssetsId();
		final Lock lock = KeyedLocks.INSTANCE.getLock(LockType.ASSET, assetsId);
		// The lock is taken before the try, so the finally block only unlocks a lock that is
		// actually held.
		lock.lock();
		
		try {
			final ApiClient api = ApiClient.INSTANCE;
			final GetAssetClient assetClient = api.createService(GetAssetClient.class);
			
			// This is a blocking network call on the caller's thread; HTTP failures arrive as
			// RetrofitError and are handled at the bottom.
			final RemoteAsset assetData = assetClient.getAsset(facility.getFacilityId(), asset.getmAssetsId()).getmAssets();
			
			// Sync the asset record itself
			final ArrayList<RemoteAsset> remote = new ArrayList<>();
			remote.add(assetData);
			
			// The local lookup uses the local row id (assets__id), while the API call above uses
			// the remote id, so the passed asset must carry both.
			Cursor local = context.getContentResolver().query(
					ProviderUris.ASSETS_URI,AssetsTable.ALL_COLUMNS, 
					"assets__id = ? ",
					new String[] {asset.getId() + ""},
					null
			);
			try {				
				// The one-element remote list is matched against the local rows by
				// RemoteAsset.IDENTIFIERS, with assets_syncStatus as the status column and
				// defaults bound to the facility's local id.
				SyncIdentifiers.syncRecords(context, remote, local, 
						RemoteAsset.IDENTIFIERS, 
						"assets_syncStatus", 
						new AssetSyncHandler(context), 
						new AssetSyncDefaults(facility.getId())
				);
			} finally {
				// The cursor is closed even if the merge throws.
				if (local != null) {
					local.close();
				}
			}
			
			// Without this flag, only the asset record itself is refreshed and no media work is
			// done.
			if (shouldSync.getShouldSync()) {
				// sync files
				final List<RemoteMedia> files = assetData.getFiles();
				// With no file list, the merge is skipped, but the download scan below still runs
				// over existing media rows.
				if (files != null) {
				    Cursor mediaCursor = context.getContentResolver().query(ProviderUris.ASSETS_MEDIA_TABLE_URI, 
                            AssetMediaTable.ALL_COLUMNS,
                            "assetmedia_fkAssetId = ?", new String[] {asset.getId() + ""},
                            null);
				    try {
        				SyncIdentifiers.syncRecords(
        				    context, 
						    files, 
						    mediaCursor, 
						    new String[] { 
                                "assetmedia_mediaId"
                            },
						    "assetmedia_syncStatus", 
						    new AssetMediaSync(context),
						    new MediaAssetSyncDefaults(asset)
						);
				    } finally {
				        if (mediaCursor != null) {
				            mediaCursor.close();
				        }
				    }
				}

				// Let's grab all the local info corresponding to this asset's
				// files, and figure out if anything needs to be downloaded
				Cursor assetMediaCursor = context.getContentResolver().query(
                    ProviderUris.ASSETS_MEDIA_TABLE_URI, 
                    ArrayUtils.concatArrays(AssetMediaTable.ALL_COLUMNS, MediaContentTable.ALL_COLUMNS),
					"assetmedia_fkAssetId = ? AND assetmedia_mediaId IS NOT NULL", 
					new String[] {asset.getId() + ""},
                    null
                );
				
				if (assetMediaCursor != null) {
					boolean anyAdded = false;
					try {
    					// On an empty cursor, moveToFirst leaves it after the last row, so the
    					// loop body never runs.
    					assetMediaCursor.moveToFirst();
    					
    					for (;!assetMediaCursor.isAfterLast(); assetMediaCursor.moveToNext()) {
    						final RemoteMedia localMedia  = new RemoteMedia(assetMediaCursor, 1);
    						final MediaContent content    = new MediaContent(assetMediaCursor);
    						
    						// A file is re-downloaded when no path is recorded or the recorded
    						// file is gone; for example, a row whose path points to a deleted file
    						// is queued again.
    						boolean needsDownload = true;
    	                    String pathToFile = content.getPath();
    	                    if (pathToFile != null) {
    	                        boolean fileExists = new File(pathToFile).exists();
    	                        if (fileExists) {
    	                            needsDownload = false;
    	                        }
    	                    }
    						if (needsDownload) {
        						// the file has not been downloaded
        						final List<RemoteMedia> remoteMedia = assetData.getFiles();
        						final long          mediaId               = localMedia.getMediaId();
        						String downloadUrl = null;
        						// This is a linear search for the first remote file with the same
        						// media id; the loop stops at that match even when it has no URL.
        						for (RemoteMedia remoteFile : remoteMedia) {
                                    if (remoteFile.getMediaId() == mediaId) {
                                        if (remoteFile.getFileContainer() != null
                                            && remoteFile.getFileContainer().getFile() != null) {
                                            downloadUrl = remoteFile.getFileContainer().getFile().getOriginalUrl();
                                        }
                                        break;
                                    }
                                }
            					// Rows with no matching remote file, or no file container, queue
            					// nothing.
            					if (downloadUrl != null) {
            					    anyAdded = true;
            						MediaDownloader.enqueue(MediaType.ASSET, localMedia.getId(), localMedia.getUpdatedAt(), downloadUrl, shouldSync.getPriority());
            					}
    						}
    					}
					} finally {
					    assetMediaCursor.close();
					}
					
					// Observers are notified once, after the loop, and only if at least one
					// download was queued.
					if (anyAdded) {
					    context.getContentResolver().notifyChange(ProviderUris.ASSETS_MEDIA_TABLE_URI, null);
					}
				} 
				
				
			}
		} catch (RetrofitError e) {
			// Only Retrofit errors are caught here; any other exception reaches the caller after
			// the lock is released.
			e.printStackTrace();
            Response r = e.getResponse();
            if (r != null) {
                // A 404 is taken to mean that the asset no longer exists on the server; other
                // statuses are only logged.
                if (r.getStatus() == 404) {
                    // asset has been removed
                    ContentResolver cr = context.getContentResolver();
                    cr.delete(
                        ProviderUris.ASSETS_URI,
                        "assets__id=?",
                        new String[] {asset.getId() + ""}
                    );
                    // Both audit-item URIs are notified so that lists built from them drop the
                    // deleted asset.
                    cr.notifyChange(ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
                    cr.notifyChange(ProviderUris.AUDIT_ITEMS_URI, null);
                }
            }
		} finally {
			lock.unlock();
		}	
	}
}
