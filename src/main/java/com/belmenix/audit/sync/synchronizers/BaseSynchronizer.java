/*
 * Reconciles a list of server entities with the local rows in a cursor and sorts the entities into
 * create, update and delete lists. Entities are matched by an identifier tag that SyncUtil builds
 * from the entity's identifiers and from the given cursor columns. Subclasses decide what newer
 * means and apply the three lists.
 */
package com.belmenix.audit.sync.synchronizers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.belmenix.audit.logging.LoggingUtils;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.utils.SyncUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BaseSynchronizer<T extends RemoteObject>
{
	protected Context mContext;

    public BaseSynchronizer(Context context) {
	    mContext = context;
    }

    /**
     * Example: remote tags A and B; local rows A (NO_CHANGES, older) and C (NO_CHANGES). Row A is
     * queued for update, C for deletion, and B is left over and created. Local rows whose status
     * is not NO_CHANGES are neither updated nor deleted. If the cursor is empty, every remote
     * entity is created.
     */
    public void synchronize(Context context, List<T> remoteEntitiesList, Cursor localEntities, String identifiersColumnNames[], String syncStatusColumnName) {

		// Insertion order is kept, so creations follow server order. Null entities and entities
		// without a tag are dropped, and when two entities share a tag the later one replaces the
		// earlier.
		LinkedHashMap<String, T> remoteEntitiesMap = new LinkedHashMap<String, T>();

		for (T entity : remoteEntitiesList) {
			if( entity != null && entity.getIdentifiers() != null ) {
				String identifierTag = SyncUtil.getIdentifierTag(entity.getIdentifiers().values());
				if (identifierTag != null)
					remoteEntitiesMap.put(identifierTag, entity);

			}
		}
	
		List<T> toBeUpdated = new ArrayList<T>();
		List<Long> toBeDeleted = new ArrayList<Long>();
	
		boolean next = localEntities.moveToFirst();
		while (next) {
			String identifierTag = SyncUtil.getIdentifierTag(localEntities, identifiersColumnNames);
			// The sync status is stored as an enum ordinal, and an ordinal outside the enum's
			// range throws.
			RemoteObject.SyncStatus syncStatus = RemoteObject.SyncStatus.values()[localEntities.getInt(localEntities.getColumnIndex(syncStatusColumnName))];
			T remoteEntity = remoteEntitiesMap.get(identifierTag);
			if (syncStatus.equals(RemoteObject.SyncStatus.NO_CHANGES)) {
				if (remoteEntity == null) {
					//no longer on the server, delete locally
					long rowId = localEntities.getLong(0);
					toBeDeleted.add(rowId);
				} else if (isRemoteEntityNewerThanLocal(remoteEntity, localEntities) || (syncStatus.equals(RemoteObject.SyncStatus.QUEUED_TO_SYNC) && localEntities.getInt(localEntities.getColumnIndex(identifiersColumnNames[0])) > 0)) {
					if( remoteEntity instanceof RemoteAuditItem) {
						RemoteAuditItem remote = (RemoteAuditItem)remoteEntity;
						RemoteAuditItem local = new RemoteAuditItem(localEntities);

						final Gson gson = new Gson();
						LoggingUtils.updateLog("Overwritten Audit item on the device by the server with \nID = "+remote.getAuditItemId() +"\nRemote :   " + gson.toJson(remote) + " \nLocal : " + gson.toJson(local), "Update Synchronisation", AuditItemSynchronizer.class.getCanonicalName());

					}

					//outdated locally (updatedAt)
					long rowId = localEntities.getLong(0);
					// Column 0 is taken as the local row id. Subclasses use it in their deletes
					// and to relink child rows.
					remoteEntity.setId(rowId);
					toBeUpdated.add(remoteEntity);
				}
			}
			// The tag is removed for every local row, whatever its status, so an entity that
			// exists locally is never created again.
			remoteEntitiesMap.remove(identifierTag);
			next = localEntities.moveToNext();
		}
		/*
		 * the remoteEntitiesMap collection is containing the entities which are
		 * not present at all locally
		 * they will be just added to the local database
		 */
		performSynchronizationOperations(context, new ArrayList<T>(remoteEntitiesMap.values()), toBeUpdated, toBeDeleted);
	}
    
	/**
	 * The update values come only from the entity's own populateContentValues.
	 */
	protected ContentValues getContentValuesForRemoteEntity(T remote)
    {
        ContentValues values = new ContentValues();
	    remote.populateContentValues(values);
        return values;
    }
    
    protected abstract boolean isRemoteEntityNewerThanLocal(final T remoteEntity, final Cursor localData);
    
    protected abstract void performSynchronizationOperations(Context context, List<T> toBeCreated, List<T> toBeUpdated, List<Long> toBeDeleted);
}
