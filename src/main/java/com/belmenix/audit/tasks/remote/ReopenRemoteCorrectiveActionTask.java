/*
 * Reopens a corrective action on the server on a background thread. The constructor captures the
 * facility, audit, audit item and corrective action that give the request path, and execute
 * supplies the action whose completion note is sent in the body. The passed action gets a new
 * updated-at stamp before the call and is returned on success. A Retrofit failure returns null,
 * and a 422 reply also stores a parsed error for getRemoteAuditItemError.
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
import com.belmenix.audit.retrofit.clients.correctiveaction.ReOpenCorrectivActionClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReopenRemoteCorrectiveActionTask extends AsyncTask<RemoteCorrectiveAction,Void,RemoteCorrectiveAction> {

    private RemoteFacility mFacility;
    private RemoteAudit mAudit;
    private RemoteCorrectiveAction memoteCorrectiveAction;
    private RemoteAuditItem mAuditItem;
    /**
     * Holds the corrective-action error parsed from a 422 reply. It is null after success or after
     * other failures.
     */
    private RemoteCorrectiveActionError mRemoteAuditItemError;

    public ReopenRemoteCorrectiveActionTask(RemoteFacility facility ,RemoteAudit audit,RemoteAuditItem auditItem,RemoteCorrectiveAction item){
        mFacility = facility;
        this.mAudit = audit;
        this.mAudit = audit;
        mAuditItem= auditItem;
        memoteCorrectiveAction=item;
    }
    @Override
    protected RemoteCorrectiveAction doInBackground(RemoteCorrectiveAction ... params) {
         Context context = NMKApplication.getContext();
         ReOpenCorrectivActionClient updateAuditItemClient = NMKApiClientManager.INSTANCE.getClient(context, ReOpenCorrectivActionClient.class);
         RemoteCorrectiveAction item = null;
        try{
            item = params[0];
            // The stamp is set on the caller's object before the request, so it stays changed even
            // when the request then fails.
            item.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            // The action id in the path comes from memoteCorrectiveAction, while the completion
            // note comes from the execute argument; the two need not be the same object. The
            // client's return value is not read, so the caller gets back its own stamped object
            // rather than a server copy.
            updateAuditItemClient.reopenCorrectiveAction(mFacility.getFacilityId(),mAudit.getAuditId(),mAuditItem.getAuditItemId(),
                        memoteCorrectiveAction.getmCAItemId(),new CompleteCorrectiveActionContainer(item.getmCompletionNote()));

        }
        catch (RetrofitError error){
            error.printStackTrace();
            Response r = error.getResponse();
            if (r != null) {
                int status = r.getStatus();
                switch (status) {
                    case 422:
                        // The 422 reply body is read as a CorrectiveActionContainer to get its
                        // corrective-action error.
                        CorrectiveActionContainer auditItemContainer =(CorrectiveActionContainer)error.getBodyAs(CorrectiveActionContainer.class);
                        mRemoteAuditItemError = auditItemContainer.getmCorrectionActionError();
                        break;

                    default:

                        break;
                }
            }
            // Null tells the caller the reopen failed, whatever the status, though the passed item
            // already carries the new stamp.
            item = null;
        }
        return item;
    }

    public RemoteCorrectiveActionError getRemoteAuditItemError(){
        return mRemoteAuditItemError;
    }
}
