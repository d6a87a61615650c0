/*
 * Uploads a locally built audit to the server in one background pass. It creates the audit under
 * the task's facility, then creates each of its items under the new audit, then posts each item's
 * media. For each media file it reads the file from the external cache and Base64-encodes it
 * before posting it under that item. Each item the server returns gets a sync status, a deleted
 * flag and the local audit id, and is collected into the returned audit along with the local
 * facility id. A Retrofit failure at any step makes the result null, and for HTTP 422 the parsed
 * error is kept for getRemoteAuditError.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.containers.AuditContainer;
import com.belmenix.audit.models.remote.containers.AuditItemContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainer;
import com.belmenix.audit.models.remote.errors.RemoteAuditError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.auditItems.CreateAuditItemClient;
import com.belmenix.audit.retrofit.clients.audits.CreateAuditClient;
import com.belmenix.audit.retrofit.clients.files.CreateMediaClient;
import com.belmenix.audit.utils.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateRemoteAuditTask  extends AsyncTask<RemoteAudit, Void, RemoteAudit> {

    /**
     * Facility whose server id scopes every create call and whose local id is copied onto the
     * returned audit.
     */
    private RemoteFacility mFacility;
    /**
     * Set only when a 422 response body is parsed; stays null for other failures and on success.
     */
    private RemoteAuditError mRemoteAuditError;

    public CreateRemoteAuditTask(RemoteFacility facility) {
        mFacility = facility;
    }

    /**
     * Reads the whole file into an array sized from file.length(), with each read filling from the
     * current offset onward. A 10-byte file read as 4 then 6 bytes ends with offset 10. If the
     * stream ends early, read returns -1, the loop stops and an IOException is thrown.
     */
    private static byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        long length = file.length();
        byte[] bytes = new byte[(int)length];

        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length
                && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }

        is.close();
        return bytes;
    }

    @Override
    protected RemoteAudit doInBackground(RemoteAudit... params) {
        // Stays null unless every call succeeds, since the catch resets it.
        RemoteAudit audit = null;
        Context context = NMKApplication.getContext();
        CreateAuditClient createAuditClient = NMKApiClientManager.INSTANCE.getClient(context, CreateAuditClient.class);
        CreateAuditItemClient createAuditItemClient = NMKApiClientManager.INSTANCE.getClient(context, CreateAuditItemClient.class);
        CreateMediaClient createMediaClient = NMKApiClientManager.INSTANCE.getClient(context, CreateMediaClient.class);
        try {
            RemoteAudit inputAudit = params[0];
            // The creation time is set on the caller's object before it is sent, so the input is
            // changed even if the upload fails.
            inputAudit.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            // Items are taken from the input audit because posting them needs the server id of the
            // audit created on the next line.
            List<RemoteAuditItem> items = inputAudit.getAuditItems();
            AuditContainer auditContainer = createAuditClient.createAudit(mFacility.getFacilityId(), new AuditContainer(inputAudit));
            audit = auditContainer.getAudit();
            // Capacity matches the input count; a null item list yields an empty result list.
            List<RemoteAuditItem> resultItems = new ArrayList<>(items != null ? items.size() : 0);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    RemoteAuditItem item = items.get(i);
                    RemoteMedia mediatoSend;
                    // Media are read from the input item before that item is replaced by the
                    // server's copy below.
                    List<RemoteMedia> mRemoteMEdias = item.getFiles();
                    AuditItemContainer auditItemContainer = createAuditItemClient.createAuditItem(mFacility.getFacilityId(), audit.getAuditId(), new AuditItemContainer(item));
                    item = auditItemContainer.getAuditItem();
                    // The server copy is marked unchanged and not deleted, and linked back to the
                    // local audit id, so it matches the state just uploaded.
                    item.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                    item.setIsDeleted(false);
                    item.setLocalAuditId(inputAudit.getId());
                    if(mRemoteMEdias != null){
                        for(int k= 0; k<mRemoteMEdias.size();k++){
                            mediatoSend = new RemoteMedia(mRemoteMEdias.get(k).getFileType());
                            mediatoSend.setAuditItem(item);
                            mediatoSend.setFileType(mRemoteMEdias.get(k).getFileType());
                            mediatoSend.setFkAuditItemId(item.getId());
                            mediatoSend.setName(mRemoteMEdias.get(k).getName());
                            // Content type comes from the file type: "photo" gives image/jpeg,
                            // "audio" gives audio/mpeg, and any other value, such as "video", is
                            // sent as is.
                            if(mRemoteMEdias.get(k).getFileType().equals("photo")){
                                mediatoSend.setContentType("image/jpeg");
                            }else if (mRemoteMEdias.get(k).getFileType().equals("audio")){
                                mediatoSend.setContentType("audio/mpeg");
                            }else{
                                mediatoSend.setContentType(mRemoteMEdias.get(k).getFileType());
                            }

                            // Media files are stored in the external cache directory under their name
                            File yourFile = new File(
                                    NMKApplication.getContext().getExternalCacheDir(), mRemoteMEdias.get(k).getName());
                            try {

                                // The encoded bytes become a String with the platform charset;
                                // Base64 output is ASCII, so no characters change.
                                byte[] encoded = Base64.encodeBase64(loadFile(yourFile));
                                String encodedString =  new String (encoded);
                                mediatoSend.setContent(encodedString);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // On a read failure the media is still sent, with the fixed
                                // content "base64" instead of file data.
                                mediatoSend.setContent("base64");
                            }catch (NullPointerException e) {
                                e.printStackTrace();
                                mediatoSend.setContent("base64");
                            }

                            // The second argument is the name up to its first dot, so "IMG_01.jpg"
                            // gives "IMG_01", and a name without a dot is used whole.
                            MediaRequestContainer requester = new MediaRequestContainer(mediatoSend,mRemoteMEdias.get(k).getName().split("\\.")[0]);
                            // The response is not kept and the media are not added to the returned
                            // item. A failure here aborts the whole upload through the outer
                            // catch.
                            createMediaClient.createMedia(mFacility.getFacilityId(),audit.getAuditId(),item.getAuditItemId(), requester);
                        }
                    }
                    resultItems.add(item);
                }
            }
            audit.setLocalFacilityId(mFacility.getId());
            audit.setAuditItems(resultItems);
        } catch (RetrofitError error) {
            error.printStackTrace();
            Response r = error.getResponse();
            if (r != null) {
                int status = r.getStatus();
                switch (status) {
                    case 422:
                        // A 422 body is read as an audit container to get the validation error;
                        // other statuses are only logged.
                        AuditContainer auditContainer = (AuditContainer)error.getBodyAs(AuditContainer.class);
                        mRemoteAuditError = auditContainer.getAuditError();
                        break;
                }
            }
            // Discards the partly built result, so callers see null even when the audit itself was
            // already created on the server.
            audit = null;
        }

        return audit;
    }

    public RemoteAuditError getRemoteAuditError() {
        return mRemoteAuditError;
    }
}
