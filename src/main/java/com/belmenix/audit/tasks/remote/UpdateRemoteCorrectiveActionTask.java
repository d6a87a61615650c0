/*
 * Sends an update for one corrective action of an audit item, addressed by facility, audit, audit
 * item and corrective action ids taken from the objects given at construction. Rather than sending
 * the passed action, it builds a fresh action holding only the due date, action text, responsible
 * person id, the linked audit item and a new update time. Success returns the passed action with
 * its update time refreshed. A failed request returns null, and a 422 reply leaves its parsed
 * error readable through getRemoteCaError.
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
import com.belmenix.audit.retrofit.clients.correctiveaction.UpdateCorrectiveActionClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateRemoteCorrectiveActionTask extends AsyncTask<RemoteCorrectiveAction, Void, RemoteCorrectiveAction> {

    private RemoteFacility mFacility;
    /**
     * Set only when the server rejects the update with status 422; otherwise it stays null.
     */
    private RemoteCorrectiveActionError mRemoteAuditItemError;
    private RemoteAuditItem mAuditItem;
    private RemoteAudit mAudit;
    private RemoteCorrectiveAction actionsCorrective;

    public UpdateRemoteCorrectiveActionTask(RemoteFacility facility, RemoteAudit audit, RemoteAuditItem auditItem, RemoteCorrectiveAction action) {
        mFacility = facility;
        mAudit = audit;
        mAuditItem = auditItem;
        this.actionsCorrective = action;
    }

    @Override
    protected RemoteCorrectiveAction doInBackground(RemoteCorrectiveAction... params) {
        Context context = NMKApplication.getContext();
        UpdateCorrectiveActionClient updateAuditItemClient = NMKApiClientManager.INSTANCE.getClient(context, UpdateCorrectiveActionClient.class);
        RemoteCorrectiveAction action;
        try {
            action = params[0];
            action.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            // The request body is built from this copy, so only the fields set on it below are
            // taken from the passed action.
            RemoteCorrectiveAction remotetemp2 = new RemoteCorrectiveAction(action.getmDueDate());
            remotetemp2.setmAction(action.getmAction());
            remotetemp2.setmPersonReposnsableID(action.getmPersonReposnsableID());
            remotetemp2.setmItemsAudit(mAuditItem);
            // The local audit item id comes from mAuditItem, which must be non-null, and matches
            // the audit item id used in the request path.
            remotetemp2.setmLocalAuditItemId(mAuditItem.getAuditItemId());
            remotetemp2.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            // The corrective action id in the path comes from the action given to the constructor,
            // not from params[0], so the update targets the constructor's action even if params[0]
            // holds a different one.
            updateAuditItemClient.updateCorrectiveAction(mFacility.getFacilityId(),mAudit.getAuditId(),mAuditItem.getAuditItemId(),actionsCorrective.getmCAItemId(), new CorrectiveActionContainer(remotetemp2));
        } catch (RetrofitError e) {
            e.printStackTrace();
            Response r = e.getResponse();
            if (r != null) {
                switch (r.getStatus()) {
                    /**
                     * The server returned an error.
                     */
                    case 422:
                        // We cast the body of the error into a corrective action container.
                        CorrectiveActionContainer auditItemContainer = (CorrectiveActionContainer) e.getBodyAs(CorrectiveActionContainer.class);
                        // Set a global variable so we can use it on a later step.
                        mRemoteAuditItemError = auditItemContainer.getmCorrectionActionError();

                        break;
                    default:
                        break;
                }
            }
            return null;
        }
        return action;
    }

    public RemoteCorrectiveActionError getRemoteCaError() {
        return mRemoteAuditItemError;
    }

}
