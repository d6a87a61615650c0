/*
 * Deletes on the server each item of the given audit, addressed by the audit's facility server id,
 * the audit's server id and each item's server id. Items are deleted in list order, and one true
 * is added per completed call.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.auditItems.DeleteAuditItemClient;

import java.util.ArrayList;
import java.util.List;

public class DeleteRemoteAuditItemsTask extends AsyncTask<RemoteAudit, Void, List<Boolean>> {

    @Override
    protected List<Boolean> doInBackground(RemoteAudit... params) {
        Context context = NMKApplication.getContext();
        List<Boolean> responses = new ArrayList<>();
        // Any exception stops the loop and is logged, so the list holds one true per item deleted
        // before it. With three items and a failure on the second, the result is [true]. A null
        // item list gives an empty list.
        try {
            DeleteAuditItemClient deleteAuditItemClient = NMKApiClientManager.INSTANCE.getClient(context, DeleteAuditItemClient.class);
            RemoteAudit audit = params[0];
            for (RemoteAuditItem auditItem : audit.getAuditItems()) {
                Long checklistItemId = auditItem.getAuditItemId();
                deleteAuditItemClient.deleteAuditItem(audit.getFacility().getFacilityId(), audit.getAuditId(), checklistItemId);
                responses.add(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responses;
    }
}
