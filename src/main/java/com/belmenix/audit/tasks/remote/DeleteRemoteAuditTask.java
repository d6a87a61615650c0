/*
 * Deletes one audit on the server, addressed by the server id of the facility given at
 * construction and the audit's server id. It returns true when the call completes and false when
 * any exception is thrown, which is logged.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.audits.DeleteAuditClient;

public class DeleteRemoteAuditTask extends AsyncTask<RemoteAudit, Void, Boolean> {

    private RemoteFacility mFacility;

    public DeleteRemoteAuditTask(RemoteFacility facility) {
        mFacility = facility;
    }

    @Override
    protected Boolean doInBackground(RemoteAudit... params) {
        Context context = NMKApplication.getContext();
        Boolean response = false;
        try {
            DeleteAuditClient deleteAuditClient = NMKApiClientManager.INSTANCE.getClient(context, DeleteAuditClient.class);
            RemoteAudit audit = params[0];
            deleteAuditClient.deleteAudit(mFacility.getFacilityId(), audit.getAuditId());
            response = true;
        } catch (Exception e) {
            response = false;
            e.printStackTrace();
        }
        return response;
    }
}
