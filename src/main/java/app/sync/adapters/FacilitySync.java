/*
 * Applies a server sync batch of facility records to the local store. New facilities go straight
 * into the "facility" table through a bulk insert helper, inside one SQLite transaction. Updates
 * and deletes are collected as ContentProviderOperations and applied as one batch through the
 * content resolver. Observers of the facility URI and three facility-audit URIs are then notified.
 * needsSync decides, record by record, whether the server copy is newer than the local row by
 * comparing their updatedAt timestamps.
 */
package app.sync.adapters;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.logging.LogManager;
import app.support.AppUtils;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FacilitySync extends SyncHandler {

    public FacilitySync(Context context) {
        super(context);
    }

    /**
     * Inserts every facility in one transaction and returns the new local row ids in input order.
     * A field whose getter returns null is left unbound, so that column is stored as NULL for that
     * row.
     */
    public static List<Long> insertFacilities(List<RemoteFacility> facilitiesToInsert) {

        SQLiteDatabase database = AppUtils.openWritableDatabase();

        // getColumnIndex throws IllegalArgumentException if a named column is not in the table,
        // and that aborts and rolls back the whole batch.
        DatabaseUtils.InsertHelper insertHelperFacility = new DatabaseUtils.InsertHelper(database, "facility");

        // The list collects the new row ids. The matching endTransaction is in the finally block,
        // so this call is relied on to open the transaction.
        List<Long> facilitiesIds = AppUtils.beginTransactionList(database);

        try {
            for (int i = 0; i < facilitiesToInsert.size(); i++) {

                // Clears the previous row's bindings, so values from one facility never carry into
                // the next.
                insertHelperFacility.prepareForInsert();

                final RemoteFacility facility = facilitiesToInsert.get(i);

                if (facility.getAuth() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_auth"), facility.getAuth().toInt());
                }

                if (facility.getCreatedAt() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_createdAt"), facility.getCreatedAt());
                }

                if (facility.getUpdatedAt() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_updatedAt"), facility.getUpdatedAt());
                }

                if (facility.getSyncStatus() != null) {
                    // Stored as the enum ordinal, so the third constant is saved as 2; reordering
                    // the enum's constants would change the meaning of rows already stored.
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_syncStatus"), facility.getSyncStatus().ordinal());
                }

                if (facility.getIsDeleted() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_isDeleted"), facility.getIsDeleted());
                }

                if (facility.getCompanyId() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_companyId"), facility.getCompanyId());
                }

                if (facility.getJurisdictionId() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_jurisdictionId"), facility.getJurisdictionId());
                }

                if (facility.getPlantManagerId() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_plantManagerId"), facility.getPlantManagerId());
                }

                if (facility.getFacilityId() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_facilityId"), facility.getFacilityId());
                }

                if (facility.getName() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_name"), facility.getName());
                }

                if (facility.getStreet() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_street"), facility.getStreet());
                }

                if (facility.getCity() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_city"), facility.getCity());
                }

                if (facility.getProvince() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_province"), facility.getProvince());
                }

                if (facility.getCountry() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_country"), facility.getCountry());
                }

                if (facility.getPostalCode() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_postalCode"), facility.getPostalCode());
                }

                if (facility.getPrimaryActivity() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_primaryActivity"), facility.getPrimaryActivity());
                }

                if (facility.getUrl() != null) {
                    insertHelperFacility.bind(insertHelperFacility.getColumnIndex("facility_url"), facility.getUrl());
                }

                // InsertHelper returns -1 instead of throwing when a row cannot be inserted, and
                // that -1 is added to the list like any other id.
                long facilityId = insertHelperFacility.execute();

                facilitiesIds.add(facilityId);
            }

            // If any bind or cast throws before this, endTransaction in the finally block rolls
            // back every facility inserted so far.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            insertHelperFacility.close();
        }
        return facilitiesIds;
    }


    /**
     * Takes raw lists: inserts and updates must hold RemoteFacility objects and deletes must hold
     * Long local row ids, or the casts throw ClassCastException. Inserts are committed before the
     * batch runs, so a batch failure leaves them stored.
     */
    @Override
    public void applyChanges(Context context, List inserts, List updates, List deletes) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (inserts.size() > 0) {

            for (int i = 0; i < inserts.size(); i++) {
                LogManager.logAction(AppUtils.newBuilderWith("Create Facility  synchro ").append(((RemoteFacility) inserts.get(i)).getFacilityId()).toString(), "Create Synchronisation", FacilitySync.class.getCanonicalName());
            }

            insertFacilities(inserts);
        }

        for (RemoteFacility facilityUpdate : (List<RemoteFacility>) updates) {

            LogManager.logAction(AppUtils.newBuilderWith("Update Facility  synchro ").append(facilityUpdate.getFacilityId()).toString(), "Update Synchronisation", FacilitySync.class.getCanonicalName());

            // Builds the WHERE clause and its arguments from the server record's identifiers, so
            // the update changes the existing local row in place.
            SyncIdentifiers.Selection selection = SyncIdentifiers.fromIdentifiers(facilityUpdate.getIdentifiers());

            operations.add(ContentProviderOperation
                    .newUpdate(NMKContentProvider.ProviderUris.FACILITIES_URI)
                    .withSelection(selection.getSelection(), selection.getSelectionArgs())
                    .withValues(toContentValues(facilityUpdate))
                    .build());

        }

        for (Long deleteLocalId : (List<Long>) deletes) { // Deletes match the local row id.

            LogManager.logAction("Delete Facility synchro " + deleteLocalId, "Delete Synchronisation", FacilitySync.class.getCanonicalName());

            operations.add(ContentProviderOperation
                    .newDelete(NMKContentProvider.ProviderUris.FACILITIES_URI)
                    .withSelection("facility__id =?", new String[]{String.valueOf(deleteLocalId)})
                    .build());
        }

        try {
            // This also runs when the only changes were inserts. The batch is empty then, but the
            // notifications are still needed because the direct SQLite inserts bypass the
            // provider.
            if (inserts.size() > 0 || operations.size() > 0) {
                context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
                // The final false notifies observers without requesting a network sync.
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITIES_URI, null, false);
                // Notify all observers if a facility has changed
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null, false);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, false);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null, false);
            }
        } catch (Exception e) {
            // Any failure, including the batch's checked RemoteException or
            // OperationApplicationException, is rethrown unchecked with the original as its cause.
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns true when either timestamp is missing or the server time is strictly later. For
     * example, server 10:00:05 against local 10:00:00 gives true, while equal times give false.
     */
    @Override
    public boolean needsSync(final RemoteObject inServer, Cursor inLocal) {
        int timestampIndex = inLocal.getColumnIndex("facility_updatedAt");

        if (inLocal.isNull(timestampIndex) || inServer.getUpdatedAt() == null) {
            return true;
        }

        Calendar calendarServer = DateUtils.toCalendar(inServer.getUpdatedAt());
        Calendar calendarLocal = AppUtils.getCalendarColumn(inLocal, "facility_updatedAt");

        return calendarServer.getTimeInMillis() > calendarLocal.getTimeInMillis();
    }

}
