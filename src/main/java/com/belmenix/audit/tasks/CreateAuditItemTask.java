/*
 * Inserts one audit item locally and queues it for upload. It stamps the creation time, inserts
 * through the audit item synchronizer, copies the new local id onto the item, and notifies both
 * audit item URIs. Null is returned when no id comes back or any exception is thrown, so callers
 * treat null as failure.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.sync.synchronizers.AuditItemSynchronizer;
import com.belmenix.audit.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task used to create an audit item by inserting it into the local database
 * and queueing it for upload
 */
public class CreateAuditItemTask extends AsyncTask<RemoteAuditItem, Void, RemoteAuditItem> {

    public CreateAuditItemTask() {
    }

    @Override
    protected RemoteAuditItem doInBackground(RemoteAuditItem... remoteAuditItems) {
        Context context = NMKApplication.getContext();
        ContentResolver resolver = context.getContentResolver();

        try {
            // Only the first argument is read. An empty call throws and ends in the null result
            // from the catch.
            RemoteAuditItem remoteItem = remoteAuditItems[0];

            remoteItem.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

            List<RemoteAuditItem> remoteAudits = new ArrayList<>();
            remoteAudits.add(remoteItem);
            List<Long> auditItemIds = AuditItemSynchronizer.doBulkInsertOptimised(remoteAudits);

            if (auditItemIds != null && auditItemIds.size() > 0) {
                // The list holds a single item, so index 0 is this item's new local id, which also
                // becomes its key in the upload queue.
                Long audiItemId = auditItemIds.get(0);
                remoteItem.setId(audiItemId);
                UploadQueue.addAuditItem(context, audiItemId);
                resolver.notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null);
                // Both the plain and the facility audit item URIs are notified, so observers of
                // either list reload.
                resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
                return remoteItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
