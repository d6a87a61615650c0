/*
 * Inserts one media record locally after stamping its creation time, then sets the new local id on
 * it and notifies the facility audit item media URI. It adds nothing to the upload queue. It
 * catches no exceptions, so a failure is thrown out of doInBackground instead of becoming a null
 * result.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.synchronizers.MediaSynchronizer;
import com.belmenix.audit.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task used to create new media files
 */
public class CreateMediaTask extends AsyncTask<RemoteMedia, Void, RemoteMedia> {

    public CreateMediaTask() {
    }

    @Override
    protected RemoteMedia doInBackground(RemoteMedia... remoteMediaFiles) {
        ContentResolver resolver = NMKApplication.getContext().getContentResolver();
        // Only the first argument is used. A null media or an empty call throws here.
        RemoteMedia remoteMediaFile = remoteMediaFiles[0];
        remoteMediaFile.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());

        List<RemoteMedia> remoteMediaList = new ArrayList<>();
        remoteMediaList.add(remoteMediaFile);
        List<Long> mediaIds = MediaSynchronizer.doBulkInsertOptimised(remoteMediaList);

        if (mediaIds != null && mediaIds.size() > 0) {
            // The single-element list means index 0 is this media's new local id.
            remoteMediaFile.setId(mediaIds.get(0));
            resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, null);
            return remoteMediaFile;
        }

        // Null means the insert returned no ids.
        return null;
    }
}
