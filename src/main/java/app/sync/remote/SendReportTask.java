/*
 * Asks the server to send an audit's report for the given facility, returning the audit from the
 * reply. sendReport can be called directly or through execute. It blocks on
 * SyncHelpers.awaitQueueIdle before making the request.
 */
package app.sync.remote;

import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.retrofit.clients.audits.ReportAuditClient;

import app.network.ApiClient;
import app.sync.SyncHelpers;

public class SendReportTask extends AsyncTask<Void, Void, RemoteAudit> {

    private final RemoteFacility mFacility;
    private final RemoteAudit mAudit;

    public SendReportTask(RemoteFacility facility, RemoteAudit selectedAudit) {
        mFacility = facility;
        mAudit = selectedAudit;
    }

    @Override
    public RemoteAudit doInBackground(Void... params) {
        return sendReport();
    }

    public RemoteAudit sendReport() {
        NMKApplication.getAppContext();
        ReportAuditClient reportAuditClient = ApiClient.INSTANCE.createService(ReportAuditClient.class);

        try {
            SyncHelpers.awaitQueueIdle();

            return reportAuditClient.sendReport(mFacility.getFacilityId(), mAudit.getAuditId()).getAudit();
        } catch (Exception e) {
            // Any exception, whether from the wait or from the request, gives null and is not
            // logged.
            return null;
        }
    }
}
