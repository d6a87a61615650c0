/*
 * Deletes one facility on the server by its facility id on a background thread. It returns true
 * when the call returns and false when any exception is thrown, including calling execute with no
 * argument.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.facilities.DeleteFacilityClient;

public class DeleteRemoteFacilityTask extends AsyncTask<RemoteFacility, Void, Boolean> {



    @Override
    protected Boolean doInBackground(RemoteFacility... params) {

        Context context = NMKApplication.getContext();
        Boolean result=false;
        try{

            DeleteFacilityClient deleteFacilityClient = NMKApiClientManager.INSTANCE.getClient(context, DeleteFacilityClient.class) ;
            RemoteFacility facility=params[0];

            // Only the first facility passed to execute is deleted.
            deleteFacilityClient.deleteFacility(facility.getFacilityId());
            result=true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;

    }
}
