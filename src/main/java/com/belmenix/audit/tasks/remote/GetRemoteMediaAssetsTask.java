/*
 * Fetches one media record attached to an asset from the server on a background thread. The
 * constructor captures the facility, asset and media whose ids form the request. When no facility
 * was given, the media passed to execute is returned unchanged; otherwise it is replaced by the
 * server's copy. On a Retrofit failure the task returns null, and a 422 reply also stores a parsed
 * error that callers read through getRemoteMediaError.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.assets.media.GetMediaClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetRemoteMediaAssetsTask extends AsyncTask<RemoteMedia,Void,RemoteMedia> {

    private RemoteFacility mFacility;
    private RemoteAsset mAssets;
    private RemoteMedia mRemoteMedia;
    private RemoteMediaError mRemoteMediaError;

    public GetRemoteMediaAssetsTask(RemoteFacility mFacility, RemoteAsset assets,RemoteMedia media){
        this.mFacility = mFacility;
        this.mAssets = assets;
        this.mRemoteMedia = media;
    }

    @Override
    protected RemoteMedia doInBackground(RemoteMedia ... params) {
        Context context = NMKApplication.getContext();
        GetMediaClient client = NMKApiClientManager.INSTANCE.getClient(context, GetMediaClient.class);
        RemoteMedia media = null;
        try{
            media = params[0];
            // The value is unused. A null argument throws NullPointerException here, which is not
            // a RetrofitError and so escapes this method.
            media.getId();
            if (mFacility != null ){
                // The media id comes from the constructor's media, not the execute argument. The
                // asset must be non-null whenever the facility is.
                MediaContainer mediaContainer =client.getMedia(mFacility.getFacilityId(),mAssets.getmAssetsId(),mRemoteMedia.getMediaId());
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
                        // 422 is the HTTP status for a request the server could not process. The
                        // reply body is parsed as a MediaContainer to read its media error.
                        MediaContainer mediaContainer =(MediaContainer)error.getBodyAs(MediaContainer.class);
                        mRemoteMediaError = mediaContainer.getMediaError();
                        break;

                    default:

                        break;
                }
            }
            // Every Retrofit failure returns null, even after a 422, so callers detect failure by
            // null and check getRemoteMediaError for a reason.
            media = null;
        }
        return media;
    }

    public RemoteMediaError getRemoteMediaError(){
        return mRemoteMediaError;
    }
}
