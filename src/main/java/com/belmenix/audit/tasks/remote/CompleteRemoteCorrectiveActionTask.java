/*
 * Marks one corrective action of an audit item complete on the server in the background. The path
 * ids come from the facility, audit, audit item and action given to the constructor. The
 * completion note comes from the first execute argument, which is stamped with a createdAt value
 * and returned on success. On a RetrofitError the result is null, and a 422 response also stores
 * the parsed validation error for getRemoteAuditItemError.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.CompleteCorrectiveActionContainer;
import com.belmenix.audit.models.remote.containers.CorrectiveActionContainer;
import com.belmenix.audit.models.remote.errors.RemoteCorrectiveActionError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.correctiveaction.CompleteCorrectivActionClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CompleteRemoteCorrectiveActionTask extends
        AsyncTask<RemoteCorrectiveAction, Void, RemoteCorrectiveAction> {
    private RemoteFacility mFacility;
    private RemoteAudit mAudit;
    private RemoteAuditItem mAuditItem;
    private RemoteCorrectiveActionError mRemoteAuditItemError;
    /**
     * Supplies only the corrective-action item id for the request path; the note is taken from the
     * execute argument, which may be a different object.
     */
    private RemoteCorrectiveAction memoteCorrectiveAction;

    public CompleteRemoteCorrectiveActionTask(RemoteFacility facility,
                                              RemoteAudit audit,
                                              RemoteAuditItem auditItem,
                                              RemoteCorrectiveAction action) {
        mFacility = facility;
        mAudit = audit;
        mAudit = audit;
        mAuditItem = auditItem;
        memoteCorrectiveAction = action;

    }

    @Override
    protected RemoteCorrectiveAction doInBackground(RemoteCorrectiveAction... params) {
        Context context = NMKApplication.getContext();
        CompleteCorrectivActionClient updateAuditItemClient = NMKApiClientManager.INSTANCE.getClient(context,
                CompleteCorrectivActionClient.class);
        RemoteCorrectiveAction correctiveAction;
        try {

            correctiveAction = params[0];
            // Stamps the argument object in place; this same object is the task's result on
            // success.
            correctiveAction.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            updateAuditItemClient
                    .completeCorrectiveAction(mFacility.getFacilityId(), mAudit.getAuditId(),
                            mAuditItem.getAuditItemId(),
                            memoteCorrectiveAction.getmCAItemId(),
                            new CompleteCorrectiveActionContainer(correctiveAction.getmCompletionNote()));

        } catch (RetrofitError e) {
            e.printStackTrace();

            Response r = e.getResponse();
            if (r != null) {
                int status = r.getStatus();
                switch (status) {
                    // For a 422 the error body is parsed for the validation error; any other
                    // status, or a failure with no response, leaves the error null.
                    case 422: // Unprocessable entity
                        CorrectiveActionContainer auditItemContainer = (CorrectiveActionContainer) e
                                .getBodyAs(CorrectiveActionContainer.class);
                        mRemoteAuditItemError = auditItemContainer
                                .getmCorrectionActionError();
                        break;
                }
            }
            // A null result is the only failure signal; callers read getRemoteAuditItemError to
            // tell a validation failure from other failures.
            correctiveAction = null;
        }

        return correctiveAction;
    }

    /**
     * Non-null only after a 422 response during this task's run; only RetrofitError is caught, so
     * other exceptions leave the method.
     */
    public RemoteCorrectiveActionError getRemoteAuditItemError() {
        return mRemoteAuditItemError;
    }

}
