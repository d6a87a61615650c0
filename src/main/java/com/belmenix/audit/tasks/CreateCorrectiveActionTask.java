/*
 * Creates a corrective action and its attached media locally. The action gets a creation time and
 * is inserted through its synchronizer. Its new local id is queued for upload and written into
 * each attached media as the parent link, and those media are then bulk inserted. Only the
 * corrective action URI is notified. Null is returned when no id comes back or on any exception.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.sync.synchronizers.CorrectiveActionSynchronizer;
import com.belmenix.audit.sync.synchronizers.MediaCASynchronizer;
import com.belmenix.audit.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task used to create a corrective action and its media by inserting them
 * into the local database and queueing the action for upload
 */
public class CreateCorrectiveActionTask extends AsyncTask<RemoteCorrectiveAction, Void, RemoteCorrectiveAction> {

    public CreateCorrectiveActionTask() {
    }

    @Override
    protected RemoteCorrectiveAction doInBackground(RemoteCorrectiveAction... remoteCorrectiveActions) {
        Context context = NMKApplication.getContext();
        ContentResolver resolver = context.getContentResolver();

        try {
            // Only the first argument is used. An empty call throws and ends in the null result
            // from the catch.
            RemoteCorrectiveAction remoteCorrectiveAction = remoteCorrectiveActions[0];

            remoteCorrectiveAction.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

            List<RemoteCorrectiveAction> remoteCorrectiveActionList = new ArrayList<>();
            remoteCorrectiveActionList.add(remoteCorrectiveAction);
            List<Long> correctiveActionIds = CorrectiveActionSynchronizer.doBulkInsertOptimised(remoteCorrectiveActionList);

            if (correctiveActionIds != null && correctiveActionIds.size() > 0) {
                Long correctiveActionId = correctiveActionIds.get(0);
                remoteCorrectiveAction.setId(correctiveActionId);
                // The action is queued before its media are inserted, and no media ids are queued
                // here.
                UploadQueue.addCorrectiveAction(context, correctiveActionId);

                // The caller's own media objects are inserted after only their parent id is set. A
                // null file list skips the media step.
                List<RemoteMedia> remoteMediaList = remoteCorrectiveAction.getFiles();

                if (remoteMediaList != null) {
                    for (RemoteMedia remoteMedia: remoteMediaList) {
                        remoteMedia.setmLocalCAFKId(correctiveActionId);
                    }
                    // The ids returned by the media insert are not read here.
                    MediaCASynchronizer.doBulkInsertOptimised(remoteMediaList);
                }
                resolver.notifyChange(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, null);
                return remoteCorrectiveAction;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
