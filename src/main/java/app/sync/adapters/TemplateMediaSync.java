/*
 * Synchronises remote template media records into the local templatemedia table. needsSync
 * compares the remote and local update times of one record. applyChanges receives pre-split
 * insert, update and delete lists and writes inserts directly through an InsertHelper in one
 * database transaction. It queues updates and deletes as ContentProviderOperations for a single
 * applyBatch, then notifies observers of the template media URI. File and thumbnail URLs are
 * copied from the nested file container when it is present.
 */
package app.sync.adapters;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.logging.LogManager;
import app.support.AppUtils;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemplateMediaSync extends SyncHandler {

	public TemplateMediaSync(Context context) {
		super(context);
	}

	/**
	 * Returns false only when both update times exist and the remote one is at or before the local
	 * one. Remote 12:00:00.500 against local 12:00:00.500 gives false, while remote one
	 * millisecond later gives true. A null on either side forces a sync.
	 */
	@SuppressLint("Range")
	@Override
	public boolean needsSync(RemoteObject remoteObject, Cursor cursor) {
		RemoteMedia remoteTMedia = (RemoteMedia) remoteObject;
		boolean needsUpdate = true;

		if (!cursor
				.isNull(cursor.getColumnIndex("templatemedia_updatedAt"))
				&& remoteTMedia.getUpdatedAt() != null) {
			Calendar remoteAuditItemUpdatedAt = DateUtils
					.toCalendar(remoteTMedia.getUpdatedAt());

			Calendar localAuditUpdatedAt = AppUtils.getCalendarColumn(cursor,
					"templatemedia_updatedAt");

			if (remoteAuditItemUpdatedAt.getTimeInMillis() <= localAuditUpdatedAt.getTimeInMillis())
				needsUpdate = false;
		}
		return needsUpdate;

	}

	@SuppressWarnings("unchecked")
	@Override
	public void applyChanges(Context context,
			List remoteInsertList,
			List remoteUpdateList, List remoteDeleteList) {

		// Only updates and deletes are queued here; inserts go straight to the database and never
		// pass through the provider.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// INSERTS
		if (remoteInsertList.size() > 0) {
			// Logs each insert by media id before any row is written, so a record is logged even
			// if its insert later fails.
			for (int i = 0; i < remoteInsertList.size(); i++) {
				LogManager.logAction("Create Template Media  synchro "
						+ ((RemoteMedia) remoteInsertList.get(i)).getMediaId(),
						"Create Synchronisation", TemplateMediaSync.class.getCanonicalName());
			}

			SQLiteDatabase database = AppUtils.openWritableDatabase();
			final DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(
					database, "templatemedia");
			ArrayList<Long> insertedIds = AppUtils
					.beginTransactionList(database);
			// A failure in any row skips setTransactionSuccessful, so endTransaction in the
			// finally block rolls back every media row inserted by this call.
			try {
				for (int i = 0; i < remoteInsertList.size(); i++) {
					// Resets bindings so a null field below leaves its column unbound rather than
					// carrying over the previous record's value.
					inserter.prepareForInsert();
					// Auth is stored through its toInt value and sync status as its enum ordinal,
					// so both columns depend on those enum mappings.
					RemoteMedia auditItem = (RemoteMedia) remoteInsertList
							.get(i);

					// Columns
					if (auditItem.getAuth() != null)
						inserter.bind(inserter
								.getColumnIndex("templatemedia_auth"),
								auditItem.getAuth().toInt());
					if (auditItem.getCreatedAt() != null)
						inserter.bind(inserter
								.getColumnIndex("templatemedia_createdAt"),
								auditItem.getCreatedAt());
					if (auditItem.getUpdatedAt() != null)
						inserter.bind(inserter
								.getColumnIndex("templatemedia_updatedAt"),
								auditItem.getUpdatedAt());
					if (auditItem.getSyncStatus() != null)
						inserter.bind(inserter
								.getColumnIndex("templatemedia_syncStatus"),
								auditItem.getSyncStatus().ordinal());
					if (auditItem.getIsDeleted() != null)
						inserter.bind(inserter
								.getColumnIndex("templatemedia_isDeleted"),
								auditItem.getIsDeleted());

					// foreign keys
					if (auditItem.getFkAuditItemId() != null)
						inserter.bind(
								inserter.getColumnIndex("templatemedia_fkTemplateItemId"),
								auditItem.getFkAuditItemId());

					// This binds the same fkTemplateItemId column as the step above. When both
					// values are non-null, the local template id is the one stored, because the
					// later bind replaces the earlier one.
					if (auditItem.getLocalTemplateId() != null)
						inserter.bind(inserter.getColumnIndex("templatemedia_fkTemplateItemId"),
								auditItem.getLocalTemplateId());

					// media properties
					if (auditItem.getMediaId() != null)
						inserter.bind(
								inserter.getColumnIndex("templatemedia_mediaId"),
								auditItem.getMediaId());
					if (auditItem.getName() != null)
						inserter.bind(
								inserter.getColumnIndex("templatemedia_name"),
								auditItem.getName());
					if (auditItem.getContentType() != null)
						inserter.bind(
								inserter.getColumnIndex("templatemedia_contentType"),
								auditItem.getContentType());
					if (auditItem.getContent() != null)
						inserter.bind(
								inserter.getColumnIndex("templatemedia_content"),
								auditItem.getContent());
					if (auditItem.isDestroy() != null)
						inserter.bind(
								inserter.getColumnIndex("templatemedia_isDestroy"),
								auditItem.isDestroy());
					// The original URL is bound whenever a file is present, while each thumbnail
					// URL is bound only when that thumbnail object exists. Without a file
					// container or file, none of the three URL columns is bound.
					if (auditItem.getFileContainer() != null
							&& auditItem.getFileContainer().getFile() != null) {

						inserter.bind(
								inserter.getColumnIndex("templatemedia_originalUrl"),
								auditItem.getFileContainer().getFile()
										.getOriginalUrl());

						if (auditItem.getFileContainer().getFile().getThumbnail() != null)
							inserter.bind(
									inserter.getColumnIndex("templatemedia_thumbnailUrl"),
									auditItem.getFileContainer().getFile()
											.getThumbnail().getOriginalUrl());

						if (auditItem.getFileContainer().getFile().getBigThumbnail() != null)
							inserter.bind(
									inserter.getColumnIndex("templatemedia_bigThumbnailUrl"),
									auditItem.getFileContainer().getFile()
											.getBigThumbnail().getOriginalUrl());
					}
					if (auditItem.getFileType() != null)
						inserter.bind(
								inserter.getColumnIndex("templatemedia_fileType"),
								auditItem.getFileType());
					if (auditItem.getUrl() != null)
						inserter.bind(
								inserter.getColumnIndex("templatemedia_url"),
								auditItem.getUrl());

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
		for (RemoteMedia auditItem : (List<RemoteMedia>) remoteUpdateList) {

			LogManager.logAction("Update Template Media  synchro " + auditItem.getMediaId(),
					"Update Synchronisation", TemplateMediaSync.class.getCanonicalName());

			// Updates match local rows through the template-media identifier set and take their
			// values from toContentValues.
			SyncIdentifiers.Selection selection = SyncIdentifiers
					.fromIdentifiers(auditItem.getIdentifiersTemplateMedia());
			operations.add(ContentProviderOperation
					.newUpdate(NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI)
					.withSelection(selection.getSelection(),
							selection.getSelectionArgs())
					.withValues(
							toContentValues(auditItem)).build());
		}

		// DELETES
		for (Long id : (List<Long>) remoteDeleteList) {
			LogManager.logAction("Delete Media  synchro " + id,
					"Delete Synchronisation", TemplateMediaSync.class.getCanonicalName());

			// Deletes match the local row id column, so the delete list holds local row ids.
			operations.add(ContentProviderOperation
					.newDelete(NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI)
					.withSelection("templatemedia__id =?",
							new String[] { String.valueOf(id) }).build());
		}

		try {
			// Inserts are counted separately because they bypass the batch. With only inserts, an
			// empty batch runs and the notification still reaches observers.
			if (remoteInsertList.size() > 0
					|| operations.size() > 0) {
				context.getContentResolver().applyBatch(
						"com.belmenix.audit.providers.NMKContentProvider", operations);
				context.getContentResolver().notifyChange(
						NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI, null,
						false);
			}
		} catch (Exception ex) {
			// Inserts committed above stay in place if the batch fails; the checked exception is
			// rethrown unchecked.
			throw new RuntimeException(ex);
		}

	}
}
