/*
 * Saves a newly built audit with its items and their media in three steps, each feeding ids into
 * the next. The audit is inserted first and its local id is written into every item. The items are
 * then inserted and their ids copied back by position. Each item's files are rebuilt as new media
 * rows pointing at that item's id and inserted. Every new audit, item and media id is added to the
 * upload queue, and the audit and facility URIs are notified once at the end. No transaction spans
 * the steps, and no exception is caught here.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.sync.synchronizers.AuditItemSynchronizer;
import com.belmenix.audit.sync.synchronizers.AuditSynchronizer;
import com.belmenix.audit.sync.synchronizers.MediaSynchronizer;
import com.belmenix.audit.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task used to create audits by inserting them into the local database after
 * they are created on screen by the user
 */
public class CreateAuditTask extends AsyncTask<Void, Void, RemoteAudit> {

    /**
     * Audit to save. Its creation time and local id are set on it in place, and it is the task's
     * result.
     */
    private RemoteAudit mAudit;
    /**
     * Items saved under the audit. They are paired with the returned ids by position, and each
     * item's file list is read, so it must not be null.
     */
    private List<RemoteAuditItem> mAuditItems;

    public CreateAuditTask(RemoteAudit audit, List<RemoteAuditItem> auditItems) {
        mAudit = audit;
        mAuditItems = auditItems;
    }

    @Override
    protected RemoteAudit doInBackground(Void... aVoid) {
        Context context = NMKApplication.getContext();
        ContentResolver resolver = context.getContentResolver();

        mAudit.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

        List<RemoteAudit> remoteAudits = new ArrayList<>();
        remoteAudits.add(mAudit);
        List<Long> auditIds = AuditSynchronizer.doBulkInsertOptimised(remoteAudits);

        if (auditIds != null && auditIds.size() > 0) {
            Long auditId = auditIds.get(0);
            mAudit.setId(auditId);
            UploadQueue.addAudit(context, auditId);

            for (RemoteAuditItem item: mAuditItems) {
                // Each item needs the audit's local id before its insert so the row is stored with
                // its parent link.
                item.setLocalAuditId(mAudit.getId());
            }

            // All items go in one call, and their ids come back in item order.
            List<Long> auditItemIds = AuditItemSynchronizer.doBulkInsertOptimised(mAuditItems);

            if (auditItemIds != null) {
                for (Long auditItemId: auditItemIds ) {
                    UploadQueue.addAuditItem(context, auditItemId);
                }
            }

            // Ids are copied back and media created only when the counts match, so index i in both
            // lists is the same item. For example, three items and three ids pair item 0 with id
            // 0, item 1 with id 1, and so on.
            if (auditItemIds != null && mAuditItems.size() == auditItemIds.size()) {
                List<RemoteMedia> remoteMediaList;
                for (int i = 0; i < auditItemIds.size(); i++) {
                    remoteMediaList = new ArrayList<>();
                    Long auditItemId = auditItemIds.get(i);
                    RemoteAuditItem auditItem = mAuditItems.get(i);
                    auditItem.setId(auditItemId);
                    List<RemoteMedia> mediaList = auditItem.getFiles();

                    for (int j = 0; j < mediaList.size(); j++) {
                        // A fresh media object is built from each file. The stored row takes its
                        // file type, name and content id, the parent item id, and a queued-to-sync
                        // status.
                        RemoteMedia media = new RemoteMedia(mediaList.get(j).getFileType());
                        media.setFkAuditItemId(auditItem.getId());
                        media.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);

                        // fill the data
                        media.setFileType(mediaList.get(j).getFileType());
                        media.setFkAuditItemId(auditItem.getId());
                        media.setName(mediaList.get(j).getName());

                        // Take care of field for content type
                        if (mediaList.get(j).getFileType().equals("photo")) {
                            media.setContentType("image/jpeg");
                        } else if (mediaList.get(j).getFileType().equals("audio")) {
                            media.setContentType("audio/mpeg");
                        } else {
                            media.setContentType(mediaList.get(j).getFileType());
                        }

                        media.setMediaContentId(mediaList.get(j).getMediaContentId());
                        remoteMediaList.add(media);
                    }

                    // Each item's media go in one bulk insert call. An item with no files passes
                    // an empty list.
                    List<Long> remoteMediaIds = MediaSynchronizer.doBulkInsertOptimised(remoteMediaList);
                    if (remoteMediaIds != null) {
                        for (Long idMedia : remoteMediaIds) {
                            UploadQueue.addMedia(context, idMedia);
                        }
                    }


                   if (remoteMediaIds != null && remoteMediaList.size() == remoteMediaIds.size()) {
                       for (int j = 0; j < remoteMediaIds.size(); j++) {
                           Long remoteMediaId = remoteMediaIds.get(j);
                           RemoteMedia remoteMedia = remoteMediaList.get(j);
                           remoteMedia.setId(remoteMediaId);
                       }
                   }
                }
            }

            // Notifications go out once, after all three inserts, so observers reload with the
            // audit, items and media already present.
            resolver.notifyChange(NMKContentProvider.ProviderUris.AUDITS_URI, null);
            resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null);
            resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
            resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null);
            resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, null);
            return mAudit;
        }
        // Null means the audit insert returned no id. In that case no items or media were inserted
        // or queued.
        return null;
    }
}
