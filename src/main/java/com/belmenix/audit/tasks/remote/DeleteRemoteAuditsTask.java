/*
 * Deletes a list of audits on the server on a background thread. It makes one delete call per
 * audit, using the audit's facility id and audit id.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.audits.DeleteAuditClient;

import java.util.ArrayList;
import java.util.List;

public class DeleteRemoteAuditsTask extends AsyncTask<List<RemoteAudit>, Void, List<Boolean>> {
    @Override
    protected List<Boolean> doInBackground(List<RemoteAudit>... params) {

        Context context = NMKApplication.getContext();
        List<Boolean> results = new ArrayList<>();
        try {

            DeleteAuditClient deleteAuditClient = NMKApiClientManager.INSTANCE.getClient(context, DeleteAuditClient.class);
            // Only the first list passed to execute is read.
            List<RemoteAudit> audits= params[0];
            for(RemoteAudit audit:audits){
                Long facilityId = audit.getFacility().getFacilityId();
                Long auditId = audit.getAuditId();
                deleteAuditClient.deleteAudit(facilityId, auditId);
                // A true is added only after the call returns, and the first exception ends the
                // loop. So the list holds one entry per audit deleted before a failure. For
                // example, three audits with the second failing give a list of size one.
                results.add(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;

    }
}
