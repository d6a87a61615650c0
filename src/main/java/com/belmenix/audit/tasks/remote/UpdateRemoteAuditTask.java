/*
 * Pushes one audit to the server under the facility given at construction, after stamping the
 * audit with a new update time. Success returns the same audit object. A failed request returns
 * null, and when the server answered with status 422 the parsed validation error is kept for the
 * caller to read through getRemoteAuditError after the task ends.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.AuditContainer;
import com.belmenix.audit.models.remote.errors.RemoteAuditError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.audits.UpdateAuditClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateRemoteAuditTask extends AsyncTask<RemoteAudit, Void, RemoteAudit> {

    private RemoteFacility mFacility;
    private RemoteAuditError mRemoteAuditError;

    public UpdateRemoteAuditTask(RemoteFacility facility) {
        mFacility = facility;
    }

    @Override
    protected RemoteAudit doInBackground(RemoteAudit... params) {
        Context context = NMKApplication.getContext();
        UpdateAuditClient updateAuditClient = NMKApiClientManager.INSTANCE.getClient(context, UpdateAuditClient.class);
        RemoteAudit audit;

        try {
            audit = params[0];
            // The stamp is written into the caller's audit before the request, so it stays even
            // when the request fails.
            audit.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            updateAuditClient.updateAudit(mFacility.getFacilityId(), audit.getAuditId(), new AuditContainer(audit));
        } catch (RetrofitError e) {
            e.printStackTrace(); // Print the stacktrace.
            Response r = e.getResponse(); // Get the response.
            // Without a response there is no status to inspect, so null is returned with no error
            // recorded.
            if (r != null) {
                switch (r.getStatus()) {
                    /**
                     * The server returned an error.
                     */
                    case 422:
                        // We cast the body of the error into an audit container.
                        AuditContainer auditContainer = (AuditContainer) e.getBodyAs(AuditContainer.class);
                        // Set a global variable so we can use it on a later step.
                        mRemoteAuditError = auditContainer.getAuditError();
                        break;
                    default:
                        break;
                }
            }
            // For statuses other than 422 no error is recorded, so null with a null error means a
            // failure without details.
            return null;
        }

        return audit;
    }

    public RemoteAuditError getRemoteAuditError(){
        return mRemoteAuditError;
    }
}
