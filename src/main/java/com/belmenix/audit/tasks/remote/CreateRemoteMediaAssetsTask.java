/*
 * Uploads one media object for an asset of a facility and returns the server's copy linked back to
 * local data. The request is addressed by the facility and asset server ids. The response is given
 * the media's local id and the asset's local id and object. A Retrofit failure gives null, and a
 * 422 validation error is kept for getRemoteMediaError.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainer;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.assets.media.CreateMediaClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateRemoteMediaAssetsTask extends AsyncTask<RemoteMedia, Void, RemoteMedia> {
    private RemoteFacility mFacility;
    private RemoteMediaError mRemoteMediaError;
    /**
     * Asset the media belongs to; its server id addresses the request and its local id becomes the
     * result's foreign key.
     */
    private RemoteAsset mAssets;

    public CreateRemoteMediaAssetsTask (RemoteFacility facility, RemoteAsset assets) {
        mFacility = facility;
        mAssets = assets;
    }

    @Override
    protected RemoteMedia doInBackground(RemoteMedia... params) {
        Context context = NMKApplication.getContext();
        CreateMediaClient client = NMKApiClientManager.INSTANCE.getClient(context, CreateMediaClient.class);

        RemoteMedia mdeiaAssets = null;

        try {
            RemoteMedia remoteMedia = params[0];
            remoteMedia.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            // The local id is saved before the call and written onto the response, so the result
            // maps to the same local record.
            Long mediaLocalId = remoteMedia.getId();
            MediaContainer mediaContainer = client.createMedia(mFacility.getFacilityId(),mAssets.getmAssetsId(), new MediaRequestContainer(remoteMedia,
                    remoteMedia.getName().split("\\.")[0]));
            mdeiaAssets = mediaContainer.getMedia();
            mdeiaAssets.setId(mediaLocalId);
            mdeiaAssets.setmAssetFKId(mAssets.getId());
            mdeiaAssets.setmAssets(mAssets);

        } catch (RetrofitError error) {
            error.printStackTrace();
            Response r = error.getResponse();
            if (r != null) {
                int status = r.getStatus();
                switch (status) {
                    case 422:
                        // Other statuses and failures without a response leave the error field
                        // null.
                        MediaContainer mediaContainer = (MediaContainer)error.getBodyAs(MediaContainer.class);
                        mRemoteMediaError = mediaContainer.getMediaError();
                        break;
                }
            }
        }
        return mdeiaAssets;
    }

    public RemoteMediaError getRemoteMediaError() {
        return mRemoteMediaError;
    }
}
