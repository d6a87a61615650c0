/*
 * Fetches one media record attached to an audit item from the server on a background thread. The
 * ids come from the facility, audit, audit item and media captured by the constructor. The
 * server's copy is returned; any Retrofit failure returns null, and a 422 reply also stores a
 * parsed error for getRemoteMediaError.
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
import com.belmenix.audit.models.remote.errors.RemoteMediaError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.files.GetMediaClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetRemoteMediaTask extends AsyncTask<RemoteMedia,Void,RemoteMedia> {

    private RemoteFacility mFacility;
    private RemoteAudit mAudit;
    private RemoteAuditItem mAuditItem;
    private RemoteMedia mRemoteMedia;
    private RemoteMediaError mRemoteMediaError;

    public GetRemoteMediaTask(RemoteFacility facility,RemoteAudit audit,RemoteAuditItem auditItem,RemoteMedia media){
        mFacility = facility;
        mAudit = audit;
        mAuditItem = auditItem;
        mRemoteMedia = media;
    }

    @Override
    protected RemoteMedia doInBackground(RemoteMedia ... params) {
        Context context = NMKApplication.getContext();
        GetMediaClient client = NMKApiClientManager.INSTANCE.getClient(context, GetMediaClient.class);
        // Stays null unless the request succeeds. Unlike the other media fetch tasks, nothing
        // falls back to the execute argument.
        RemoteMedia media = null;
        try{
            RemoteMedia media1 = params[0];
            // The value is unused. A null argument throws NullPointerException, which the catch
            // does not handle.
            media1.getId();
            // All four constructor arguments must be non-null. No check guards this call, so a
            // null one throws NullPointerException out of the method.
            MediaContainer mediaContainer =client.getMedia(mFacility.getFacilityId(),mAudit.getAuditId(),
                    mAuditItem.getAuditItemId(),mRemoteMedia.getMediaId());
            media = mediaContainer.getMedia();

        }
        catch (RetrofitError error){
            error.printStackTrace();
            Response r = error.getResponse();
            if (r != null) {
                int status = r.getStatus();
                switch (status) {
                    case 422:
                        // The 422 reply body is parsed as a MediaContainer to read its media
                        // error.
                        MediaContainer mediaContainer =(MediaContainer)error.getBodyAs(MediaContainer.class);
                        mRemoteMediaError = mediaContainer.getMediaError();
                        break;

                    default:

                        break;
                }
            }
        }
        // Null here means the request failed. After a 422, getRemoteMediaError holds the parsed
        // reason.
        return media;
    }

    public RemoteMediaError getRemoteMediaError(){
        return mRemoteMediaError;
    }
}
