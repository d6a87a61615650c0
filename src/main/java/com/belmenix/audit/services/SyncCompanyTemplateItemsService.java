/*
 * Downloads one company template with its items and brings the local item rows, their media rows
 * and the media files up to date. The items are synced under the template's local id first. Then,
 * for each item, its media list is synced and a high-priority download is queued for each media
 * row whose file is missing on disk. The returned template carries the input template's local id
 * and company id, which onHandleIntent broadcasts along with the caller's launch flag.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteTemplateItem;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.retrofit.clients.templates.GetCompanyTemplateItemsClient;

import app.database.tables.MediaContentTable;
import app.database.tables.TemplateItemTable;
import app.database.tables.TemplateMediaTable;
import app.network.ApiClient;
import app.sync.MediaDownloader;
import app.sync.MediaType;
import app.sync.adapters.TemplateItemSync;
import app.sync.adapters.TemplateMediaSync;
import app.sync.defaults.MediaTemplateItemSyncDefaults;
import app.sync.defaults.TemplateItemSyncDefaults;
import app.util.ArrayUtils;
import app.util.SyncIdentifiers;

import java.io.File;
import java.util.List;

public class SyncCompanyTemplateItemsService extends IntentService {

	private final static String TAG = SyncCompanyTemplateItemsService.class
			.getSimpleName();

	public SyncCompanyTemplateItemsService() {
		super(TAG);
		setIntentRedelivery(false);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		final String action = intent.getAction();
		final Bundle extras = intent.getExtras();
		final RemoteTemplate template = extras.getParcelable("inTemplate");
		// Not used for the sync itself; it is only echoed back as outLaunchActivity in the
		// completion broadcast.
		final boolean launchActivity = intent.getExtras().getBoolean(
		        "inLaunchActivity");

		if (Intent.ACTION_SYNC.equals(action) && template != null) {
			try {
				final RemoteObject remoteCompanyTemplate = fetchCompanyTemplateItems(
						getApplicationContext(), template);

				final Intent intentToBroadcast = new Intent(
						"com.belmenix.audit.services.FETCH_COMPANY_TEMPLATE_DETAILS_COMPLETED");
				intentToBroadcast.putExtra("outLaunchActivity", launchActivity);
				// The local id that fetchCompanyTemplateItems copied from the input template.
				intentToBroadcast.putExtra("outTemplateLocalId",
						remoteCompanyTemplate.getId());
				sendBroadcast(intentToBroadcast);
			} catch (Exception e) {
				// On failure no broadcast is sent at all.
				e.printStackTrace();
			}
		}
	}

	public static RemoteTemplate fetchCompanyTemplateItems(Context context,
			RemoteTemplate template) {
		// Download company Template items
		final Long templateId = template.getTemplateId();

		final GetCompanyTemplateItemsClient client = ApiClient.INSTANCE
		        .createService(GetCompanyTemplateItemsClient.class);
		final RemoteTemplate remoteCompanyTemplate = client
		        .downloadCompanyTemplateItems(templateId).getCompanyTemplate();
		// The local row id and company id of the input template are copied onto the downloaded
		// template, which is what the method returns.
		remoteCompanyTemplate.setId(template.getId());
		remoteCompanyTemplate.setCompanyId(template.getCompanyId());

		// Template items
		final List<RemoteTemplateItem> remoteTemplateItems = remoteCompanyTemplate
				.getItems();

		{
			// Local items are selected by the template's local id, and TemplateItemSyncDefaults
			// gets that same id.
			final Cursor cursor = context.getContentResolver().query(
					ProviderUris.TEMPLATE_ITEMS_URI, TemplateItemTable.ALL_COLUMNS,
					"templateItem_localTemplateId = ?",
					new String[] { template.getId() + "" }, null);

			try {
				SyncIdentifiers.syncRecords(
						context,
						remoteTemplateItems,
						cursor,
						RemoteTemplateItem.IDENTIFIERS,
						"templateItem_syncStatus",
						new TemplateItemSync(context),
						new TemplateItemSyncDefaults(template.getId()));
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		// Media list
		for (RemoteTemplateItem template_item : remoteTemplateItems) {
			List<RemoteMedia> medias = template_item
					.getFiles();

			// An item with a null files list skips this media sync and the URL lookup below, but
			// its stored media rows are still queried.
			if (medias != null) {
				// Media rows are selected by the item's server id and matched on
				// templatemedia_mediaId alone.
				final Cursor cursor = context
						.getContentResolver()
						.query(ProviderUris.TEMPATE_MEDIA_TABLE_URI,
								TemplateMediaTable.ALL_COLUMNS,
								"templatemedia_fkTemplateItemId = ?",
								new String[] { template_item
										.getTemplateItemId() + "" }, null);
				try {
					SyncIdentifiers
							.syncRecords(
									context,
									medias,
									cursor,
									new String[] { "templatemedia_mediaId" },
									"templatemedia_syncStatus",
									new TemplateMediaSync(context),
									new MediaTemplateItemSyncDefaults(
											template_item));
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			
			// Template-media columns come before media-content columns, so each row feeds both
			// RemoteMedia and MediaContent. Rows without a media id are excluded because they
			// cannot be matched to server files.
			Cursor cursor = context.getContentResolver().query(
					ProviderUris.TEMPATE_MEDIA_TABLE_URI,
					ArrayUtils.concatArrays(TemplateMediaTable.ALL_COLUMNS,
							MediaContentTable.ALL_COLUMNS),
					"templatemedia_fkTemplateItemId = ? AND templatemedia_mediaId IS NOT NULL",
					new String[] { template_item.getTemplateItemId() + "" },

					null);
			if (cursor != null) {
				try {
					boolean didLookupMedia = false;
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						RemoteMedia mediaObject = new RemoteMedia(cursor, 0);
						MediaContent mediaContent = new MediaContent(cursor);
						final String localPath = mediaContent.getPath();
						// A download is needed when no path is stored or the stored file no longer
						// exists. The server files are searched by media id, and the search stops
						// at the first id match even if that match has no URL.
						if (medias != null && (localPath == null || !new File(localPath).exists())) {
							// Find the url from response
							String url = null;
							long mediaId = mediaObject.getMediaId();
							for (RemoteMedia file : template_item.getFiles()) {
								if (file.getMediaId().longValue() == mediaId) {
									if (file.getFileContainer() != null
											&& file.getFileContainer()
													.getFile() != null) {
										url = file.getFileContainer().getFile()
												.getOriginalUrl();
									}
									break;
								}
							}
							if (url != null) {
								// The download is keyed by the media row's local id and updatedAt.
								MediaDownloader.enqueue(MediaType.TEMPLATE,
										mediaObject.getId(),
										mediaObject.getUpdatedAt(), url,
										MediaDownloader.Priority.HIGH);
								didLookupMedia = true;
							}
						}
						cursor.moveToNext();
					}
					// One notification per item covers all the downloads queued for it, and none
					// is sent when nothing was queued.
					if (didLookupMedia) {
						context.getContentResolver().notifyChange(
								ProviderUris.TEMPATE_MEDIA_TABLE_URI, null);
					}
				} finally {
					cursor.close();
				}
			}

		}

		return (RemoteTemplate) remoteCompanyTemplate;
	}
}
