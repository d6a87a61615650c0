/*
 * Saves a new audit together with its audit items and each item's media files, and queues every
 * inserted row for sync. The audit is inserted first so that its id can be stamped on each item as
 * the local audit id. The items are then inserted in one call. When the returned ids match the
 * items one for one, each item's files are rebuilt as new media records that point at that item
 * and are inserted item by item. Several URIs are notified at the end. Null is returned only when
 * the audit insert yields no id.
 */
package app.db.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.sync.SyncHelpers;
import app.sync.adapters.AuditItemSyncHandler;
import app.sync.adapters.AuditSync;
import app.sync.adapters.MediaSync;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateAuditTask extends AsyncTask<Void, Void, RemoteAudit> {

	/**
	 * Items to save under the audit; their order must match the id list returned by their insert,
	 * because ids are assigned by index.
	 */
	private final List<RemoteAuditItem> mAuditItems;
	private final RemoteAudit mAudit;

	public CreateAuditTask(RemoteAudit audit, List<RemoteAuditItem> auditItems) {
		mAudit = audit;
		mAuditItems = auditItems;
	}
	
	
	@Override
	public RemoteAudit doInBackground(Void... params) {

		return saveAudit();
	}
	
	/**
	 * Does all the work on the calling thread; doInBackground only delegates here, and no
	 * exception is caught in this method, so a failure in any insert propagates to the caller.
	 */
	public RemoteAudit saveAudit() {

		Context mContext = NMKApplication.getAppContext();
		ContentResolver cr = mContext.getContentResolver();

		
		//Need to insert the audit
		mAudit.setCreatedAt(DateUtils.now());
				
		List<RemoteAudit> audits = new ArrayList<RemoteAudit>();
		
		audits.add(mAudit);
		
		List<Long> insertedIds = AuditSync.insertAudits(audits);
		
		if (insertedIds != null && insertedIds.size() > 0) {
							
			mAudit.setId(insertedIds.get(0));		
			
			SyncHelpers.enqueueAuditSync(mContext, mAudit.getId());
				
			//Need to insert the audit items
			for (RemoteAuditItem currentAuditItem : mAuditItems) {
				
				currentAuditItem.setLocalAuditId(mAudit.getId());
			}
			

			List<Long> insertedAuditItemIds = AuditItemSyncHandler.insertAuditItems(mAuditItems);
			
			if (insertedAuditItemIds != null) {
				
				// Every returned item id is queued, even when fewer ids than items came back.
				for (Long insertedAuditItemId : insertedAuditItemIds) {
					SyncHelpers.enqueueAuditItemSync(mContext, insertedAuditItemId);
				}

			}
			
			// Ids are matched to items by position, so this step runs only when the counts agree;
			// for example, 3 items with 3 ids gives item i the id at index i, while 3 items with 2
			// ids skips all media creation.
			if (insertedAuditItemIds != null && mAuditItems.size() == insertedAuditItemIds.size()) {
				
				for (int i = 0; i < insertedAuditItemIds.size(); i++) {
					
					List<RemoteMedia> remoteMediaFiles = new ArrayList<RemoteMedia>();
					
					Long currentId = insertedAuditItemIds.get(i);
					
					RemoteAuditItem currentAuditItem = mAuditItems.get(i);
					currentAuditItem.setId(currentId);
					
					// getFiles() must return a non-null list here. Each file is copied into a
					// fresh media object that carries this item's id and a queued sync status.
					List<RemoteMedia> files = currentAuditItem.getFiles();
					
					for (int j = 0; j < files.size(); j++) {
						
						RemoteMedia newMediaFile = new RemoteMedia(files.get(j).getFileType());
						newMediaFile.setFkAuditItemId(currentAuditItem.getId());
						newMediaFile.setLocalTemplateId(currentAuditItem.getId());
						newMediaFile.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);	
						newMediaFile.setFileType(files.get(j).getFileType());
						newMediaFile.setFkAuditItemId(currentAuditItem.getId());
						newMediaFile.setLocalTemplateId(currentAuditItem.getId());
						newMediaFile.setName(files.get(j).getName());
						
						// Two file types map to a MIME type: "photo" becomes image/jpeg and
						// "audio" becomes audio/mpeg; any other type string is stored unchanged as
						// the content type.
						if (files.get(j).getFileType().equals("photo")) {
							newMediaFile.setContentType("image/jpeg");
						}
						else if (files.get(j).getFileType().equals("audio")) {
							newMediaFile.setContentType("audio/mpeg");
						}
						else {
							newMediaFile.setContentType(files.get(j).getFileType());
						}
						
						newMediaFile.setMediaContentId(files.get(j).getMediaContentId());
						
						remoteMediaFiles.add(newMediaFile);
					}
					
					// One media insert per audit item. The returned ids are queued for sync and,
					// when the counts match, written back onto the new media objects by position.
					List<Long> mediaInsertedIds = MediaSync.insertAll(remoteMediaFiles);
					
					if (mediaInsertedIds != null) {
						
						for (Long mediaInsertedId : mediaInsertedIds) {
							SyncHelpers.enqueueAuditItemMediaSync(mContext, mediaInsertedId);
						}

					}
					
					if (mediaInsertedIds != null && remoteMediaFiles.size() == mediaInsertedIds.size()) {
					
						for (int k = 0; k < mediaInsertedIds.size(); k++) {
							
							Long mediaCurrentId = mediaInsertedIds.get(k);
							
							RemoteMedia currentMediaRemoteMedia = remoteMediaFiles.get(k);
							currentMediaRemoteMedia.setId(mediaCurrentId);
							
						}
					}
				}
				

			}

			
			// Notifications are sent only on the success path and cover the audits, facility views
			// and media lists touched above.
			cr.notifyChange(NMKContentProvider.ProviderUris.AUDITS_URI, null);
			cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null);
			cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
			cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null);	
			cr.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, null);

			return mAudit;

		}
		else {
			return null;
		}
		
	}

	

}
