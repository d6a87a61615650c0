/*
 * Asks the server to send the report for one audit of a facility, both given to the constructor,
 * and returns the audit from the response. Any exception gives null and is discarded without
 * logging.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.audits.ReportAuditClient;
import com.belmenix.audit.sync.UploadQueue;

public class ReportRemoteAuditTask extends AsyncTask<Void, Void, RemoteAudit> {

    private RemoteFacility mFacility;
    private RemoteAudit mAudit;

    public ReportRemoteAuditTask(RemoteFacility facility, RemoteAudit audit) {
        this.mFacility = facility;
        this.mAudit = audit;
    }

    @Override
    protected RemoteAudit doInBackground(Void... params) {
        Context ctx = NMKApplication.getContext();
        ReportAuditClient client = NMKApiClientManager.INSTANCE
            .getClient(ctx, ReportAuditClient.class);

        try {

            // UploadQueue.finish() runs before the report request, so the request is made only
            // after that call returns normally. If it throws, no report is requested.
            UploadQueue.finish();

            return client.sendReport(mFacility.getFacilityId(), mAudit.getAuditId())
                .getAudit();
        } catch (Exception e) {
        }

        return null;
    }
}
