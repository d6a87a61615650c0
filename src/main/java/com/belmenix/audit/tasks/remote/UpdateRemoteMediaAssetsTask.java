/*
 * Sends a full update of one asset media to the server, using a put-specific copy of the media
 * plus its current name as the request body. The media's name is first replaced with the file name
 * drawn from its original URL, on both the media and the copy. The original name is restored once
 * the request succeeds or is skipped. The request is skipped when the facility or asset is null,
 * yet the media is still returned. A failed request returns null, and a 422 reply leaves its
 * parsed error for getRemoteMediaError.
 */
package com.belmenix.audit.tasks.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemotePutMedia;
import com.belmenix.audit.models.remote.RemoteWithoutExposeObject;
import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestPutContainer;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.assets.media.UpdateMediaClient;
import com.belmenix.audit.utils.DateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * UpdateRemoteMediaAssetsTask is used to update an asset media.
 *
 */
public class UpdateRemoteMediaAssetsTask extends AsyncTask<RemoteMedia, Void, RemoteMedia> {

    private RemoteFacility mFacility;
    private RemoteAsset mAssets;
    private RemoteMediaError mRemoteMediaError;

    public UpdateRemoteMediaAssetsTask(RemoteFacility facility, RemoteAsset _mAssets) {
        mFacility = facility;
        mAssets = _mAssets;
    }

    @Override
    protected RemoteMedia doInBackground(RemoteMedia... params) {
        Context context = NMKApplication.getContext();
        UpdateMediaClient client = NMKApiClientManager.INSTANCE.getClient(context, UpdateMediaClient.class);

            RemoteMedia media = params[0];
            String nameTag = media.getName();
            String fileName = "";
            try {
                // A missing file container or file throws NullPointerException, which is caught so
                // the name source stays empty.
                fileName = media.getFileContainer().getFile().getOriginalUrl();
            } catch (NullPointerException e) {
                // No file attached; keep the empty file name.
            }

            Pattern pattern = Pattern.compile("/+([^/]{1,}\\.jpg)");
            Matcher matcher = pattern.matcher(fileName);
            // The result of find is ignored; group below throws when nothing matched, and that is
            // caught.
            matcher.find();
            // Reset before extraction, so a URL without a .jpg segment yields an empty name rather
            // than the full URL, e.g. /docs/report.pdf gives an empty name while
            // /uploads/photo.jpg gives photo.jpg.
            fileName = "";
            try {
                fileName = matcher.group(1);
            } catch (Exception e) {
                // No match; keep the empty file name.
            }
            media.setName(fileName);
            media.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

            RemotePutMedia remotePutMedia = new RemotePutMedia(media.getFileType());

            remotePutMedia.setId(media.getId());
            remotePutMedia.setAuth(media.getAuth());
            remotePutMedia.setCreatedAt(media.getCreatedAt());
            remotePutMedia.setUpdatedAt(media.getUpdatedAt());
            // The copy uses a different SyncStatus enum, so the three statuses are mapped one to
            // one; any other status leaves the copy's status unset here, and a null status throws.
            RemoteObject.SyncStatus statussyncs = media.getSyncStatus();


            if (statussyncs.equals(RemoteObject.SyncStatus.NO_CHANGES)) {
                remotePutMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.NO_CHANGES);
            } else if (statussyncs.equals(RemoteObject.SyncStatus.QUEUED_TO_SYNC)) {
                remotePutMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.QUEUED_TO_SYNC);
            } else if (statussyncs.equals(RemoteObject.SyncStatus.TEMP)) {
                remotePutMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.TEMP);
            }

            remotePutMedia.setIsDeleted(media.getIsDeleted());
            remotePutMedia.setMediaId(media.getMediaId());
            remotePutMedia.setContentType(media.getContentType());
            remotePutMedia.setContent(media.getContent());
            remotePutMedia.setIsDestroy(media.isDestroy());
            remotePutMedia.setmIsOnluNameUpdate(media.getmIsOnluNameUpdate());
            remotePutMedia.setFileContainer(media.getFileContainer());
            remotePutMedia.setFileType(media.getFileType());
            remotePutMedia.setUrl(media.getUrl());
            // At this point the media's name is the extracted file name, so the copy carries the
            // file name while nameTag travels separately in the container.
            remotePutMedia.setName(media.getName());
            remotePutMedia.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

            try {
                // When either is null no request is made and the media is returned as if the
                // update succeeded.
                if (mFacility != null && mAssets != null) {
                    client.updateMedia(mFacility.getFacilityId(), mAssets.getmAssetsId(), media.getMediaId(), new MediaRequestPutContainer(remotePutMedia, nameTag));

                }
            } catch (RetrofitError e) {
                e.printStackTrace(); // Print the stacktrace.
                Response r = e.getResponse(); // Get the response.
                if (r != null) {
                    switch (r.getStatus()) {
                        /**
                         * The server returned an error.
                         */
                        case 422:
                            // We cast the body of the error into a media container.
                            MediaContainer mediaContainer = (MediaContainer) e.getBodyAs(MediaContainer.class);
                            // Set a global variable so we can use it on a later step.
                            mRemoteMediaError = mediaContainer.getMediaError();
                            break;
                        default:
                            break;
                    }
                }
                // Returning here skips the name restore, so the media keeps the file name.
                return null;
            }

        // Restore the original name of the media.
        media.setName(nameTag);
        return media;
    }

    public RemoteMediaError getRemoteMediaError() {
        return mRemoteMediaError;
    }
}
