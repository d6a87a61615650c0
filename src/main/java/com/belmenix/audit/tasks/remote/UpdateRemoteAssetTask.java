/*
 * Sends an edited asset to the server on a background thread and returns the server's copy. The
 * constructor captures the facility whose id forms the request path. The asset passed to execute
 * gets a fresh updated-at stamp and is wrapped in an AssetContainer as the body. The returned
 * asset is tagged with the facility's getId value, and any caught failure returns null.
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
import com.belmenix.audit.retrofit.clients.assets.UpdateAssetsClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateRemoteAssetTask extends AsyncTask<RemoteAsset,Void,RemoteAsset> {
    private RemoteFacility mFacility;
    /**
     * Holds the asset error parsed from a 422 reply. It is otherwise null unless set through the
     * setter below.
     */
    private RemoteAssetsError mRemoteAuditItemError;


    public RemoteAssetsError getmRemoteAuditItemError() {
        return mRemoteAuditItemError;
    }

    public void setmRemoteAuditItemError(RemoteAssetsError mRemoteAuditItemError) {
        this.mRemoteAuditItemError = mRemoteAuditItemError;
    }

    public UpdateRemoteAssetTask(RemoteFacility facility){
        mFacility = facility;
    }
    @Override
    protected RemoteAsset doInBackground(RemoteAsset ... params) {
        Context context = NMKApplication.getContext();
        UpdateAssetsClient client = NMKApiClientManager.INSTANCE.getClient(context, UpdateAssetsClient.class);

        try{
            RemoteAsset item = params[0];
            // The stamp lands on the caller's asset before the request and remains even if the
            // update fails.
            item.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            AssetContainer assetContainer =client.updateAssets(mFacility.getFacilityId(),
                    item.getmAssetsId(),new AssetContainer(item));
            RemoteAsset itema = assetContainer.getmAssets();
            // Copies the facility's getId value onto the returned asset; getFacilityId is the id
            // used in the request path.
            itema.setmLocalFaclity(mFacility.getId());
            return itema;
        }
        catch (NullPointerException nullPointerException){

        }
        catch (RetrofitError error){
            error.printStackTrace();
            Response r = error.getResponse();
            if (r != null) {
                int status = r.getStatus();
                switch (status) {
                    // The 422 reply body is parsed as an AssetContainer to read its assets error.
                    case 422:
                        AssetContainer assetContainer =(AssetContainer)error.getBodyAs(AssetContainer.class);
                        mRemoteAuditItemError = assetContainer.getmAssetsError();
                        break;

                    default:

                        break;
                }
            }
        }
        // Reached after a NullPointerException, such as a null facility or a reply with no asset,
        // or after any Retrofit failure. Neither is rethrown, so null is the only sign of failure.
        return null;
    }
}
