/*
 * Creates one facility on the server from the first parameter and returns the server's copy, or
 * null when the call throws a Retrofit error. For HTTP 422 the validation error from the response
 * body is kept and exposed through getRemoteFacilityError.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.FacilityContainer;
import com.belmenix.audit.models.remote.errors.RemoteFacilityError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.facilities.CreateFacilityClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateRemoteFacilityTask extends AsyncTask<RemoteFacility, Void, RemoteFacility> {

    /**
     * Null unless a 422 response body was parsed.
     */
    private RemoteFacilityError mRemoteFacilityError;

    @Override
    protected RemoteFacility doInBackground(RemoteFacility... params) {
        RemoteFacility facility = null;
        Context context = NMKApplication.getContext();
        CreateFacilityClient client = NMKApiClientManager.INSTANCE.getClient(context, CreateFacilityClient.class);
        try {
            RemoteFacility inputFacility = params[0];
            // The creation time is written into the caller's object before the request, so it
            // changes even if the call fails.
            inputFacility.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            FacilityContainer facilityContainer = client.createFacility(new FacilityContainer(inputFacility));
            facility = facilityContainer.getFacility();
        } catch (RetrofitError error) {
            error.printStackTrace();
            Response r = error.getResponse();
            if (r != null) {
                int status = r.getStatus();
                // Only 422 is handled; other statuses and failures without a response are only
                // logged.
                switch (status) {
                    case 422:
                        FacilityContainer facilityContainer = (FacilityContainer)error.getBodyAs(FacilityContainer.class);
                        mRemoteFacilityError = facilityContainer.getFacilityError();
                        break;
                }
            }
        }

        // Null on failure, because the assignment in the try block is skipped.
        return facility;
    }

    public RemoteFacilityError getRemoteFacilityError() {
        return mRemoteFacilityError;
    }
}
