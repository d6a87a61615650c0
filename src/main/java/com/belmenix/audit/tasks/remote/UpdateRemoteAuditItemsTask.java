/*
 * Stamps each item of one audit with a new update time and sends it to the server one call at a
 * time, adding a true to the list for each item whose call returned. Any exception stops the loop
 * and is only printed, so the list's size tells how many items went through before the failure. An
 * empty list also results when no audit is passed.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.containers.AuditItemContainer;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.auditItems.UpdateAuditItemClient;
import com.belmenix.audit.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * UpdateRemoteAuditItemsTask is used to update audit items.
 *
 */
public class UpdateRemoteAuditItemsTask extends AsyncTask<RemoteAudit, Void, List<Boolean>> {

    @Override
    protected List<Boolean> doInBackground(RemoteAudit... params) {
        Context context = NMKApplication.getContext();
        List<Boolean> results = new ArrayList<>();

        try {
            UpdateAuditItemClient updateAuditItemClient = NMKApiClientManager.INSTANCE.getClient(context, UpdateAuditItemClient.class);
            // Get the remote audit which contain the items.
            RemoteAudit audit = params[0];
            // Items are sent in list order; the item whose call throws has already been stamped,
            // so it keeps the new time though no true is added for it.
            for(RemoteAuditItem item : audit.getAuditItems()){
                item.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
                Long checklistItemId = item.getAuditItemId();
                updateAuditItemClient.updateAuditItem(audit.getFacility().getFacilityId(), audit.getAuditId(), checklistItemId, new AuditItemContainer(item));
                results.add(true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return results;
    }
}
