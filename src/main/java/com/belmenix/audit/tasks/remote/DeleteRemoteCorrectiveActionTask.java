/*
 * Deletes one corrective action on the server on a background thread. It walks from the action to
 * its audit item, then to the audit and its facility, to collect the four ids the delete call
 * needs. It returns true if the call returns and false if any step throws.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.correctiveaction.DeleteCorrectiveActionClient;

public class DeleteRemoteCorrectiveActionTask extends AsyncTask<RemoteCorrectiveAction, Void, Boolean> {

    @Override
    protected Boolean doInBackground(RemoteCorrectiveAction... params) {
        Context context = NMKApplication.getContext();
        Boolean result=false;
        try{

            DeleteCorrectiveActionClient deleteMediaClient = NMKApiClientManager.INSTANCE.getClient(context ,
                    DeleteCorrectiveActionClient.class) ;
            RemoteCorrectiveAction media=params[0];
            // The ids come from the links on the passed object itself. The action must therefore
            // carry an audit item whose audit carries a facility; a missing link throws and gives
            // false.
            RemoteAuditItem item = media.getmItemsAudit();
            RemoteAudit audit = item.getAudit();
            RemoteFacility facility = audit.getFacility();
            deleteMediaClient.detletCorrectiveAction(facility.getFacilityId() , audit.getAuditId() ,
                    item.getAuditItemId() , media.getmCAItemId());
            result=true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;

    }
}
