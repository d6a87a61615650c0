/*
 * Brings downloaded audits into the local database. needsSync decides, for each remote audit,
 * whether the local row should be replaced, and applyChanges then handles the created, updated and
 * deleted sets. Created audits go straight into the audit table through insertAudits, together
 * with their company custom fields and tag links. Updates and deletes are gathered into one
 * content provider batch. After the batch, replaceAuditTags rebuilds the tag links of each updated
 * audit and observers of the audit URIs are notified. The three nested classes each wrap one
 * precompiled SQL statement and are shared by both insert paths.
 */
package app.sync.adapters;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditCompanyCustomField;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.providers.NMKContentProvider;

import app.logging.LogManager;
import app.support.AppUtils;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The constructor's context is kept by SyncHandler, while applyChanges works with the context
 * passed to it on each call.
 */
public class AuditSync extends SyncHandler<RemoteAudit> {

	public AuditSync(Context context) {
		super(context);
	}

	@Override
	public boolean needsSync(RemoteAudit auditObject, Cursor cursor) {
		// The cursor must come from a query that selects audit_updatedAt and audit_syncStatus,
		// because both indexes are used without checking for -1.
		final int indexUpdatedAt = cursor
				.getColumnIndex("audit_updatedAt");
		boolean needSync = true;
		// Compare timestamps when both are known, otherwise sync only if the local audit has no pending changes
		if (!cursor.isNull(indexUpdatedAt)
				&& auditObject.getUpdatedAt() != null) {
			Calendar updatedAt = DateUtils.toCalendar(auditObject
					.getUpdatedAt());
			Calendar localCalendar = AppUtils.getCalendarColumn(cursor, "audit_updatedAt");
			// Only a strictly newer remote timestamp triggers a sync. Remote 10:05 against local
			// 10:00 keeps needSync true, while equal times or an older remote time set it to
			// false.
			if (updatedAt.getTimeInMillis() <= localCalendar.getTimeInMillis()) {
				needSync = false;
			}
		} else {
			final int indexSyncStatus = cursor
					.getColumnIndex("audit_syncStatus");
			// The column holds the enum ordinal written by insertAudits, so values()[n] maps it
			// back. Reordering the SyncStatus constants would change what stored numbers mean, and
			// a number outside the range throws ArrayIndexOutOfBoundsException.
			RemoteObject.SyncStatus syncStatus = RemoteObject.SyncStatus
					.values()[cursor.getInt(indexSyncStatus)];
			if (syncStatus != RemoteObject.SyncStatus.NO_CHANGES) {
				needSync = false;
			}
		}
		return needSync;
	}

	/**
	 * Inserts RemoteAudit objects into the database table audit.
	 *
	 * @param audits the list of RemoteAudit objects to insert, not nullable
	 * @return the List of ids generated for each inserted audit
	 */
	public static List<Long> insertAudits(List<RemoteAudit> audits) {
		// Both helpers and both inserters compile against this one database, so every statement
		// below runs inside the same transaction.
		SQLiteDatabase db = AppUtils.openWritableDatabase();
		DatabaseUtils.InsertHelper auditHelper = new DatabaseUtils.InsertHelper(db, "audit");
		DatabaseUtils.InsertHelper auditCompanyCustomFieldHelper = new DatabaseUtils.InsertHelper(db,
				"auditCompanyCustomField");
		final TagInserter tagInserter = new TagInserter(db);
		final AuditTagInserter auditTagInserter = new AuditTagInserter(db);
		// Row ids are appended to this list in the order of the input audits, so index i of the
		// result belongs to audits.get(i).
		List<Long> lstAuditId = AppUtils.beginTransactionList(db);

		try {
			for (int i = 0; i < audits.size(); i++) {
				// prepareForInsert clears the previous row's bindings. Each column whose getter
				// below returns null is therefore left unbound and stored as NULL, rather than
				// keeping the earlier audit's value.
				auditHelper.prepareForInsert();

				RemoteAudit audit = audits.get(i);

				if (audit.getAuth() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_auth"),
							audit.getAuth().toInt());

				if (audit.getCreatedAt() != null)
					auditHelper
							.bind(auditHelper
											.getColumnIndex("audit_createdAt"),
									audit.getCreatedAt());

				if (audit.getUpdatedAt() != null)
					auditHelper
							.bind(auditHelper
											.getColumnIndex("audit_updatedAt"),
									audit.getUpdatedAt());

				// Stored as the enum ordinal, which needsSync reads back by position.
				if (audit.getSyncStatus() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_syncStatus"),
							audit.getSyncStatus().ordinal());

				if (audit.getIsDeleted() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_isDeleted"),
							audit.getIsDeleted());

				if (audit.getLocalFacilityId() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_localFacilityId"),
							audit.getLocalFacilityId());

				if (audit.getLocalAuditorId() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_localAuditorId"),
							audit.getLocalAuditorId());

				if (audit.getTemplateId() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_templateId"),
							audit.getTemplateId());

				if (audit.getAuditorId() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_auditorId"),
							audit.getAuditorId());

				if (audit.getAuditId() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_auditId"),
							audit.getAuditId());

				if (audit.getDate() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_date"),
							audit.getDate());

				if (audit.getLanguage() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_language"),
							audit.getLanguage());

				if (audit.getTitle() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_title"),
							audit.getTitle());

				if (audit.getScope() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_scope"),
							audit.getScope());

				if (audit.getStatuses() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_statuses"),
							audit.getStatuses());

				if (audit.getState() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_state"),
							audit.getState());

				if (audit.getCompletedAt() != null)
					auditHelper
							.bind(auditHelper
											.getColumnIndex("audit_completedAt"),
									audit.getCompletedAt());

				if (audit.getArchived() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_archived"),
							audit.getArchived());

				if (audit.getUrl() != null)
					auditHelper
							.bind(auditHelper
											.getColumnIndex("audit_url"),
									audit.getUrl());

				if (audit.getReportUrl() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_reportUrl"),
							audit.getReportUrl());


				if (audit.getFacilityAssetId() != null)
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_facilityAssetId"),
							audit.getFacilityAssetId());
				// Besides storing the obligation id, this sets tasks_completed on every task row
				// whose tasks_originalid matches it. The update runs inside the same transaction,
				// so it is rolled back together with the audit if a later step throws.
				if (audit.getmObligationID() != null) {
					auditHelper.bind(
							auditHelper
									.getColumnIndex("audit_obligationID"),
							audit.getmObligationID());
					// Mark the task linked to this obligation as completed
					String query = "UPDATE tasks SET tasks_completed = 1 WHERE tasks_originalid = ?";
					db.execSQL(query, new Object[] { audit.getmObligationID() });
				}
				if (audit.getmRemoteCustomLabel() != null) {
					Gson gson = new Gson();
					// The custom label is kept as one Gson JSON string in the audit_cutom_label
					// column rather than spread over separate columns.
					String customLabelJson = gson.toJson(audit.getmRemoteCustomLabel());
					auditHelper.bind(auditHelper
							.getColumnIndex("audit_cutom_label"), customLabelJson);

				}
				// execute returns the new row id, or -1 if the insert fails. This id is the
				// foreign key for the custom field and tag rows below, so the audit must be
				// inserted before its children.
				long auditLocalId = auditHelper.execute();

				lstAuditId.add(auditLocalId);

				if (audit.getAuditCompanyCustomFields() != null) {
					for (RemoteAuditCompanyCustomField remoteCompanyField : audit
							.getAuditCompanyCustomFields()) {
						// Each custom field becomes its own row, linked back to the local audit id
						// just generated.
						auditCompanyCustomFieldHelper.prepareForInsert();

						auditCompanyCustomFieldHelper.bind(
								auditCompanyCustomFieldHelper
										.getColumnIndex("auditCompanyCustomField_auditID"),
								auditLocalId);
						if (remoteCompanyField.getCheckListCompanyFieldId() != null)
							auditCompanyCustomFieldHelper
									.bind(auditCompanyCustomFieldHelper
													.getColumnIndex("auditCompanyCustomField_templateCustomFieldID"),
											remoteCompanyField
													.getCheckListCompanyFieldId());

						if (remoteCompanyField.getId() != null)
							auditCompanyCustomFieldHelper
									.bind(auditCompanyCustomFieldHelper
													.getColumnIndex("auditCompanyCustomField_customFieldID"),
											remoteCompanyField.getId());

						if (remoteCompanyField.getFieldType() != null)
							auditCompanyCustomFieldHelper
									.bind(auditCompanyCustomFieldHelper
													.getColumnIndex("auditCompanyCustomField_fieldType"),
											remoteCompanyField.getFieldType());

						// Unlike the three fields above, name, date and value are bound without a
						// null check.
						auditCompanyCustomFieldHelper
								.bind(auditCompanyCustomFieldHelper
												.getColumnIndex("auditCompanyCustomField_name"),
										remoteCompanyField.getName());

						auditCompanyCustomFieldHelper
								.bind(auditCompanyCustomFieldHelper
												.getColumnIndex("auditCompanyCustomField_date"),
										remoteCompanyField.getDate());

						auditCompanyCustomFieldHelper
								.bind(auditCompanyCustomFieldHelper
												.getColumnIndex("auditCompanyCustomField_value"),
										remoteCompanyField.getValue());

						auditCompanyCustomFieldHelper.execute();

					}
				}
				if (audit.getTags() != null) {
					for (RemoteTag tag : audit.getTags()) {

						// The tag row must exist before the link is made, because insertAuditTag
						// looks up the local tag id by tag_tagId. INSERT OR IGNORE lets a tag that
						// would violate a constraint, such as one already stored, pass without
						// failing.
						tagInserter.insertTag(tag);
						auditTagInserter
								.insertAuditTag(auditLocalId, tag.getTagId());
					}
				}
			}
			// Reached only when every audit and child row was written. If anything throws first,
			// endTransaction rolls back all audits, task updates, custom fields and tag links of
			// this call, and the exception propagates to the caller.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			auditHelper.close();
		}

		return lstAuditId;
	}

	@Override
	public void applyChanges(Context context, List<RemoteAudit> remoteCreated,
			List<RemoteAudit> remoteUpdated, List<Long> remoteDeletedIds) {
		ArrayList<ContentProviderOperation> operationsList;

		// Generate the correct Content Provider operations for this model
		operationsList = new ArrayList<ContentProviderOperation>();

		// Insert the audits in remoteCreated directly into the database

		if (remoteCreated.size() > 0) {
			for (int i = 0; i < remoteCreated.size(); i++) {
				LogManager.logAction(
						AppUtils.newBuilderWith("Create Audit  synchro ")
								.append(remoteCreated.get(i).getAuditId())
								.toString(), "Create Synchronisation",
						AuditSync.class.getCanonicalName());
			}
			// insertAudits writes and commits created audits in its own transaction before any
			// batch operation runs, so a later batch failure does not remove them.
			insertAudits(remoteCreated);
		}

		for (RemoteAudit update : remoteUpdated) {
			LogManager.logAction(
					AppUtils.newBuilderWith("Update Audit  synchro ")
							.append(update.getAuditId()).toString(),
					"Update Synchronisation", AuditSync.class
							.getCanonicalName());

			// The row to update is matched through a selection built from the audit's identifiers,
			// not through a fixed id column.
			final SyncIdentifiers.Selection selection =
					SyncIdentifiers.fromIdentifiers(update.getIdentifiers());
			operationsList.add(ContentProviderOperation
					.newUpdate(NMKContentProvider.ProviderUris.AUDITS_URI)
					.withSelection(selection.getSelection(), selection.getSelectionArgs())
					.withValues(toContentValues(update)).build());

			// Delete existing company custom fields, then insert the new values
			operationsList
					.add(ContentProviderOperation
							.newDelete(
									NMKContentProvider.ProviderUris.AUDIT_COMPANY_CUSTOM_FIELDS_URI)
							.withSelection(
									"auditCompanyCustomField_auditID = ?",
									new String[] { String.valueOf(update
											.getId()) }).build());

			// The delete queued above runs even when this list is null. In that case only the
			// delete happens and the audit ends up with no company custom fields.
			if (update.getAuditCompanyCustomFields() != null) {
				for (RemoteAuditCompanyCustomField companyField : update
						.getAuditCompanyCustomFields()) {

					ContentValues values = new ContentValues();
					values.put(
							"auditCompanyCustomField_auditID",
							update.getId());
					// The audit id is put first and populateContentValues then fills in the
					// field's own columns.
					companyField.populateContentValues(values);
					operationsList
							.add(ContentProviderOperation
									.newInsert(
											NMKContentProvider.ProviderUris.AUDIT_COMPANY_CUSTOM_FIELDS_URI)
									.withValues(values).build());

				}

			}

		}

		// Add a DELETE for each audit in remoteDeleted
		for (Long deleted : remoteDeletedIds) {
			LogManager.logAction("Delete Audit  synchro " + deleted,
					"Delete Synchronisation", AuditSync.class
							.getCanonicalName());
			// Deletes match the local audit__id column against each id from remoteDeletedIds.
			operationsList.add(ContentProviderOperation
					.newDelete(NMKContentProvider.ProviderUris.AUDITS_URI)
					.withSelection(
							"audit__id =?",
							new String[] { String.valueOf(deleted) }).build());
		}

		try {
			// remoteCreated is checked as well because an inserts-only sync leaves operationsList
			// empty yet still needs the notifications. replaceAuditTags runs only after the batch,
			// so the updated audit rows are already applied when their tag links are rebuilt.
			if (remoteCreated.size() > 0 || operationsList.size() > 0) {

				// Apply the batch
				context.getContentResolver()
						.applyBatch(
								"com.belmenix.audit.providers.NMKContentProvider",
								operationsList);
				// Replace the tags of the updated audits
				replaceAuditTags(remoteUpdated);
				// Notify for AUDITS_URI
				context.getContentResolver().notifyChange(
						NMKContentProvider.ProviderUris.AUDITS_URI, null,
						false);
				// Each notifyChange passes a null observer and syncToNetwork false, so observers
				// of these URIs are told to reload without the notification requesting a network
				// sync.
				context.getContentResolver().notifyChange(
						NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI,
						null, false);
				// Notify for FACILITY_AUDIT_ITEMS_URI
				context.getContentResolver().notifyChange(
						NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI,
						null, false);
				// Notify for FACILITY_AUDIT_USER_URI
				context.getContentResolver().notifyChange(
						NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI,
						null, false);
			}
		} catch (Exception e) {
			// applyBatch declares checked exceptions. These, and any failure from the tag refresh
			// or the notifications, are rethrown unchecked with the original as the cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * For each audit, deletes all its auditTag links by local id and then recreates one link per
	 * downloaded tag, so the links match the downloaded list. An audit whose tag list is null ends
	 * with no links. All audits share one transaction, which is rolled back as a whole if any
	 * statement throws.
	 */
	public final void replaceAuditTags(List<RemoteAudit> audits) {
		SQLiteDatabase db = AppUtils.openWritableDatabase();
		final TagInserter tagInserter = new TagInserter(db);
		final AuditTagInserter auditTagInserter = new AuditTagInserter(db);
		final AuditTagDeleter auditTagDeleter = new AuditTagDeleter(db);

		db.beginTransaction();

		try {
			for (RemoteAudit audit : audits) {
				auditTagDeleter.deleteAuditTags(audit.getId());

				if (audit.getTags() != null) {
					for (RemoteTag tag : audit.getTags()) {
						tagInserter.insertTag(tag);
						auditTagInserter
								.insertAuditTag(audit.getId(), tag.getTagId());
					}
				}
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The statement is compiled once and reused on every call. Each call rebinds all four
	 * parameters, so nothing carries over from one tag to the next.
	 */
	public static class TagInserter {
		private final SQLiteStatement statement;

		public TagInserter(SQLiteDatabase db) {
			statement = db
					.compileStatement("INSERT OR IGNORE INTO tag (tag_createdAt, tag_updatedAt, tag_tagId, tag_name)VALUES (?, ?, ?, ?)");
		}

		/**
		 * bindString rejects null with IllegalArgumentException, so createdAt, updatedAt and name
		 * must be set, and getTagId must yield a number.
		 */
		public void insertTag(RemoteTag remoteTag) {
			statement.bindString(1, remoteTag.getCreatedAt());
			statement.bindString(2, remoteTag.getUpdatedAt());
			statement.bindLong(3, remoteTag.getTagId());
			statement.bindString(4, remoteTag.getName());
			statement.execute();
		}
	}

	/**
	 * The INSERT ... SELECT translates the remote tag id into the local tag__id. When no tag row
	 * has that tag_tagId, the statement inserts nothing and raises no error.
	 */
	public static class AuditTagInserter {
		private final SQLiteStatement statement;

		public AuditTagInserter(SQLiteDatabase db) {
			statement = db
					.compileStatement("INSERT INTO auditTag (auditTag_localAuditId, auditTag_localTagId) SELECT ?, tag__id FROM tag WHERE tag_tagId = ?");
		}

		public void insertAuditTag(long auditId, long tagId) {
			statement.bindLong(1, auditId);
			statement.bindLong(2, tagId);
			statement.execute();
		}
	}

	/**
	 * Removes every link for one local audit id and leaves the tag rows themselves in place.
	 */
	public static class AuditTagDeleter {
		private final SQLiteStatement statement;

		public AuditTagDeleter(SQLiteDatabase db) {
			statement = db
					.compileStatement("DELETE FROM auditTag WHERE auditTag_localAuditId = ?");
		}

		public void deleteAuditTags(long auditId) {
			statement.bindLong(1, auditId);
			statement.execute();
		}
	}

}
