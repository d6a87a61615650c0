/*
 * Copies legislation records from the server into the local legislation table. needsSync decides
 * for each record whether the stored row is out of date, by comparing update times and the stored
 * URL. applyChanges then writes the three lists it is given. New records go straight into SQLite
 * in one transaction, while changed and removed records go through a single content provider
 * batch. The inserts are committed before that batch runs, and one change notification on the
 * legislation URI follows whenever anything was written.
 */
package app.sync.adapters;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteActivityLegislation;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.logging.LogManager;
import app.support.AppUtils;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * SyncAdapter for synchronising Legislations to the Legislation
 * table in the local database.
 */
public class LegislationSyncAdapter extends SyncHandler {
	@Override
	public boolean needsSync(RemoteObject object, Cursor localCursor) {
		// The cast assumes only RemoteActivityLegislation objects reach this adapter; any other
		// RemoteObject throws ClassCastException.
		RemoteActivityLegislation remoteLegislation = (RemoteActivityLegislation) object;
		// Starts as true, so a row whose stored legislation_updatedAt is NULL, or a remote record
		// with no update time, is always treated as stale.
		boolean needsUpdate = true;
		int idxLegDate = localCursor.getColumnIndex("legislation_updatedAt");
		if (!localCursor.isNull(idxLegDate) && remoteLegislation.getUpdatedAt() != null) {
			Calendar remoteCalendar = DateUtils.toCalendar(remoteLegislation.getUpdatedAt());
			Calendar localCalendar = AppUtils.getCalendarColumn(localCursor, "legislation_updatedAt");
			String str = localCursor.getString(localCursor.getColumnIndex("legislation_url"));
			boolean videoUrlRefresh = false;
			// When both URLs are present they are compared ignoring case, so "A.pdf" against
			// "a.pdf" is no change. Otherwise at least one is null, and the reference check is
			// true only when exactly one is null; both null counts as unchanged.
			if ((str != null) && (remoteLegislation.getUrl() != null)) {
				videoUrlRefresh = !str.equalsIgnoreCase(remoteLegislation.getUrl());
			} else if (remoteLegislation.getUrl() != str) {
				videoUrlRefresh = true;
			}
			// The row is stale if the remote time is strictly later or the URL changed; equal
			// times of 1000 ms with the same URL give false.
			needsUpdate = ((remoteCalendar.getTimeInMillis() > localCalendar.getTimeInMillis()) || videoUrlRefresh);
		}
		return needsUpdate;
	}

	@Override
	public void applyChanges(Context c, List insertables, List updateables, List deles) {
		// apply operations
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// Stays null when there is nothing to insert, which the check before applyBatch allows
		// for.
		List<Long> rowIds= null;
		/** bulk inserts */
		if (insertables.size() > 0) {
			for (int i=0; i<insertables.size(); i++) {
				LogManager.logAction("Create Activity Legislation synchro with id " + ((RemoteActivityLegislation) insertables.get(i)).getLegislation_id(),
						"Create Synchronisation",LegislationSyncAdapter.class.getCanonicalName());
			}
			// New rows bypass the content provider and are written directly to the legislation
			// table through an InsertHelper.
			SQLiteDatabase db = AppUtils.openWritableDatabase();
			DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(db, "legislation");
			// Collects the row id that each execute returns, which is -1 for a failed insert; its
			// size later decides whether the notification fires.
			rowIds = AppUtils.beginTransactionList(db);
			try {
				for (int i = 0; i < insertables.size(); i++) {
					// prepareForInsert clears the previous row's bindings, so a field skipped
					// below because it is null goes in as NULL instead of keeping the last
					// record's value.
					insertHelper.prepareForInsert();
					final RemoteActivityLegislation row = (RemoteActivityLegislation) insertables.get(i);
					if (row.getCreatedAt() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_createdAt"), row.getCreatedAt());
					}
					if (row.getUpdatedAt() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_updatedAt"), row.getUpdatedAt());
					}
					if (row.getSyncStatus() != null) {
						// The enum's ordinal is what gets stored, so reordering the SyncStatus
						// constants changes how existing rows read back.
						insertHelper.bind(insertHelper.getColumnIndex("legislation_syncStatus"), row.getSyncStatus().ordinal());
					}
					if (row.getIsDeleted() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_isDeleted"), row.getIsDeleted());
					}
					if (row.getLegislation_id() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_legislationID"), row.getLegislation_id());
					}
					if (row.getTitle() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_title"), row.getTitle());
					}
					if (row.getLanguage_code() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_languageCode"), row.getLanguage_code());
					}
					if (row.getDescriptionn() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_descriptionn"), row.getDescriptionn());
					}
					if (row.getSection_class_obligation_count() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_section_class_obligation_count"), row.getSection_class_obligation_count());
					}
					if (row.getLocked() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_locked"), row.getLocked());
					}
					if (row.getRepeal_date() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_repeal_date"), row.getRepeal_date());
					}
					if (row.getPublication_date() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_publication_date"), row.getPublication_date());
					}
					if (row.getFirst_effective_date() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_first_effective_date"), row.getFirst_effective_date());
					}
					if (row.getUrl() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_url"), row.getUrl());
					}
					if (row.getAlternative_media_url() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_alternative_media_url"), row.getAlternative_media_url());
					}
					if (row.getAlternative_link1() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_alternative_link1"), row.getAlternative_link1());
					}
					if (row.getAlternative_link2() != null) {
						insertHelper.bind(insertHelper.getColumnIndex("legislation_alternative_link2"), row.getAlternative_link2());
					}

					rowIds.add(insertHelper.execute());
				}
				// This is reached only if every insert ran without throwing; otherwise the finally
				// ends the transaction unmarked, so its inserts are rolled back, and the helper is
				// closed on both paths.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				insertHelper.close();
			}

		}

		/** Updateables */
		for (RemoteActivityLegislation updateable : (List<RemoteActivityLegislation>) updateables) {
			LogManager.logAction("Update Activity Legislation item synchro " + updateable.getLegislation_id(),
					"Update Synchronisation",LegislationSyncAdapter.class.getCanonicalName());
			// Updates match rows by the record's identifiers, which SyncIdentifiers turns into a
			// selection and its arguments, and they write the values from toContentValues.
			SyncIdentifiers.Selection selection = SyncIdentifiers.fromIdentifiers(updateable.getIdentifiers());
			operations.add(ContentProviderOperation
					.newUpdate(NMKContentProvider.ProviderUris.Legislation_URI)
					.withSelection(selection.getSelection(), selection.getSelectionArgs())
					.withValues(toContentValues(updateable))
					.build());
		}

		/** Deleteables */
		for (Long deleteable : (List<Long>) deles) {
			LogManager.logAction("Detete Activity Legislation item synchro " + deleteable,
					"Delete Synchronisation",LegislationSyncAdapter.class.getCanonicalName());
			operations.add(ContentProviderOperation
					.newDelete(NMKContentProvider.ProviderUris.Legislation_URI)
					.withSelection("legislation__id =?", new String[]{String.valueOf(deleteable)})
					.build());
		}

		try {
			// The inserts are already committed, so the batch holds only updates and deletes. It
			// is still applied, even when empty, if only inserts happened, so that the
			// notification fires for them as well.
			if ((rowIds != null && rowIds.size() > 0) || operations.size() > 0) {
				c.getContentResolver().applyBatch("com.belmenix.audit.providers.NMKContentProvider", operations);
				c.getContentResolver().notifyChange(NMKContentProvider.ProviderUris.Legislation_URI, null, false); //trigger any list refreshes
			}
		} catch (Exception e){
			// applyBatch's checked exceptions are rethrown unchecked, so a failed update or delete
			// batch reaches the caller as a RuntimeException.
			throw new RuntimeException(e);
		}
	}

	public LegislationSyncAdapter(Context c) { super(c); }
}
