/*
 * Sends an audit report through the base task and then updates the local audit. The listener hears
 * onAuditDeleted with the raw result on each completion, including null; on success the report URL
 * from the result is copied onto the separately passed audit, which AuditDataManager.saveAudit
 * then stores with the same listener.
 */
package app.audit.tasks;

import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;

import app.core.listeners.BaseToolbarActivity;
import app.listeners.AuditListener;
import app.sync.remote.SendReportTask;

public class SubmitAuditTask extends SendReportTask {

    private final AuditListener callbacks;
    private final RemoteAudit audit;

    private final BaseToolbarActivity activity;

    public SubmitAuditTask(RemoteFacility facility, RemoteAudit item,
                            AuditListener listener,
                           RemoteAudit audit,
                            BaseToolbarActivity activity) {

        super(facility, item);
        this.callbacks = listener;
        this.audit = audit;
        this.activity = activity;

    }

    @Override
    public void onPostExecute(RemoteAudit item) {

        super.onPostExecute(item);
        callbacks.onAuditDeleted(item);
        if (item != null) {
            audit.setReportUrl(item.getReportUrl());
            AuditDataManager.saveAudit(activity, audit, callbacks);
        }

    }

}
