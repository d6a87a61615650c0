/*
 * Applies one round of facility synchronization to the local store. New facilities go straight
 * into the SQLite facility table through a single-transaction bulk insert. Updates and deletes
 * become content provider operations that are applied together in one batch. Each facility is
 * logged before its write, and after the batch, change notifications go out for the facility URI
 * and three facility-audit URIs. isRemoteEntityNewerThanLocal compares updatedAt timestamps and
 * treats a missing one on either side as remote-newer.
 */
package com.belmenix.audit.sync.synchronizers;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.NMKApplication;
import app.database.tables.AuditDatabase;
import com.belmenix.audit.logging.LoggingUtils;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.providers.NMKContentProvider;
import app.util.DateUtils;
import com.belmenix.audit.utils.SyncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FacilitySynchronizer extends BaseSynchronizer<RemoteFacility> {

    public FacilitySynchronizer(Context context) {
        super(context);
    }

    /**
     * Creates are written first and committed by their own transaction, outside the provider
     * batch, so the inserted rows stay even if applyBatch later throws.
     */
    @Override
    protected void performSynchronizationOperations(Context context, List<RemoteFacility> remoteEntitiesToCreate,
                                                    List<RemoteFacility> remoteEntitiesToUpdate, List<Long> remoteEntitiesToDeleteIds) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (remoteEntitiesToCreate.size() > 0) {
            // Writes one log entry per facility id, all of them before any row is inserted.
            for (int i=0;i < remoteEntitiesToCreate.size() ; i++){
                LoggingUtils.updateLog("Create Facility  synchro " +  remoteEntitiesToCreate.get(i).getFacilityId(), "Create Synchronisation", FacilitySynchronizer.class.getCanonicalName());
            }
           // The returned row ids are not used here. The insert bypasses the provider, so no
           // change notification covers it until the notifyChange calls below.
           doBulkInsertOptimised(remoteEntitiesToCreate);
        }
        for (RemoteFacility eachFacility : remoteEntitiesToUpdate) {
            LoggingUtils.updateLog("Update Facility  synchro " +  eachFacility.getFacilityId(), "Update Synchronisation", FacilitySynchronizer.class.getCanonicalName());
                  // Each update targets the rows matched by the selection SyncUtil builds from the
                  // facility's identifiers, and overwrites them with the values from the inherited
                  // getContentValuesForRemoteEntity.
                  SyncUtil.Selection selection = SyncUtil.buildSelection(eachFacility.getIdentifiers());
            operations.add(ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.FACILITIES_URI).withSelection(selection.getQuery(),
                    selection.getValues()).withValues(getContentValuesForRemoteEntity(eachFacility)).build());
        }
        for (Long remoteEntityIdToDelete : remoteEntitiesToDeleteIds) {
            LoggingUtils.updateLog("Delete Facility synchro " +  remoteEntityIdToDelete, "Delete Synchronisation", FacilitySynchronizer.class.getCanonicalName());
                    // Each id in the delete list becomes one delete matched on the local
                    // facility__id column. A duplicate id just adds an operation that finds
                    // nothing once the first has run.
                    operations
                    .add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.FACILITIES_URI)
                            .withSelection("facility__id =?",
                                    new String[] { String.valueOf(remoteEntityIdToDelete) }).build());

        }
        try {
            // batch and apply all operations if needed
            if (remoteEntitiesToCreate.size() > 0 || operations.size() > 0) {
                // The guard also admits the creates-only case, so applyBatch may run with an empty
                // list. This keeps the notifications below firing after a bulk insert.
                context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
                // Notifies with the sync-to-network flag off. The three audit URIs are notified as
                // well, so observers of facility audits, audit items and audit users reload after
                // facility rows change.
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITIES_URI, null, false);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null, false);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, false);
                context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null, false);
            }
        } catch (Exception e) {
            // Checked provider failures are rethrown unchecked, so the caller sees the round fail.
            // The bulk insert above is already committed by then.
            throw new RuntimeException(e);
        }
    }
    /**
     * Inserts every facility in one SQLite transaction and returns the new row ids in list order.
     * A null list gives null and an empty list gives an empty list. If any row throws,
     * endTransaction runs without setTransactionSuccessful and the whole set rolls back. The
     * method is static because it reaches the database through the application context.
     */
    public static List<Long> doBulkInsertOptimised(List<RemoteFacility> facilityList) {

        if (facilityList == null)
            return null;

        SQLiteDatabase db = AuditDatabase.getInstance(NMKApplication.getContext()).getWritableDatabase();

        DatabaseUtils.InsertHelper facilityInserter = new DatabaseUtils.InsertHelper(db, "facility");

        List<Long> facilityListIds = new ArrayList<Long>();

        db.beginTransaction();
        try {
            for (int i = 0; i < facilityList.size(); i++) {
                // prepareForInsert clears the previous row's bindings, so a field skipped by a
                // null check below stays unbound for this row instead of inheriting the last
                // facility's value.
                facilityInserter.prepareForInsert();

                // bind values
                final RemoteFacility remoteFacility = facilityList.get(i);

                // Only non-null fields are bound, and each column index is looked up by name on
                // every row.
                if (remoteFacility.getAuth() != null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_auth"), remoteFacility.getAuth().toInt());
                }

                if (remoteFacility.getCreatedAt() != null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_createdAt"), remoteFacility.getCreatedAt());
                }

                if (remoteFacility.getUpdatedAt() != null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_updatedAt"), remoteFacility.getUpdatedAt());
                }

                if (remoteFacility.getSyncStatus() != null){
                    // The enum's ordinal is stored, so reordering the sync status constants
                    // changes what existing rows mean.
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_syncStatus"), remoteFacility.getSyncStatus().ordinal());
                }

                if (remoteFacility.getIsDeleted() != null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_isDeleted"), remoteFacility.getIsDeleted());
                }

                if (remoteFacility.getCompanyId() != null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_companyId"), remoteFacility.getCompanyId());
                }

                if (remoteFacility.getJurisdictionId() != null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_jurisdictionId"), remoteFacility.getJurisdictionId());
                }

                if (remoteFacility.getPlantManagerId() != null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_plantManagerId"), remoteFacility.getPlantManagerId());
                }


                if (remoteFacility.getFacilityId() != null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_facilityId"), remoteFacility.getFacilityId());
                }

                if (remoteFacility.getName() != null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_name"), remoteFacility.getName());
                }

                if (remoteFacility.getStreet() != null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_street"), remoteFacility.getStreet());
                }

                if (remoteFacility.getCity() != null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_city"), remoteFacility.getCity());
                }

                if (remoteFacility.getProvince() != null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_province"), remoteFacility.getProvince());
                }

                if (remoteFacility.getCountry() != null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_country"), remoteFacility.getCountry());
                }

                if (remoteFacility.getPostalCode()!= null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_postalCode"), remoteFacility.getPostalCode());
                }

                if (remoteFacility.getPrimaryActivity()!= null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_primaryActivity"), remoteFacility.getPrimaryActivity());
                }

                if (remoteFacility.getUrl()!= null){
                    facilityInserter.bind(facilityInserter.getColumnIndex("facility_url"), remoteFacility.getUrl());
                }

                // execute yields the new row id, which is collected in the same order as the input
                // list.
                long entryId = facilityInserter.execute();
                facilityListIds.add(entryId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Releases the helper's statement whether or not the transaction succeeded.
            facilityInserter.close();
        }

        return facilityListIds;
    }

    /**
     * Defaults to true, so a missing updatedAt on either side lets the remote facility win.
     * Otherwise remote counts as newer only when strictly later: remote 10:00:01 against local
     * 10:00:00 gives true, and equal timestamps give false.
     */
    @Override
    protected boolean isRemoteEntityNewerThanLocal(RemoteFacility remoteEntityToSynchronize, Cursor cursorPerLocalFacility) {
        boolean isRemoteEntityNewerThanLocal = true;
        // get local and remote updated_at columns to compare
        boolean remoteUpdatedAtAsNull = remoteEntityToSynchronize.getUpdatedAt() == null;
        boolean localUpdatedAtAsNull = cursorPerLocalFacility.isNull(cursorPerLocalFacility
                .getColumnIndex("facility_updatedAt"));
        if (!remoteUpdatedAtAsNull && !localUpdatedAtAsNull) {
            Calendar remoteUpdatedAtTime = DateUtils.toCalendar(remoteEntityToSynchronize.getUpdatedAt());
            Calendar localUpdatedAtTime = DateUtils.toCalendar(cursorPerLocalFacility.getString(cursorPerLocalFacility
                    .getColumnIndex("facility_updatedAt")));
            isRemoteEntityNewerThanLocal = remoteUpdatedAtTime.getTimeInMillis() > localUpdatedAtTime.getTimeInMillis();
        }
        return isRemoteEntityNewerThanLocal;
    }
}
