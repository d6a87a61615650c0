/*
 * Inserts one new facility locally, stamps its creation time, and queues its new local id for
 * upload. On success it notifies the facilities URI and the three facility audit URIs and returns
 * the facility with its id set. If no id comes back or anything throws, it returns null.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.sync.synchronizers.FacilitySynchronizer;
import com.belmenix.audit.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task used to create a facility by inserting it into the local database
 * and queueing it for upload
 */
public class CreateFacilityTask extends AsyncTask<RemoteFacility, Void, RemoteFacility> {

    public CreateFacilityTask() {
    }

    @Override
    protected RemoteFacility doInBackground(RemoteFacility... remoteFacilities) {
        Context context = NMKApplication.getContext();
        ContentResolver resolver = context.getContentResolver();

        try {
            // Only the first argument is used. An empty call throws and ends in the null result
            // from the catch.
            RemoteFacility facility = remoteFacilities[0];
            facility.setCreatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            List<RemoteFacility> remoteFacilityList = new ArrayList<>();
            remoteFacilityList.add(facility);
            List<Long> ids = FacilitySynchronizer.doBulkInsertOptimised(remoteFacilityList);
            if (ids != null && ids.size() > 0) {
                // The id must be set on the facility first, because the queue call reads it back
                // from the object.
                facility.setId(ids.get(0));
                UploadQueue.addFacility(context, facility.getId());
                resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITIES_URI, null);
                // The facility audit views are notified along with the facility list, so lists
                // joined to facilities reload as well.
                resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null);
                resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
                resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null);
                return facility;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
