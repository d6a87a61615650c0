/*
 * Writes a batch of remote registers into local storage and decides which remote registers are
 * newer than their local copies. needsSync compares update timestamps for one register against a
 * cursor row. applyChanges takes three lists already split by the caller. Inserts go straight into
 * the register and facilityRegister tables through InsertHelper inside one database transaction,
 * while updates and deletes are queued as ContentProviderOperations and run in a single
 * applyBatch. A change notification on the registers URI follows whenever anything was inserted or
 * queued.
 */
package app.sync.adapters;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteRegister;
import com.belmenix.audit.providers.NMKContentProvider;

import app.logging.LogManager;
import app.support.AppUtils;
import app.util.DateUtils;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class RegisterSync extends SyncHandler {

	public RegisterSync(Context context) {
		super(context);
	}

	@Override
	public boolean needsSync(RemoteObject remoteObject, Cursor cursor) {
		RemoteRegister remoteRegister = (RemoteRegister) remoteObject;
		boolean needsUpdate = true;

		if (!cursor
				.isNull(cursor.getColumnIndex("register_updatedAt"))
				&& remoteRegister.getUpdatedAt() != null) {
			Calendar remoteRegisterUpdatedAt = DateUtils
					.toCalendar(remoteRegister.getUpdatedAt());

			Calendar localRegisterUpdatedAt = AppUtils.getCalendarColumn(
					cursor, "register_updatedAt");

			// Equal times count as up to date: remote 10:00:05.000 against local 10:00:05.000
			// gives false, while remote 10:00:05.001 gives true. The comparison uses epoch
			// milliseconds, so the calendars' time zones do not affect it.
			if (remoteRegisterUpdatedAt.getTimeInMillis() <= localRegisterUpdatedAt
					.getTimeInMillis())
				needsUpdate = false;
		}
		return needsUpdate;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void applyChanges(Context context,
			List remoteInsertList,
			List remoteUpdateList, List remoteDeleteList) {

		// Holds only the update and delete operations; inserts are written directly to the
		// database below and never enter this list.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// INSERTS
		if (remoteInsertList.size() > 0) {
			for (int i = 0; i < remoteInsertList.size(); i++) {
				// One log entry per register is written before the transaction opens, so a
				// register is logged even if its insert later fails.
				LogManager.logAction(
						"Create Audit item synchro with id "
								+ ((RemoteRegister) remoteInsertList.get(i))
										.getId(), "Create Synchronisation",
						RegisterSync.class.getCanonicalName());
			}

			SQLiteDatabase database = AppUtils.openWritableDatabase();
			final DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(
					database, "register");
			final DatabaseUtils.InsertHelper inserterFacilities = new DatabaseUtils.InsertHelper(
					database, "facilityRegister");

			ArrayList<Long> insertedIds = AppUtils
					.beginTransactionList(database);
			// If any row throws, setTransactionSuccessful is skipped and endTransaction in the
			// finally block rolls back every register and facilityRegister row of this call,
			// because both helpers write through the same database.
			try {
				for (int i = 0; i < remoteInsertList.size(); i++) {
					// Clears the previous row's bindings, so a null field below leaves its column
					// unbound instead of reusing the last register's value.
					inserter.prepareForInsert();
					RemoteRegister register = (RemoteRegister) remoteInsertList
							.get(i);

					// Columns
					if (register.getCreatedAt() != null)
						inserter.bind(
								inserter.getColumnIndex("register_createdAt"),
								register.getCreatedAt());
					if (register.getUpdatedAt() != null)
						inserter.bind(
								inserter.getColumnIndex("register_updatedAt"),
								register.getUpdatedAt());
					// Stored as the enum ordinal, so the column's meaning depends on the
					// declaration order of the sync status constants.
					if (register.getSyncStatus() != null)
						inserter.bind(inserter.getColumnIndex("register_syncStatus"), register
								.getSyncStatus().ordinal());
					if (register.getIsDeleted() != null)
						inserter.bind(
								inserter.getColumnIndex("register_isDeleted"),
								register.getIsDeleted());

					// register properties

					if (register.getId() != null)
						inserter.bind(
								inserter.getColumnIndex("register_registerId"),
								register.getId());

					if (register.getName() != null)
						inserter.bind(
								inserter.getColumnIndex("register_name"),
								register.getName());

					// Each facility of the register gets a row in the
					// facilityRegister table; their names are joined into
					// the register's facilities name column

					if (register.getFacilities() != null) {
						// Built with a leading separator before each named facility, so facilities
						// named A and B give ", A, B".
						String facilitiesName = "";
						for (Iterator<RemoteFacility> it = register
								.getFacilities().iterator(); it.hasNext();) {
							RemoteFacility facility = it.next();

							// FACILITIES REGISTERS - facilities list
							inserterFacilities.prepareForInsert();

							// Every facility gets a link row, even one with no name; only named
							// facilities contribute to the joined name.
							if (facility.getFacilityId() != null)
								inserterFacilities.bind(
										inserterFacilities
												.getColumnIndex("facilityRegister_facilityId"),
										facility.getFacilityId());

							if (register.getId() != null)
								inserterFacilities.bind(
										inserterFacilities
												.getColumnIndex("facilityRegister_registerId"),
										register.getId());
							if (facility.getName() != null) {
								facilitiesName = facilitiesName + ", "
										+ facility.getName();
							}
							inserterFacilities.execute();
						}

						// Strips the leading separator, turning ", A, B" into "A, B". With no
						// named facilities the column gets an empty string, while a null
						// facilities list leaves it unbound.
						facilitiesName = facilitiesName.replaceFirst(", ", "");

						// Name of facilities list
						inserter.bind(
								inserter.getColumnIndex("register_facilitiesName"),
								facilitiesName);
					}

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
		for (RemoteRegister register : (List<RemoteRegister>) remoteUpdateList) {

			LogManager.logAction(
					"Update Audit item synchro " + register.getId(),
					"Update Synchronisation", RegisterSync.class
							.getCanonicalName());

			// Updates match local rows by the register's identifiers rather than by a local row
			// id, and the new values come from the inherited toContentValues conversion.
			SyncIdentifiers.Selection selection = SyncIdentifiers.fromIdentifiers(register
					.getIdentifiers());
			operations
					.add(ContentProviderOperation
							.newUpdate(
									NMKContentProvider.ProviderUris.REGISTERS_URI)
							.withSelection(selection.getSelection(),
									selection.getSelectionArgs())
							.withValues(
									toContentValues(register)).build());
		}

		// DELETES
		for (Long id : (List<Long>) remoteDeleteList) {
			LogManager.logAction("Detete Audit item synchro " + id,
					"Delete Synchronisation", RegisterSync.class
							.getCanonicalName());

			// Deletes match on the local row id column, so the delete list must hold local row
			// ids.
			operations
					.add(ContentProviderOperation
							.newDelete(
									NMKContentProvider.ProviderUris.REGISTERS_URI)
							.withSelection("register__id =?",
									new String[] { String.valueOf(id) })
							.build());
		}

		try {
			// Inserts bypass the provider, so they are counted separately here. With only inserts,
			// applyBatch runs an empty batch and the notification still tells observers about the
			// new rows.
			if (remoteInsertList.size() > 0
					|| operations.size() > 0) {
				context.getContentResolver().applyBatch(
						"com.belmenix.audit.providers.NMKContentProvider", operations);
				context.getContentResolver().notifyChange(
						NMKContentProvider.ProviderUris.REGISTERS_URI, null,
						false);
			}
		} catch (Exception ex) {
			// Inserts committed above stay committed if the batch fails; the checked exception
			// from applyBatch is rethrown unchecked.
			throw new RuntimeException(ex);
		}

	}
}
