/*
 * Creates one audit item under an audit on the server in the background and returns the server's
 * copy, tied back to the local audit. The facility and audit given at construction supply the
 * request path. The first execute argument is stamped with createdAt and sent wrapped in an
 * AuditItemContainer. On a RetrofitError the result is null; a 422 response also stores the
 * validation error exposed by getRemoteAuditItemError.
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
import com.belmenix.audit.retrofit.clients.auditItems.CreateAuditItemClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateRemoteAuditItemTask extends AsyncTask<RemoteAuditItem, Void, RemoteAuditItem> {
    private RemoteFacility mFacility;
    private RemoteAudit mAudit;
    private RemoteAuditItemError mRemoteAuditItemError;

    public CreateRemoteAuditItemTask(RemoteFacility facility,
                                     RemoteAudit audit) {
        mFacility = facility;
        mAudit = audit;

    }

    @Override
    protected RemoteAuditItem doInBackground(RemoteAuditItem... params) {
        Context context = NMKApplication.getContext();
        CreateAuditItemClient client = NMKApiClientManager.INSTANCE
                .getClient(context, CreateAuditItemClient.class);

        // Starts null so every caught RetrofitError falls through to a null result.
        RemoteAuditItem auditItem = null;

        try {
            RemoteAuditItem item = params[0];
            item.setCreatedAt(DateUtil
                    .getDateForUpdateAtAndCreatedAt());
            AuditItemContainer auditItemContainer = client
                    .createAuditItem(mFacility.getFacilityId(),
                            mAudit.getAuditId(), new AuditItemContainer(item));
            // The result is the item parsed from the response, not the input object passed to
            // execute.
            auditItem = auditItemContainer.getAuditItem();
            // The response carries no local links, so the audit's getId() value and the audit
            // object itself are attached here for later use.
            auditItem.setLocalAuditId(mAudit.getId());
            auditItem.setAudit(mAudit);
        } catch (RetrofitError e) {
            e.printStackTrace();

            Response r = e.getResponse();
            if (r != null) {
                int status = r.getStatus();
                switch (status) {
                    // Only a 422 body is parsed into an AuditItemContainer for its error; other
                    // statuses, or a failure with no response, leave the error null.
                    case 422: // Unprocessable entity
                        AuditItemContainer auditItemContainer = (AuditItemContainer) e
                                .getBodyAs(AuditItemContainer.class);
                        mRemoteAuditItemError = auditItemContainer
                                .getAuditItemError();
                        break;
                }
            }
        }

        return auditItem;
    }

    /**
     * Non-null only after a 422 response; only RetrofitError is caught, so other exceptions, such
     * as a null facility, leave doInBackground uncaught.
     */
    public RemoteAuditItemError getRemoteAuditItemError() {
        return mRemoteAuditItemError;
    }
}
