/*
 * Writes server audits into the local SQLite store during a sync pass. BaseSynchronizer decides
 * which audits to create, update or delete and passes those lists to
 * performSynchronizationOperations. New audits and their custom fields go straight into the
 * database through doBulkInsertOptimised in one transaction. Updates and deletions are gathered as
 * ContentProviderOperations and applied in one batch through the content provider. Creations are
 * committed in their own transaction before that batch runs, so they stay in place even if
 * applyBatch throws.
 */
package com.belmenix.audit.sync.synchronizers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.belmenix.audit.NMKApplication;
import app.database.tables.AuditDatabase;
import com.belmenix.audit.logging.LoggingUtils;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditCustomField;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;
import app.util.DateUtils;
import com.belmenix.audit.utils.SyncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AuditSynchronizer extends BaseSynchronizer<RemoteAudit>
{

	/**
	 * Inserts each audit and then its custom fields, and returns the new audit row ids in input
	 * order; it returns null for a null list. Both InsertHelpers share one writable database and
	 * one transaction, so either every row lands or none does.
	 */
	public static List<Long> doBulkInsertOptimised(List<RemoteAudit> values)
	{

		if (values == null)
			return null;

		List<Long> result = new ArrayList<Long>();


		AuditDatabase databaseHelper = AuditDatabase.getInstance(NMKApplication.getContext());
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, "audit");
		DatabaseUtils.InsertHelper subinserter = new DatabaseUtils.InsertHelper(db, "auditCustomField");

		db.beginTransaction();
		try
		{
			for (int count = 0; count < values.size(); count++)
			{
				// prepareForInsert starts a fresh set of bindings, so a field left null on this
				// audit does not carry over the previous audit's value.
				inserter.prepareForInsert();

				RemoteAudit entity = values.get(count);

				if (entity.getAuth() != null)
					inserter.bind(inserter.getColumnIndex("audit_auth"), entity.getAuth().toInt());

				if (entity.getCreatedAt() != null)
					inserter.bind(inserter.getColumnIndex("audit_createdAt"), entity.getCreatedAt());

				if (entity.getUpdatedAt() != null)
					inserter.bind(inserter.getColumnIndex("audit_updatedAt"), entity.getUpdatedAt());

				if (entity.getSyncStatus() != null)
					inserter.bind(inserter.getColumnIndex("audit_syncStatus"), entity.getSyncStatus().ordinal());

				if (entity.getIsDeleted() != null)
					inserter.bind(inserter.getColumnIndex("audit_isDeleted"), entity.getIsDeleted());

				if (entity.getLocalFacilityId() != null)
					inserter.bind(inserter.getColumnIndex("audit_localFacilityId"), entity.getLocalFacilityId());

				if (entity.getLocalAuditorId() != null)
					inserter.bind(inserter.getColumnIndex("audit_localAuditorId"), entity.getLocalAuditorId());

				if (entity.getTemplateId() != null)
					inserter.bind(inserter.getColumnIndex("audit_templateId"), entity.getTemplateId());

				if (entity.getAuditorId() != null)
					inserter.bind(inserter.getColumnIndex("audit_auditorId"), entity.getAuditorId());

				if (entity.getAuditId() != null)
					inserter.bind(inserter.getColumnIndex("audit_auditId"), entity.getAuditId());

				if (entity.getDate() != null)
					inserter.bind(inserter.getColumnIndex("audit_date"), entity.getDate());

				if (entity.getLanguage() != null)
					inserter.bind(inserter.getColumnIndex("audit_language"), entity.getLanguage());

				if (entity.getTitle() != null)
					inserter.bind(inserter.getColumnIndex("audit_title"), entity.getTitle());

				if (entity.getScope() != null)
					inserter.bind(inserter.getColumnIndex("audit_scope"), entity.getScope());

				if (entity.getStatuses() != null)
					inserter.bind(inserter.getColumnIndex("audit_statuses"), entity.getStatuses());

				if (entity.getState() != null)
					inserter.bind(inserter.getColumnIndex("audit_state"), entity.getState());

				if (entity.getCompletedAt() != null)
					inserter.bind(inserter.getColumnIndex("audit_completedAt"), entity.getCompletedAt());

				if (entity.getArchived() != null)
					inserter.bind(inserter.getColumnIndex("audit_archived"), entity.getArchived());

				if (entity.getUrl() != null)
					inserter.bind(inserter.getColumnIndex("audit_url"), entity.getUrl());

				if (entity.getReportUrl() != null)
					inserter.bind(inserter.getColumnIndex("audit_reportUrl"), entity.getReportUrl());

				// The tasks update runs inside the same transaction as the inserts, so a rollback
				// also undoes the task completion.
				if (entity.getmObligationID() != null) {
					inserter.bind(inserter.getColumnIndex("audit_obligationID"), entity.getmObligationID().intValue());
					// Mark the task linked to this obligation as completed
					db.execSQL("UPDATE tasks SET tasks_completed = 1 WHERE tasks_originalid = "+entity.getmObligationID());
				}

				// The custom label is stored as a Gson JSON string in the audit_cutom_label
				// column.
				if(entity.getmRemoteCustomLabel() != null) {

					Gson gson = new Gson();
					String customLabel = gson.toJson(entity.getmRemoteCustomLabel());
					inserter.bind(inserter.getColumnIndex("audit_cutom_label"), customLabel);
				}

				// The returned row id becomes the auditCustomField_localAuditId of every custom
				// field inserted below, so the audit row must be written before its fields.
				long inserted_id = inserter.execute();

				result.add(inserted_id);

				if(entity.getCustomFields() != null) {

					for (RemoteAuditCustomField customField : entity.getCustomFields()) {

						subinserter.prepareForInsert();
						subinserter.bind(subinserter.getColumnIndex("auditCustomField_localAuditId"), inserted_id);
						if (customField.getRemoteId() != null) {
							subinserter.bind(subinserter.getColumnIndex("auditCustomField_remoteId"), customField.getRemoteId());
						}
						subinserter.bind(subinserter.getColumnIndex("auditCustomField_name"), customField.getName());
						subinserter.bind(subinserter.getColumnIndex("auditCustomField_value"), customField.getValue());
						subinserter.execute();

					}
				}
			}

			// This line is reached only if no statement threw, so endTransaction in the finally
			// block commits; otherwise it rolls back. The helpers are closed in either case.
			db.setTransactionSuccessful();

		}
		finally
		{
			db.endTransaction();
			inserter.close();
			subinserter.close();
		}

		return result;
	}


    public AuditSynchronizer(Context context)
    {
    	super(context);
    }
    
    /**
     * Compares updatedAt instants in milliseconds, so a remote value of 10:00:05 against a local
     * value of 10:00:00 gives true, and equal times give false. If either timestamp is missing, it
     * returns true only when the local row's stored syncStatus ordinal maps to NO_CHANGES.
     */
    @Override
    protected boolean isRemoteEntityNewerThanLocal(RemoteAudit remoteEntity, Cursor localData) {
    	
	    if(localData.isNull(localData.getColumnIndex("audit_updatedAt")) || remoteEntity.getUpdatedAt() == null ){
		    return  RemoteObject.SyncStatus.values()[localData.getInt(localData.getColumnIndex("audit_syncStatus"))] == RemoteObject.SyncStatus.NO_CHANGES;
	    }

	    Calendar remoteTime = DateUtils.toCalendar(remoteEntity.getUpdatedAt());
	    Calendar localTime = DateUtils.toCalendar(localData.getString(localData.getColumnIndex("audit_updatedAt")));
	    return remoteTime.getTimeInMillis() > localTime.getTimeInMillis();
    }

    @Override
    protected void performSynchronizationOperations(Context context, List<RemoteAudit> toBeCreated, List<RemoteAudit> toBeUpdated, List<Long> toBeDeleted)
    {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

	    // The loop only logs; doBulkInsertOptimised is called once, after the loop, with the whole
	    // list.
	    if(toBeCreated.size() > 0) {
		    for (int i = 0; i < toBeCreated.size(); i++)
			    LoggingUtils.updateLog("Create Audit  synchro " + toBeCreated.get(i).getAuditId(), "Create Synchronisation", AuditSynchronizer.class.getCanonicalName());
			    doBulkInsertOptimised(toBeCreated);
	    }

	    for (RemoteAudit remoteAudit : toBeUpdated) {

		    LoggingUtils.updateLog("Update Audit  synchro " + remoteAudit.getAuditId(), "Update Synchronisation", AuditSynchronizer.class.getCanonicalName());


		    // The update targets the audit row through the remote identifiers, not the local id.
		    SyncUtil.Selection selection = SyncUtil.buildSelection(remoteAudit.getIdentifiers());
		    ops.add(ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.AUDITS_URI).withSelection(selection.getQuery(), selection.getValues()).withValues(getContentValuesForRemoteEntity(remoteAudit)).build());

		    // Delete all local audit custom fields to replace them
		    ops.add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.AUDIT_CUSTOM_FIELDS_URI).withSelection("auditCustomField_localAuditId = ?", new String[]{String.valueOf(remoteAudit.getId())}).build());


		    if(remoteAudit.getCustomFields() != null) {

			    for (RemoteAuditCustomField customField : remoteAudit.getCustomFields()) {

				    ContentValues values = new ContentValues();

				    // getId is the local row id that BaseSynchronizer set before adding the audit
				    // to toBeUpdated. The delete queued just above comes earlier in the batch, so
				    // the fields inserted here are not removed by it.
				    values.put("auditCustomField_localAuditId", remoteAudit.getId());
				    customField.populateContentValues(values);

				    // Add audit custom field to the db
				    ops.add(ContentProviderOperation.newInsert(NMKContentProvider.ProviderUris.AUDIT_CUSTOM_FIELDS_URI).withValues(values).build());


			    }
		    }

	    }
        
	    // Each id is a local audit__id row id taken from the cursor in BaseSynchronizer.
	    for (Long id : toBeDeleted) {
		    LoggingUtils.updateLog("Delete Audit  synchro " + id, "Delete Synchronisation", AuditSynchronizer.class.getCanonicalName());
		    ops.add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.AUDITS_URI).withSelection("audit__id =?", new String[]{String.valueOf(id)}).build());
	    }
	
	    try
	    {
		    // toBeCreated is checked as well because created audits never enter ops, yet observers
		    // of the audit URIs still need a change notification.
		    if(toBeCreated.size() > 0 || ops.size() > 0 ) {
			    context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", ops);
			    context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.AUDITS_URI, null, false);
			    context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null, false);
			    context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, false);
			    context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null, false);
		    }
	    }
	    catch (Exception e)
	    {
		    // applyBatch throws checked exceptions, and any failure is rethrown unchecked. Audits
		    // inserted earlier by doBulkInsertOptimised stay committed.
		    throw new RuntimeException(e);
	   }
      
    }
}
