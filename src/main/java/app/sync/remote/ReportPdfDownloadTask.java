/*
 * Downloads an audit's PDF report for the facility given at construction and writes it to the
 * audit's report file. The whole response body is read into memory, then written in one go to the
 * file that getReportFile picks from the audit's local id. Returns that path, or null if the
 * request or the read throws.
 */
package app.sync.remote;

import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.retrofit.clients.audits.GetReportClient;

import app.audit.tasks.AuditUtilsKt;
import app.network.ApiClient;

import retrofit.client.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReportPdfDownloadTask extends AsyncTask<RemoteAudit, Void, String> {

    private final RemoteFacility mFacility;

    public ReportPdfDownloadTask(RemoteFacility facility) {
        mFacility = facility;
    }

    @Override
    public String doInBackground(RemoteAudit... params) {
        NMKApplication.getAppContext();
        GetReportClient getReportClient = ApiClient.INSTANCE.createService(GetReportClient.class);
        String reportPath = null;

        try {
            RemoteAudit remoteAudit = params[0];
            // The request uses the facility id and the audit's remote audit id, while the file is
            // chosen from the local id.
            Response response = getReportClient.getReportPdf(mFacility.getFacilityId(), remoteAudit.getAuditId());

            InputStream inputStream = response.getBody().in();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;

            // Reads up to 1024 bytes at a time until read returns -1; a 2500-byte body takes three
            // reads of 1024, 1024 and 452 bytes.
            while ((length = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }

            byte[] pdfBytes = byteArrayOutputStream.toByteArray();

            File reportFile = AuditUtilsKt.getReportFile(remoteAudit.getId());
            String filePath = reportFile.getPath();

            // A failure to open or write the file is only logged here, and the path is still
            // returned below.
            try {
                FileOutputStream fos = new FileOutputStream(filePath);
                fos.write(pdfBytes);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            reportPath = reportFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return reportPath;
    }

}
