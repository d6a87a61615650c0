/*
 * Writes one edited facility back to the provider on a background thread and returns it, or null
 * if anything throws. The facility is stamped with a fresh updated-at time and its values are
 * written to the row whose local id matches. It is added to the upload queue when its status is
 * QUEUED_TO_SYNC, and then observers of the facilities URI and the three facility audit URIs are
 * notified. The update runs before the queueing and the notifications, so both happen with the row
 * already written.
 */
package com.belmenix.audit.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.sync.UploadQueue;
import com.belmenix.audit.utils.DateUtil;

public class UpdateFacilityTask extends
    AsyncTask<RemoteFacility, Void, RemoteFacility> {

    @Override
    protected RemoteFacility doInBackground(RemoteFacility... params) {
        Context ctx = NMKApplication.getContext();
        ContentResolver resolver = ctx.getContentResolver();
        ContentValues values = new ContentValues();

        try {
            RemoteFacility facility = params[0];
            facility.setUpdatedAt(DateUtil.getDateForUpdateAtAndCreatedAt());
            facility.populateContentValues(values);
            // Excluding facility_facilityId leaves that column untouched by the update.
            values.remove("facility_facilityId");

            resolver.update(NMKContentProvider.ProviderUris.FACILITIES_URI, values,
                "facility__id = ?", new String[] {
                    String.valueOf(facility.getId())
                });

            // add facility to the sync queue
            if (facility.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
                UploadQueue.addFacility(ctx, facility.getId());
            }

            resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITIES_URI, null);
            resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI,
                null);
            resolver.notifyChange(
                NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
            resolver.notifyChange(
                NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null);

            return facility;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
