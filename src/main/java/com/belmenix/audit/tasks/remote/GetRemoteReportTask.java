/*
 * Downloads the PDF report for one audit of a given facility on a background thread and returns
 * the path of the saved file, or null if any step throws. The facility comes in through the
 * constructor, and the audit comes in as the first execute argument.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.audits.GetReportClient;
import com.belmenix.audit.utils.FileUtility;
import com.belmenix.audit.utils.ehsq.NMKUtil;

import java.io.File;

import retrofit.client.Response;

public class GetRemoteReportTask extends AsyncTask<RemoteAudit, Void, String> {

    /**
     * Supplies the facility id for the request. If it is null, the request throws and the task
     * returns null.
     */
    private RemoteFacility mFacility;

    public GetRemoteReportTask(RemoteFacility facility) {
        this.mFacility = facility;
    }

    @Override
    protected String doInBackground(RemoteAudit... params) {
        Context ctx = NMKApplication.getContext();
        GetReportClient client = NMKApiClientManager.INSTANCE
            .getClient(ctx, GetReportClient.class);

        try {
            RemoteAudit mAudit = params[0];

            Response response = client.getReportPdf(mFacility.getFacilityId(),
                mAudit.getAuditId());

            // get the byte array from the input stream
            byte[] bytes = FileUtility
                .getBytesFromStream(response.getBody().in());

            // The file location comes from the audit's getId(), not from the getAuditId() used in
            // the request.
            File file = NMKUtil.getReportPdfFile(mAudit.getId());

            // save the data to the file
            FileUtility.saveBytesToFile(bytes, file.getPath());

            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
