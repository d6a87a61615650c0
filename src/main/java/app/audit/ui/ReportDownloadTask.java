package app.audit.ui;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;

import app.sync.remote.ReportPdfDownloadTask;

/**
 * Downloads the report of a facility while the audit fragment shows its progress.
 *
 */
public class ReportDownloadTask extends ReportPdfDownloadTask {

    private final RemoteAudit audit;
    private final AuditFragment auditFragment;

    public ReportDownloadTask(AuditFragment auditFragment,
            RemoteFacility facility, RemoteAudit audit) {
        super(facility);
        this.auditFragment = auditFragment;
        this.audit = audit;
    }

    @Override
    public void onPreExecute() {
        // super runs first. The status shown here stays until onPostExecute hides it.
        super.onPreExecute();

        // Show dialog while downloading the report.
        auditFragment.showStatus(R.string.progress_downloading_report,
                R.string.progress_this_might_take_a_few_seconds);
    }

    @Override
    public void onPostExecute(String path) {
        super.onPostExecute(path);

        // Remove the downloading dialog.
        auditFragment.hideProgress();

        if (path != null) {
            auditFragment.openReport(path);
        }
    }

}
