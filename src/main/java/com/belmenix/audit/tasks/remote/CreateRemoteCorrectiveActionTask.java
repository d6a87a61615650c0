/*
 * Creates one corrective action on the server under the facility, audit and audit item given at
 * construction, using each parent's server id in the request. The server's copy is returned with
 * the local audit item id set on it. On a Retrofit failure the result is null, and for HTTP 422
 * the parsed validation error is kept for getRemoteCorrectiveActionError.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.CorrectiveActionContainer;
import com.belmenix.audit.models.remote.errors.RemoteCorrectiveActionError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.correctiveaction.CreateCorrectiveActionClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateRemoteCorrectiveActionTask extends AsyncTask<RemoteCorrectiveAction, Void, RemoteCorrectiveAction> {

    /**
     * Null unless a 422 response body was parsed.
     */
    private RemoteCorrectiveActionError mRemoteAuditItemError;
    private RemoteFacility mFacility;
    private RemoteAudit mAudit;
    /**
     * Audit item the action belongs to; its server id addresses the request and its local id is
     * copied onto the result.
     */
    private RemoteAuditItem mItemsAudit;


    public CreateRemoteCorrectiveActionTask (RemoteFacility facility, RemoteAudit audit, RemoteAuditItem pItemsAudit ) {
        mFacility = facility;
        mAudit= audit;
        mItemsAudit = pItemsAudit;
    }

    @Override
    protected RemoteCorrectiveAction doInBackground(RemoteCorrectiveAction... params) {
        RemoteCorrectiveAction mCorrectiveAction = null;
        Context context = NMKApplication.getContext();
        CreateCorrectiveActionClient createCorrectiveActionClient = NMKApiClientManager.INSTANCE.getClient(context, CreateCorrectiveActionClient.class);

        try {
            RemoteCorrectiveAction ca = params[0];
            // Sets the creation time on the caller's object before sending, so the input changes
            // even if the call fails.
            ca.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

            CorrectiveActionContainer auditItemContainer = createCorrectiveActionClient.createCorrectiveAction(mFacility.getFacilityId(),mAudit.getAuditId(),mItemsAudit.getAuditItemId(), new CorrectiveActionContainer(ca));
            mCorrectiveAction = auditItemContainer.getmCorrectiveAction();
            // Stores the local audit item id on the server copy so the result can be matched to
            // the local audit item.
            mCorrectiveAction.setmLocalAuditItemId(mItemsAudit.getId());
        } catch (RetrofitError error) {
            error.printStackTrace();
            Response r = error.getResponse();
            if (r != null) {
                int status = r.getStatus();
                switch (status) {
                    case 422:
                        // Other statuses, and errors with no response such as network failures,
                        // leave the error field null.
                        CorrectiveActionContainer auditItemContainer = (CorrectiveActionContainer)error.getBodyAs(CorrectiveActionContainer.class);
                        mRemoteAuditItemError = auditItemContainer.getmCorrectionActionError();
                        break;
                }
            }
        }
        // Null when the call failed, because the assignment in the try block is skipped.
        return mCorrectiveAction;
    }

    public RemoteCorrectiveActionError getRemoteCorrectiveActionError() {
        return mRemoteAuditItemError;
    }
}
