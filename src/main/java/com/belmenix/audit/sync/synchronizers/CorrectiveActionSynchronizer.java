/*
 * Syncs corrective actions from the server into the local corrective_action table, using
 * BaseSynchronizer to decide what to create, update or delete. New records are bulk-inserted
 * directly into SQLite inside one transaction. Updates and deletions are collected as
 * ContentProviderOperations and applied as one provider batch, after which observers of the
 * corrective action and audit item URIs are notified. Bulk inserts commit before the batch, so
 * they are not undone if the batch fails.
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
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.providers.NMKContentProvider;
import app.util.DateUtils;
import com.belmenix.audit.utils.SyncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CorrectiveActionSynchronizer extends BaseSynchronizer<RemoteCorrectiveAction>
{

	/**
	 * Inserts one corrective_action row per entity in input order and returns the new row ids in
	 * the same order; it returns null for a null list. The endTransaction call in the finally
	 * block commits only if the loop finished, and otherwise rolls back every row.
	 */
	public static List<Long> doBulkInsertOptimised(List<RemoteCorrectiveAction> values)
	{

		if (values == null)
			return null;

		List<Long> result = new ArrayList<Long>();


		AuditDatabase databaseHelper = AuditDatabase.getInstance(NMKApplication.getContext());
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, "corrective_action");

		db.beginTransaction();
		try
		{
			for (int count = 0; count < values.size(); count++)
			{
				// prepareForInsert clears the previous row's bindings, so a field left null here
				// is not inherited from the prior entity.
				inserter.prepareForInsert();

				RemoteCorrectiveAction entity = values.get(count);

				if (entity.getAuth() != null)
					inserter.bind(inserter.getColumnIndex("corrective_action_auth"), entity.getAuth().toInt());

				if (entity.getCreatedAt() != null)
					inserter.bind(inserter.getColumnIndex("corrective_action_createdAt"), entity.getCreatedAt());

				if (entity.getUpdatedAt() != null)
					inserter.bind(inserter.getColumnIndex("corrective_action_updatedAt"), entity.getUpdatedAt());

				if (entity.getSyncStatus() != null)
					inserter.bind(inserter.getColumnIndex("corrective_action_syncStatus"), entity.getSyncStatus().ordinal());

				if (entity.getIsDeleted() != null)
					inserter.bind(inserter.getColumnIndex("corrective_action_isDeleted"), entity.getIsDeleted());

				if (entity.getmCAItemId() != null)
					inserter.bind(inserter.getColumnIndex("corrective_action_correctiveActionItemId"), entity.getmCAItemId());

				if (entity.getmLocalAuditItemId() != null)
					inserter.bind(inserter.getColumnIndex("corrective_action_localItemAuditId"), entity.getmLocalAuditItemId());

				if (entity.getmAction() != null)
					inserter.bind(inserter.getColumnIndex("corrective_action__action"), entity.getmAction());

				if (entity.getmDueDate() != null)
					inserter.bind(inserter.getColumnIndex("corrective_action__dueDate"), entity.getmDueDate());

				if (entity.getmPersonReposnsableID() != null)
					inserter.bind(inserter.getColumnIndex("corrective_action_personResponsibleId"), entity.getmPersonReposnsableID());

				if (entity.getmCompleted() != null)
					inserter.bind(inserter.getColumnIndex("corrective_action_completed"), entity.getmCompleted());

				if (entity.getmCompletionNote() != null)
					inserter.bind(inserter.getColumnIndex("corrective_action_completionNote"), entity.getmCompletionNote());

				if (entity.getmUrl() != null)
					inserter.bind(inserter.getColumnIndex("corrective_action_url"), entity.getmUrl());


				// The id returned for each row is collected in result in the same position as its
				// entity.
				long inserted_id = inserter.execute();

				result.add(inserted_id);

			}

			db.setTransactionSuccessful();

		}
		finally
		{
			db.endTransaction();
			inserter.close();
		}

		return result;
	}

    
    public CorrectiveActionSynchronizer(Context context)
    {
    	super(context);
    }
    
    /**
     * If either updatedAt is missing, the remote copy always counts as newer, so a NO_CHANGES
     * local row is overwritten. Otherwise, for example, a remote time 1000 ms after the local time
     * gives true, and equal times give false.
     */
    @Override
    protected boolean isRemoteEntityNewerThanLocal(RemoteCorrectiveAction remoteEntity, Cursor localData) {
    	
	    if(localData.isNull(localData.getColumnIndex("corrective_action_updatedAt")) || remoteEntity.getUpdatedAt() == null ){
		    return  true;
	    }
	
	    Calendar remoteTime = DateUtils.toCalendar(remoteEntity.getUpdatedAt());
	    Calendar localTime = DateUtils.toCalendar(localData.getString(localData.getColumnIndex("corrective_action_updatedAt")));
        return remoteTime.getTimeInMillis() > localTime.getTimeInMillis();
    }

    @Override
    protected void performSynchronizationOperations(Context context, List<RemoteCorrectiveAction> toBeCreated, List<RemoteCorrectiveAction> toBeUpdated, List<Long> toBeDeleted)
    {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

	    // Only the log call is inside the loop; the bulk insert runs once with the whole list.
	    if(toBeCreated.size() > 0) {
		    for (int i = 0; i < toBeCreated.size(); i++)
			    LoggingUtils.updateLog("Create Corrective Action  synchro " + toBeCreated.get(i).getmCAItemId(), "Create Synchronisation", CorrectiveActionSynchronizer.class.getCanonicalName());
			    doBulkInsertOptimised(toBeCreated);
	    }

	    for (RemoteCorrectiveAction remoteCA : toBeUpdated) {
		    LoggingUtils.updateLog("Update Corrective Action  synchro " + remoteCA.getmCAItemId(), "Update Synchronisation", CorrectiveActionSynchronizer.class.getCanonicalName());

		    // The update row is chosen by the server identifiers turned into a selection, and no
		    // child rows are touched.
		    SyncUtil.Selection selection = SyncUtil.buildSelection(remoteCA.getIdentifiers());
		    ops.add(ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI).withSelection(selection.getQuery(), selection.getValues()).withValues(getContentValuesForRemoteEntity(remoteCA)).build());
	    }
        
	    for (Long id : toBeDeleted) {
		    LoggingUtils.updateLog("Delete Corrective Action  synchro " + id, "Delete Synchronisation", CorrectiveActionSynchronizer.class.getCanonicalName());
		    ops.add(ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI).withSelection("corrective_action__id =?", new String[]{String.valueOf(id)}).build());
	    }
	
	    try
	    {
		    // Created records bypass ops, so toBeCreated is checked separately to make sure the
		    // notifications still fire after a pure insert pass.
		    if(toBeCreated.size() > 0 || ops.size() > 0 ) {
			    context.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", ops);
			    context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, null, false);
			    context.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null, false);
		    }
	    }
	    catch (Exception e)
	    {
		    // The checked exceptions from applyBatch are wrapped unchecked, and rows already
		    // bulk-inserted remain committed.
		    throw new RuntimeException(e);
	   }
      
    }
}
