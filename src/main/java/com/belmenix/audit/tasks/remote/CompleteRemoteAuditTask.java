/*
 * Sends the completion signature for one audit to the server off the main thread, and yields true
 * only if completeAudit returned without throwing. The facility and audit given at construction
 * supply the path ids, and only the first SignatureContainer argument is sent.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.SignatureContainer;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.audits.CompleteAuditClient;

public class CompleteRemoteAuditTask extends AsyncTask<SignatureContainer, Void, Boolean> {
    private RemoteFacility mFacility;
    private RemoteAudit mAudit;

    public CompleteRemoteAuditTask(RemoteFacility facility, RemoteAudit audit) {
        mFacility = facility;
        mAudit = audit;
    }

    @Override
    protected Boolean doInBackground(SignatureContainer... params) {
        Context context = NMKApplication.getContext();
        CompleteAuditClient client = NMKApiClientManager.INSTANCE
                .getClient(context, CompleteAuditClient.class);

        try {
            SignatureContainer container = params[0];
            client.completeAudit(mFacility.getFacilityId(), mAudit.getAuditId(),
                    container);
            return true;
        } catch (Exception e) {

        }

        // Any exception, including a network error or an empty argument array, ends here with
        // false and no error detail kept.
        return false;
    }
}
