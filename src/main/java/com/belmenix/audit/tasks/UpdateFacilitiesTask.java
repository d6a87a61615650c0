/*
 * Saves a list of edited facilities in one batch on a background thread and reports whether it
 * succeeded. Each facility gets a fresh updated-at time, and its values become an update operation
 * matched on the local id. All operations then go to the provider together through applyBatch.
 * Observers of the facility and facility audit URIs are notified only after the batch succeeds,
 * and any exception makes the result false.
 */
package com.belmenix.audit.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class UpdateFacilitiesTask extends AsyncTask<List<RemoteFacility>, Void, Boolean> {

    @Override
    protected Boolean doInBackground(List<RemoteFacility>... params) {
        ContentResolver resolver = NMKApplication.getContext()
            .getContentResolver();
        ContentValues values = new ContentValues();

        try {
            List<RemoteFacility> facilities = params[0];
            ArrayList<ContentProviderOperation> operations =
                new ArrayList<ContentProviderOperation>();

            for (RemoteFacility facility : facilities) {
                facility.setUpdatedAt(DateUtil
                    .getDateForUpdateAtAndCreatedAt());
                facility.populateContentValues(values);
                // Removing facility_facilityId keeps that column out of the update, so the stored
                // value is left as is.
                values.remove("facility_facilityId");

                Uri uri = NMKContentProvider.ProviderUris.FACILITIES_URI;
                String selection = "facility__id = ?";
                String selectionArgs[] =
                    new String[] { String.valueOf(facility.getId()) };
                ContentProviderOperation op =
                    ContentProviderOperation.newUpdate(uri)
                        .withSelection(selection, selectionArgs)
                        .withValues(values).build();

                operations.add(op);
            }

            // apply batch operations
            try {
                // The batch is addressed by the provider's authority string rather than by a URI.
                // An empty list still reaches this call, applies nothing and returns true.
                resolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);

                // The four notifications cover the facilities URI and the three facility audit
                // URIs, so content observers registered on any of them are told of the change.
                resolver.notifyChange(NMKContentProvider.ProviderUris.FACILITIES_URI,
                    null);
                resolver.notifyChange(
                    NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null);
                resolver.notifyChange(
                    NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
                resolver.notifyChange(
                    NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null);

            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed batch returns false before any notification is sent.
                return false;
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
