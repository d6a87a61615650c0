/*
 * Uploads one media object under a corrective action, addressed by the server ids of its facility,
 * audit, audit item and corrective action. The server copy is given the media's local id and the
 * corrective action's local id and object. If any of the four parents is null, no request is made
 * and the input media is returned unchanged. A Retrofit failure returns null, and a 422 validation
 * error is kept for getRemoteMediaError.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainer;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.correctiveaction.media.CreateMediaClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateRemoteMediaCATask extends AsyncTask<RemoteMedia, Void, RemoteMedia> {

    private RemoteFacility mFacility;
    private RemoteAudit mAudit;
    private RemoteAuditItem mAuditItem;
    /**
     * Null unless a 422 response body was parsed.
     */
    private RemoteMediaError mRemoteMediaError;
    private RemoteCorrectiveAction mCorrectiveAction;

    public CreateRemoteMediaCATask(RemoteFacility facility, RemoteAudit audit, RemoteAuditItem auditItem,RemoteCorrectiveAction pCorrectiveAction ) {
        mFacility = facility;
        mAudit = audit;
        mAuditItem = auditItem;
        mCorrectiveAction = pCorrectiveAction;
    }

    @Override
    protected RemoteMedia doInBackground(RemoteMedia... params) {
        Context context = NMKApplication.getContext();
        CreateMediaClient client = NMKApiClientManager.INSTANCE.getClient(context, CreateMediaClient.class);

        RemoteMedia media = null;

        try {
            RemoteMedia remoteMedia = params[0];
            // Without all parents the input media is returned unchanged
            media = remoteMedia;
            if (mFacility != null && mAudit != null && mAuditItem != null && mCorrectiveAction != null) {
                // The creation time is set only when the request will be sent, so the skipped case
                // leaves the input untouched.
                remoteMedia.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
                // Kept before the call so the returned copy maps to the same local record.
                Long mediaLocalId = remoteMedia.getId();
                MediaContainer mediaContainer = client.createMedia(mFacility.getFacilityId(), mAudit.getAuditId(), mAuditItem.getAuditItemId(),
                        mCorrectiveAction.getmCAItemId(),new MediaRequestContainer(remoteMedia,
                                remoteMedia.getName().split("\\.")[0]));
                media = mediaContainer.getMedia();
                media.setId(mediaLocalId);
                // Links the result to the local corrective action by id and by object.
                media.setmCAFKId(mCorrectiveAction.getId());
                media.setmCorrectiveAction(mCorrectiveAction);
            }

        } catch (RetrofitError error) {
            error.printStackTrace();
            Response r = error.getResponse();
            if (r != null) {
                int status = r.getStatus();
                switch (status) {
                    case 422: //UNPROCESSABLE ENTITY
                        MediaContainer mediaContainer = (MediaContainer)error.getBodyAs(MediaContainer.class);
                        mRemoteMediaError = mediaContainer.getMediaError();
                        break;
                }
            }
            // Replaces the input media set earlier, so a failed upload returns null rather than
            // the unsent media.
            media = null;
        }
        return media;
    }

    public RemoteMediaError getRemoteMediaError() {
        return mRemoteMediaError;
    }
}
