/*
 * Creates an asset under a facility on the server in the background and returns the server's copy,
 * linked to the local facility. With a null facility no request is made, and the input asset comes
 * back with only its createdAt stamp set. On a RetrofitError the result is null; a 422 response
 * also stores the asset validation error for the getter.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.AssetContainer;
import com.belmenix.audit.models.remote.errors.RemoteAssetsError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.assets.CreateAssetsClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateRemoteAssetTask extends AsyncTask<RemoteAsset, Void, RemoteAsset> {
    private RemoteFacility mFacility;
    /**
     * Set only from a 422 response body; it stays null after success and after any other failure.
     */
    private RemoteAssetsError mRemoteAuditItemError;

    public CreateRemoteAssetTask(RemoteFacility facility) {
        mFacility = facility;
    }

    public RemoteAssetsError getmRemoteAuditItemError() {
        return mRemoteAuditItemError;
    }

    public void setmRemoteAuditItemError(
            RemoteAssetsError mRemoteAuditItemError) {
        this.mRemoteAuditItemError = mRemoteAuditItemError;
    }

    @Override
    protected RemoteAsset doInBackground(RemoteAsset... params) {
        Context context = NMKApplication.getContext();
        CreateAssetsClient client = NMKApiClientManager.INSTANCE.getClient(context, CreateAssetsClient.class);

        RemoteAsset asset;
        try {
            asset = params[0];
            asset.setCreatedAt(DateUtil
                    .getDateForUpdateAtAndCreatedAt());
            // Trace: with a null facility the method returns params[0] with only createdAt
            // changed, and no server call is made.
            if (mFacility != null) {
                AssetContainer assetContainer = client.creataAsset(mFacility.getFacilityId(), new AssetContainer(asset));
                // From here the result is the object parsed from the server response, not the
                // input asset.
                asset = assetContainer.getmAssets();
                // Links the result to the facility's getId() value, separate from the
                // getFacilityId() used in the request path.
                asset.setmLocalFaclity(mFacility.getId());
            }

        } catch (RetrofitError e) {
            e.printStackTrace();

            Response r = e.getResponse();
            // Cleared before the status check, so every RetrofitError yields a null result
            // whatever the status.
            asset = null;
            if (r != null) {
                int status = r.getStatus();
                switch (status) {
                    case 422: // Unprocessable entity
                        AssetContainer assetContainer = (AssetContainer) e
                                .getBodyAs(AssetContainer.class);
                        mRemoteAuditItemError = assetContainer
                                .getmAssetsError();
                        break;
                }
            }
        }

        return asset;
    }
}
