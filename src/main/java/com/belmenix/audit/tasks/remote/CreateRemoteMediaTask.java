/*
 * Uploads one media object under an audit item, addressed by the server ids of its facility, audit
 * and audit item, and returns the server's copy linked back to local data. The result gets the
 * media's local id and the audit item's local id and object, and its content is cleared. A
 * Retrofit failure returns null, and a 422 validation error is kept for getRemoteMediaError.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainer;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.files.CreateMediaClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateRemoteMediaTask extends AsyncTask<RemoteMedia, Void, RemoteMedia> {

    /**
     * The ids of all three parents are read without a null check when the task runs.
     */
    private RemoteFacility mFacility;
    private RemoteAudit mAudit;
    private RemoteAuditItem mAuditItem;
    private RemoteMediaError mRemoteMediaError;

    public CreateRemoteMediaTask(RemoteFacility facility, RemoteAudit audit, RemoteAuditItem auditItem ) {
        mFacility = facility;
        mAudit = audit;
        mAuditItem = auditItem;
    }

    @Override
    protected RemoteMedia doInBackground(RemoteMedia... params) {
        Context context = NMKApplication.getContext();
        CreateMediaClient client = NMKApiClientManager.INSTANCE.getClient(context, CreateMediaClient.class);

        RemoteMedia media = null;

        try {
            RemoteMedia remoteMedia = params[0];
                remoteMedia.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
                // Saved before the call and set on the response, so the result maps to the same
                // local record.
                Long mediaLocalId = remoteMedia.getId();
                MediaContainer mediaContainer = client.createMedia(mFacility.getFacilityId(), mAudit.getAuditId(), mAuditItem.getAuditItemId(),
                        new MediaRequestContainer(remoteMedia,
                                remoteMedia.getName().split("\\.")[0]));
                media = mediaContainer.getMedia();
                media.setId(mediaLocalId);
                media.setFkAuditItemId(mAuditItem.getId());
                media.setAuditItem(mAuditItem);
                // The returned object carries no content, whatever the input held.
                media.setContent(null);

        } catch (RetrofitError error) {
            error.printStackTrace();
            Response r = error.getResponse();
            if (r != null) {
                int status = r.getStatus();
                switch (status) {
                    // Other statuses and failures without a response leave the error field null.
                    case 422: //UNPROCESSABLE ENTITY
                        MediaContainer mediaContainer = (MediaContainer)error.getBodyAs(MediaContainer.class);
                        mRemoteMediaError  = mediaContainer.getMediaError();
                        break;
                }
            }
        }
        return media;
    }

    public RemoteMediaError getRemoteMediaError() {
        return mRemoteMediaError;
    }
}
