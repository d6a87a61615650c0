/*
 * Deletes one media file attached to an audit item on the server on a background thread. The ids
 * come from the media's own links: media to audit item to audit to facility. It returns true when
 * the call returns and false when anything throws.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.files.DeleteMediaClient;

public class DeleteRemoteMediaTask extends AsyncTask<RemoteMedia, Void, Boolean> {



    @Override
    protected Boolean doInBackground(RemoteMedia... params) {
        Context context = NMKApplication.getContext();
        Boolean result=false;
        try{

            // This uses the files-package DeleteMediaClient, whose deleteMedia takes four ids. The
            // corrective-action client of the same name takes five, adding the corrective action
            // id.
            DeleteMediaClient deleteMediaClient = NMKApiClientManager.INSTANCE.getClient(context ,
                    com.belmenix.audit.retrofit.clients.files.DeleteMediaClient.class) ;
            RemoteMedia media=params[0];
            RemoteAuditItem item = media.getAuditItem();
            RemoteAudit audit = item.getAudit();
            RemoteFacility facility = audit.getFacility();
            deleteMediaClient.deleteMedia(facility.getFacilityId() , audit.getAuditId() ,
                    item.getAuditItemId() , media.getMediaId());
            result=true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;

    }
}
