/*
 * Renames one media attached to a corrective action on the server, using the corrective-action
 * media client and addressing the media by facility, audit, audit item, corrective action and
 * media ids from the objects given at construction. The request sends the media's current name.
 * Meanwhile the media object's name is set to the file name from its original URL and put back
 * after the call succeeds, when its content is also cleared. A failed request returns null, and a
 * 422 reply leaves its parsed error for getRemoteMediaError.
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
import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainerName;
import com.belmenix.audit.models.remote.errors.RemoteMediaError;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.correctiveaction.media.UpdateMediaClient;
import com.belmenix.audit.utils.DateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateRemoteMediaCANameTask extends AsyncTask<RemoteMedia, Void, RemoteMedia> {

    /**
     * Filled only by a 422 reply; stays null for failures without a response and for other
     * statuses.
     */
    private RemoteMediaError mRemoteMediaError;
    private RemoteFacility mFacility;
    private RemoteAudit mAudit;
    private RemoteCorrectiveAction mCorrectiveAction;
    private RemoteAuditItem mAuditItem;

    public UpdateRemoteMediaCANameTask(RemoteFacility mFacility, RemoteAudit mAudit, RemoteAuditItem mAuditItem, RemoteCorrectiveAction mCorrectiveAction) {
        this.mFacility = mFacility;
        this.mAudit = mAudit;
        this.mAuditItem = mAuditItem;
        this.mCorrectiveAction = mCorrectiveAction;
    }

    @Override
    protected RemoteMedia doInBackground(RemoteMedia... params) {
        Context context = NMKApplication.getContext();
        UpdateMediaClient client = NMKApiClientManager.INSTANCE.getClient(context, UpdateMediaClient.class);
        RemoteMedia media;
        try {
            media = params[0];
            media.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            String nameTag = media.getName();
            // A null file container or file throws out of the task, since only RetrofitError is
            // caught below.
            String fileName = media.getFileContainer().getFile().getOriginalUrl();
            Pattern pattern = Pattern.compile("/+([^/]{1,}\\.jpg)");
            // With no .jpg segment, e.g. /files/scan.png, find fails and the full URL becomes the
            // temporary name.
            Matcher matcher = pattern.matcher(fileName);
            if (matcher.find()) {
                fileName = matcher.group(1);
            }
            media.setName(fileName);
            // Every constructor argument must be non-null, as each supplies one id in the path;
            // the body holds nameTag, not the file name.
            client.updateMedia(mFacility.getFacilityId(), mAudit.getAuditId(), mAuditItem.getAuditItemId(),mCorrectiveAction.getmCAItemId(), media.getMediaId(), new MediaRequestContainerName(nameTag));
            // Restore the original name of the media.
            media.setName(nameTag);
            media.setContent(null);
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
            // The name restore above is skipped on this path, so the media keeps the file name.
            return null;
        }
        return media;
    }

    public RemoteMediaError getRemoteMediaError() {
        return mRemoteMediaError;
    }
}
