/*
 * Deletes one media object of an asset on the server, addressed by the facility and asset server
 * ids and the media's server id. It returns true when the call completes and false on any
 * exception, which is logged.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.assets.media.DeleteMediaClient;

public class DeleteRemoteAssetsMediaTask extends AsyncTask<RemoteMedia, Void, Boolean> {
    private RemoteFacility mFacility;
    private RemoteAsset mAssets;

    public DeleteRemoteAssetsMediaTask(RemoteFacility facility, RemoteAsset assets) {
        mFacility = facility;
        mAssets = assets;
    }

    @Override
    protected Boolean doInBackground(RemoteMedia... params) {
        Context context = NMKApplication.getContext();
        Boolean response = false;
        // Catches every Exception, including null parents or a missing parameter, so
        // doInBackground returns false rather than throwing.
        try {
        DeleteMediaClient deleteAuditItemClient = NMKApiClientManager.INSTANCE.getClient(context, DeleteMediaClient.class);
        RemoteMedia media = params[0];
        Long mediaId = media.getMediaId();
        deleteAuditItemClient.deleteMedia(mFacility.getFacilityId(),mAssets.getmAssetsId(),mediaId);
        response = true;
        } catch (Exception e) {
            response = false;
            e.printStackTrace();
        }
        return response;
    }
}
