/*
 * Fetches one media record attached to a corrective action from the server on a background thread.
 * The constructor captures the facility, audit, audit item, corrective action and media whose ids
 * form the request path. When all four path objects are non-null, the server's copy is returned;
 * otherwise the media passed to execute comes back unchanged. Retrofit failures return null, and a
 * 422 reply also stores a parsed error for getRemoteMediaError.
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
import com.belmenix.audit.models.remote.errors.RemoteMediaError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.correctiveaction.media.GetMediaClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetRemoteMediaCATask extends AsyncTask<RemoteMedia,Void,RemoteMedia> {

    private RemoteFacility mFacility;
    private RemoteAudit mAudit;
    private RemoteAuditItem mAuditItem;
    private RemoteCorrectiveAction mCorrectiveAction;
    private RemoteMedia mRemoteMedia;
    /**
     * Set only when the server answers 422. It stays null after success or after other failures.
     */
    private RemoteMediaError mRemoteMediaError;

    public GetRemoteMediaCATask(RemoteFacility mFacility, RemoteAudit audit, RemoteAuditItem auditItem, RemoteCorrectiveAction correctiveAction, RemoteMedia media){
        this.mFacility = mFacility;
        this.mAudit = audit;
        this.mAuditItem = auditItem;
        this.mCorrectiveAction = correctiveAction;
        this.mRemoteMedia = media;
    }

    @Override
    protected RemoteMedia doInBackground(RemoteMedia ... params) {
        Context context = NMKApplication.getContext();
        GetMediaClient client = NMKApiClientManager.INSTANCE.getClient(context, GetMediaClient.class);
        RemoteMedia media = null;
        try{
            media = params[0];
            // The value is unused. A null argument throws NullPointerException here, which the
            // RetrofitError catch does not handle.
            media.getId();
            // If any of the four path objects is null, no request is made. For example, a null
            // audit item returns params[0] as it came in.
            if (mFacility != null && mAudit != null && mAuditItem != null && mCorrectiveAction != null){
                // The media id is taken from mRemoteMedia, the media given to the constructor, not
                // from the execute argument.
                MediaContainer mediaContainer =client.getMedia(mFacility.getFacilityId(),mAudit.getAuditId(),
                        mAuditItem.getAuditItemId(),mCorrectiveAction.getmCAItemId(),mRemoteMedia.getMediaId());
                media = mediaContainer.getMedia();
            }

        }
        catch (RetrofitError error){
            error.printStackTrace();
            Response r = error.getResponse();
            if (r != null) {
                int status = r.getStatus();
                switch (status) {
                    case 422:
                        // getBodyAs parses the 422 reply body into a MediaContainer, from which
                        // the media error is read.
                        MediaContainer mediaContainer =(MediaContainer)error.getBodyAs(MediaContainer.class);
                        mRemoteMediaError = mediaContainer.getMediaError();
                        break;

                    default:

                        break;
                }
            }
            // Other statuses, and failures with no response such as network errors, leave the
            // error null but still return null.
            media = null;
        }
        return media;
    }

    public RemoteMediaError getRemoteMediaError(){
        return mRemoteMediaError;
    }
}
