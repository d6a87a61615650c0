package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.FacilityContainer;
import com.belmenix.audit.models.remote.errors.RemoteFacilityError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.facilities.UpdateFacilityClient;
import com.belmenix.audit.utils.DateUtil;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Updates a facility on the server, addressed by the facility's own id. Returns the facility, or
 * null on a Retrofit failure.
 */
public class UpdateRemoteFacilityTask extends AsyncTask<RemoteFacility, Void, RemoteFacility> {

    private RemoteFacilityError mRemoteFacilityError;

    @Override
    protected RemoteFacility doInBackground(RemoteFacility... params) {
        Context context = NMKApplication.getContext();
        UpdateFacilityClient updateFacilityClient = NMKApiClientManager.INSTANCE.getClient(context ,UpdateFacilityClient.class);
        RemoteFacility facility;

        // Try to update the facility on the server.
        try {
            facility = params[0];
            // This is set before the call, so the passed facility keeps the new timestamp even if
            // the request fails.
            facility.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            updateFacilityClient.updateFacility(facility.getFacilityId(),new FacilityContainer(facility));
        } catch (RetrofitError e) {

            e.printStackTrace(); // Print the stacktrace.
            Response r = e.getResponse(); // Get the response.
            if (r != null) {
                switch (r.getStatus()) {
                    /**
                     * The server returned an error.
                     */
                    case 422:
                        // We cast the body of the error into a facility container.
                        FacilityContainer facilityContainer = (FacilityContainer) e.getBodyAs(FacilityContainer.class);
                        // Set a global variable so we can use it on a later step.
                        mRemoteFacilityError = facilityContainer.getFacilityError();
                        break;
                    default:
                        break;
                }
            }
            // A 422 response stores the server's error. Other statuses, and failures with no
            // response at all, only return null.
            return null;
        }
        return facility;
    }

    /**
     * Null unless a run of this task got a 422 response. Read it after doInBackground has
     * returned.
     */
    public RemoteFacilityError getRemoteFacilityError(){
        return mRemoteFacilityError;
    }
}
