/*
 * Mirrors remote tags into the local tag table. needsSync accepts every tag through canUpdate.
 * applyChanges inserts new tags directly in one database transaction, queues updates and deletes
 * as ContentProviderOperations for a single applyBatch, and then notifies observers of tag-related
 * URIs.
 */
package app.sync.adapters;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.providers.NMKContentProvider;

import app.support.AppUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.List;

public class TagSync extends SyncHandler {

	public TagSync(Context context) {
		super(context);
	}
	
	/**
	 * No timestamp comparison is made: the result is whatever canUpdate returns, which is true
	 * here, so every remote tag counts as changed unless a subclass overrides canUpdate.
	 */
	@Override
	public boolean needsSync(RemoteObject remoteObject, Cursor mCursor) {
		RemoteTag remoteTag = (RemoteTag) remoteObject;
		if(canUpdate())
			return true;
		else
			return false;
	}

	@Override
	public void applyChanges(Context context,
			List remoteInsertList,
			List remoteUpdateList, List remoteDeleteList) {

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// INSERTS
		if (remoteInsertList.size() > 0) {

			SQLiteDatabase database = AppUtils.openWritableDatabase();
			final DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(
					database, "tag");
			ArrayList<Long> insertedIds = AppUtils
					.beginTransactionList(database);
			// Tags are inserted without per-item logging. A failure in any row skips
			// setTransactionSuccessful, so endTransaction rolls back all tags of this call.
			try {
				for (int i = 0; i < remoteInsertList.size(); i++) {
					// Resets bindings so a null field leaves its column unbound rather than
					// keeping the previous tag's value.
					inserter.prepareForInsert();
					RemoteTag tag = (RemoteTag) remoteInsertList.get(i);

					// Columns
					if (tag.getCreatedAt() != null)
						inserter.bind(inserter
								.getColumnIndex("tag_createdAt"),
								tag.getCreatedAt());
					if (tag.getUpdatedAt() != null)
						inserter.bind(inserter
								.getColumnIndex("tag_updatedAt"),
								tag.getUpdatedAt());
					// Sync status is stored as its enum ordinal, so reordering the enum constants
					// changes what stored values mean.
					if (tag.getSyncStatus() != null)
						inserter.bind(
								inserter.getColumnIndex("tag_syncStatus"),
								tag.getSyncStatus().ordinal());
					if (tag.getIsDeleted() != null)
						inserter.bind(
								inserter.getColumnIndex("tag_isDeleted"),
								tag.getIsDeleted());

					// tag properties
					if (tag.getTagId() != null)
						inserter.bind(
								inserter.getColumnIndex("tag_tagId"),
								tag.getTagId());
					if (tag.getName() != null)
						inserter.bind(
								inserter.getColumnIndex("tag_name"),
								tag.getName());

					long id = inserter.execute();
					insertedIds.add(id);
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
				inserter.close();
			}
		}

		// UPDATES
		for (RemoteTag tag : (List<RemoteTag>) remoteUpdateList) {

			// Updates select local rows by the tag's identifiers and overwrite them with the
			// values from toContentValues.
			SyncIdentifiers.Selection selection = SyncIdentifiers.fromIdentifiers(tag
					.getIdentifiers());
			operations.add(ContentProviderOperation
					.newUpdate(NMKContentProvider.ProviderUris.TAGS_URI)
					.withSelection(selection.getSelection(),
							selection.getSelectionArgs())
					.withValues(toContentValues(tag))
					.build());
		}

		// DELETES
		for (Long id : (List<Long>) remoteDeleteList) {

			// Deletes match the local row id column, so the delete list holds local row ids.
			operations.add(ContentProviderOperation
					.newDelete(NMKContentProvider.ProviderUris.TAGS_URI)
					.withSelection("tag__id =?",
							new String[] { String.valueOf(id) }).build());
		}

		try {
			// Direct inserts never enter the batch, so they are checked on their own to still
			// trigger the notifications.
			if (remoteInsertList.size() > 0
					|| operations.size() > 0) {

				context.getContentResolver().applyBatch(
						"com.belmenix.audit.providers.NMKContentProvider", operations);
				// Besides the tag URI, the audit, task and template tag URIs and the audits URI
				// are notified, so observers of any of those re-query after tag changes.
				context.getContentResolver().notifyChange(
						NMKContentProvider.ProviderUris.TAGS_URI, null,false);
				context.getContentResolver().notifyChange(
						NMKContentProvider.ProviderUris.AUDIT_TAGS_URI, null,false);
				context.getContentResolver().notifyChange(
						NMKContentProvider.ProviderUris.TASK_TAGS_URI, null,false);
				context.getContentResolver().notifyChange(
						NMKContentProvider.ProviderUris.TEMPLATE_TAGS_URI, null,false);
				context.getContentResolver().notifyChange(
						NMKContentProvider.ProviderUris.AUDITS_URI, null,false);
						
			}
		} catch (Exception ex) {
			// Inserts committed above remain even if the batch fails; the checked exception is
			// rethrown unchecked.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Public and non-final, so a subclass can override it to make needsSync reject tags.
	 */
	public boolean canUpdate(){
		return true;
	}
	
}
