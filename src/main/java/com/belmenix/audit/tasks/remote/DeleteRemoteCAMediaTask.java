/*
 * Deletes one media file attached to a corrective action on the server on a background thread. The
 * constructor captures the facility, audit, audit item and corrective action whose ids form the
 * request path, and execute supplies the media to delete. The task returns true when the call
 * returns and false when anything throws.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.correctiveaction.media.DeleteMediaClient;

public class DeleteRemoteCAMediaTask extends AsyncTask<RemoteMedia, Void, Boolean> {

    /**
     * These four objects are read only in doInBackground. A null one throws inside the try, which
     * yields false.
     */
    private RemoteFacility mFacility;
    private RemoteAudit mAudit;
    private RemoteAuditItem mAuditItme;
    private RemoteCorrectiveAction mCorrectiveAction;

    public DeleteRemoteCAMediaTask(RemoteFacility facility, RemoteAudit mAduit,RemoteAuditItem auditItme,RemoteCorrectiveAction correctiveAction){
        mFacility = facility;
        this.mAudit=mAduit;
        mAuditItme = auditItme;
        mCorrectiveAction = correctiveAction;
    }
    @Override
    protected Boolean doInBackground(RemoteMedia... params) {
        Context context = NMKApplication.getContext();
        // Stays false unless the delete call returns. A missing first argument, a null id holder
        // or a failed request all end in the catch.
        Boolean result=false;
        try{

            DeleteMediaClient deleteMediaClient = NMKApiClientManager.INSTANCE.getClient(context , DeleteMediaClient.class) ;
            RemoteMedia media=params[0];

            deleteMediaClient.deleteMedia(mFacility.getFacilityId() , mAudit.getAuditId() , mAuditItme.getAuditItemId() , mCorrectiveAction.getmCAItemId() ,media.getMediaId());
            result=true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;

    }
}
