/*
 * Sends an edited audit item to the server on a background thread. The constructor captures the
 * facility and audit whose ids form the request path. The item passed to execute is stamped with a
 * new updated-at time, wrapped in an AuditItemContainer and sent. On success the same item object
 * is returned, not a server copy; a Retrofit failure returns null, and a 422 reply also stores a
 * parsed error.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.AuditItemContainer;
import com.belmenix.audit.models.remote.errors.RemoteAuditItemError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.auditItems.UpdateAuditItemClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateRemoteAuditItemTask extends AsyncTask<RemoteAuditItem,Void,RemoteAuditItem> {

    private RemoteFacility mFacility;
    private RemoteAudit mAudit;
    private RemoteAuditItemError mRemoteAuditItemError;

    public UpdateRemoteAuditItemTask(RemoteFacility facility , RemoteAudit audit){
        mFacility = facility;
        this.mAudit = audit;
    }
    @Override
    protected RemoteAuditItem doInBackground(RemoteAuditItem ... params) {
         Context context = NMKApplication.getContext();
         UpdateAuditItemClient updateAuditItemClient = NMKApiClientManager.INSTANCE.getClient(context, UpdateAuditItemClient.class);
         RemoteAuditItem item = null;
        try{
            item = params[0];
            // The stamp goes on the caller's object before the request, so it remains even if the
            // update fails.
            item.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            // The server's reply is not read. Facility and audit must be non-null, since a
            // NullPointerException here is not caught.
            updateAuditItemClient.updateAuditItem(mFacility.getFacilityId(),mAudit.getAuditId(),item.getAuditItemId(),
                        new AuditItemContainer(item));

        }
        catch (RetrofitError error){
            error.printStackTrace();
            Response r = error.getResponse();
            if (r != null) {
                int status = r.getStatus();
                switch (status) {
                    case 422:
                        // The 422 reply body is parsed as an AuditItemContainer to extract the
                        // audit item error.
                        AuditItemContainer auditItemContainer =(AuditItemContainer)error.getBodyAs(AuditItemContainer.class);
                        mRemoteAuditItemError = auditItemContainer.getAuditItemError();
                        break;

                    default:

                        break;
                }
            }
            // Null marks failure for the caller whatever the status; only a 422 also leaves an
            // error behind.
            item = null;
        }
        return item;
    }

    public RemoteAuditItemError getRemoteAuditItemError(){
        return mRemoteAuditItemError;
    }
}
