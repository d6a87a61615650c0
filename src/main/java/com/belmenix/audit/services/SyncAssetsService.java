/*
 * Downloads every asset of a facility page by page and merges the full list into that facility's
 * local assets. When the priority allows it, it then reconciles each asset's media rows and queues
 * missing files for download. onHandleIntent runs it with NO_SYNC and broadcasts a completion
 * action; other code may call syncAssets directly with another priority. A per-facility lock from
 * KeyedLocks is held throughout, and exceptions raised inside the locked section are swallowed.
 * parseTotalRecords supplies the record total that ends the paging, and findLocalAssetId maps a
 * remote asset id to its local row id.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.containers.AssetsContainer;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.retrofit.clients.assets.GetAssetsClient;

import app.database.tables.AssetMediaTable;
import app.database.tables.AssetsTable;
import app.database.tables.MediaContentTable;
import app.network.ApiClient;
import api.limits.ApiLimits;
import sync.mode.SyncPriority;
import app.sync.KeyedLocks;
import app.sync.MediaDownloader;
import app.sync.MediaType;
import app.sync.defaults.AssetSyncDefaults;
import app.sync.defaults.MediaAssetSyncDefaults;
import app.sync.adapters.AssetMediaSync;
import app.sync.adapters.AssetSyncHandler;
import app.util.ArrayUtils;
import com.belmenix.audit.utils.IsCancelled;
import app.util.ContainerParser;
import app.util.SyncIdentifiers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import retrofit.client.Header;
import retrofit.client.Response;

public class SyncAssetsService extends IntentService {
	
	private static final String TAG = SyncAssetsService.class.getSimpleName();
    
    public SyncAssetsService() {
        super(TAG);
        // If the process dies mid-sync, the intent is not redelivered.
        setIntentRedelivery(false);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        String action = intent.getAction();

        Bundle extra = intent.getExtras();
		final RemoteFacility facility = extra.getParcelable("inFacility");

        if (Intent.ACTION_SYNC.equals(action) && facility != null
                && facility.getFacilityId() != null) {
            try {
                // Runs with NO_SYNC priority and no cancellation signal.
                syncAssets(getApplicationContext(), facility, SyncPriority.NO_SYNC, null);

                // The broadcast also goes out after failed syncs, because syncAssets catches its
                // own exceptions. Receivers must register for this exact action string.
                Intent doneIntent = new Intent("com.belmenix.audit.services.FETCH_ASETSS_COMPLETED");
                sendBroadcast(doneIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Sync the Assets for a Facility, downloading them page by page.
	 * 
	 * Does not fork a new thread - the caller is responsible for that
	 * 
	 * @param context
	 * @param facility
	 */
	public static void syncAssets(Context context, RemoteFacility facility, final SyncPriority shouldSync, final IsCancelled signal) {
		
		// The lock is keyed by the remote facility id, so two syncs of the same facility's list
		// run one after the other.
		Lock lock = KeyedLocks.assetListLock(facility.getFacilityId());
		lock.lock();
		try {
			ApiClient api = ApiClient.INSTANCE;
			GetAssetsClient assetsClient = api.createService(GetAssetsClient.class);
	
			// Starting the count at 1 makes the loop fetch at least one page; after each page it
			// is replaced by the server's total.
			int recordCount     = 1;
			int numberPerPage   = ApiLimits.MAX_DOWNLOADABLE_RECORDS;
			// The page is incremented before each request, so pages are 1-based. For example, with
			// a page size of 50 and X-Records 120, pages 1, 2 and 3 are fetched, and then 3*50=150
			// ≥ 120 ends the loop.
			int page            = 0;
	
			ArrayList<RemoteAsset> assetList  = new ArrayList<RemoteAsset>();
	
			while ((page * numberPerPage) < recordCount) {
				page++;
				// The same constant is passed as the page size and used in the loop condition,
				// which keeps the paging arithmetic consistent with what the server returns.
				Response response = assetsClient.getAssetsForFacility(
						facility.getFacilityId(), 
						page, 
						ApiLimits.MAX_DOWNLOADABLE_RECORDS
				);
	
				AssetsContainer assets = ContainerParser.parse(response, AssetsContainer.class);
				List<RemoteAsset> rAssets = assets.getAssets();
				assetList.addAll(rAssets);
	
				// If the header is missing or not numeric, the whole sync aborts before any local
				// write, because the merge only happens after all pages are collected.
				recordCount = parseTotalRecords(response.getHeaders());
			}
			// All local rows of the facility, selected by its local id, are compared against the
			// complete remote list in a single merge.
			Cursor local = context.getContentResolver().query(
					ProviderUris.ASSETS_URI,
					AssetsTable.ALL_COLUMNS,
					"assets_localFacilityID = ? ",
					new String[] { facility.getId() + "" },
					null
			);
	
			try {
				SyncIdentifiers.syncRecords(
					context, 
					assetList, 
					local, 
					RemoteAsset.IDENTIFIERS,
					"assets_syncStatus", 
					new AssetSyncHandler(context),
					new AssetSyncDefaults(facility.getId())
				);
			} finally {
				local.close();
			}
			
			if (shouldSync.getShouldSync()) {
				for (RemoteAsset remoteItem : assetList) {
					// Attach the local row id to the remote asset
				    Long localId = findLocalAssetId(context, remoteItem.getmAssetsId());
					remoteItem.setId(localId);

					final List<RemoteMedia> files     = remoteItem.getFiles();
					
					if (files != null) {
    					Cursor mediaCursor = context.getContentResolver().query(ProviderUris.ASSETS_MEDIA_TABLE_URI, 
                            AssetMediaTable.ALL_COLUMNS,
                            "assetmedia_fkAssetId = ?", new String[] {remoteItem.getId() + ""},
                            null);
                        try {
        				// Media rows are matched on assetmedia_mediaId, and their defaults come
        				// from the asset that now holds its local id.
        				SyncIdentifiers.syncRecords(
    						context, 
    						files, 
    						mediaCursor, 
    						new String[] { 
                                "assetmedia_mediaId" 
                            },
    						"assetmedia_syncStatus", 
    						new AssetMediaSync(context),
    						new MediaAssetSyncDefaults(remoteItem)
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
                        new String[] {remoteItem.getId() + ""},
                        null
                    );
                    
                    if (assetMediaCursor != null) {
                        boolean anyAdded = false;
						try {
                    		assetMediaCursor.moveToFirst();
                    		
                    		for (;!assetMediaCursor.isAfterLast(); assetMediaCursor.moveToNext()) {
                    			final RemoteMedia localMedia  = new RemoteMedia(assetMediaCursor, 1);
                    			final MediaContent content    = new MediaContent(assetMediaCursor);
                                // The URL stays null when the file already exists, so the enqueue
                                // check below skips it.
                                String downloadUrl = null;
                                boolean needsDownload = true;
                                // A download is needed unless a recorded path points to a file
                                // that exists.
                                String pathToFile = content.getPath();
                                if (pathToFile != null) {
                                    boolean fileExists = new File(pathToFile).exists();
                                    if (fileExists) {
                                        needsDownload = false;
                                    }
                                }
                    			if (needsDownload) {
                    				// the file has not been downloaded
                    				final List<RemoteMedia> remoteMedia = remoteItem.getFiles();
                    				final long          mediaId               = localMedia.getMediaId();
                    				// Only the first remote file with the same media id is used,
                    				// and the search stops there even when that file has no URL.
                    				for (RemoteMedia remote : remoteMedia) {
                                        if (remote.getMediaId() == mediaId) {
                                            if (remote.getFileContainer() != null
                                                && remote.getFileContainer().getFile() != null) {
                                                downloadUrl = remote.getFileContainer().getFile().getOriginalUrl();
                                            }
                                            break;
                                        }
                                    }
                                }
                                 
								if (downloadUrl != null) {
								    anyAdded = true;
									MediaDownloader.enqueue(MediaType.ASSET, localMedia.getId(), localMedia.getUpdatedAt(), downloadUrl, shouldSync.getPriority());
								}
                    		}
							} finally {
	                            assetMediaCursor.close();
	                        }
                        
                        // Observers are notified once per asset, and only if that asset queued a
                        // download.
                        if (anyAdded) {
					        context.getContentResolver().notifyChange(ProviderUris.ASSETS_MEDIA_TABLE_URI, null);
					    }
					} 
				}
			}
		} catch (Exception e) {
			// quietly ignore
			e.getMessage();
		} finally {
			// The lock is released on every path, including swallowed failures.
			lock.unlock();
		}
	}

	/**
	 * Returns the value of the first header named exactly X-Records (case-sensitive). A
	 * non-numeric value throws NumberFormatException, and a missing header throws a
	 * RuntimeException.
	 */
	public static int parseTotalRecords(List<Header> headers) {

		for (Header header : headers) {
			if (header.getName() != null && header.getName().equals("X-Records")) {
				return Integer.valueOf(header.getValue());
			}
		}
		throw new RuntimeException("X-Records not found in headers");
	}

	/**
	 * Returns the assets__id of the first local row whose assets_assetsID equals the given remote
	 * id, or null when no row matches or the query returns no cursor.
	 */
	public static Long findLocalAssetId(Context context, long assetsId) {

		Cursor cursor;
        cursor = context.getContentResolver().query(
            ProviderUris.ASSETS_URI,
            new String[] { "assets__id" },
            "assets_assetsID = ?",
            new String[] { assetsId + "" },
            null
        );
        try {
            // moveToFirst returns false on an empty result, which falls through to the null
            // return.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
	}
	
	
}
