/*
 * Tests the content provider through the application's ContentResolver, writing rows the way sync
 * does and reading them back through table, single-row and join URIs. Rows are never inserted
 * through the resolver: each store helper hands a remote model list and a cursor over the matching
 * local rows to SyncIdentifiers.syncRecords, then looks up the new local _id by its remote id.
 * Parents must be stored before children, because storeFacility's local id becomes the audit's
 * facility key and storeAudit's local id becomes the item's audit key. The second test reuses
 * syncFacilities to check what a sync against a shorter server list removes and what it keeps.
 */
package com.belmenix.audit.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.database.tables.AuditDatabase;
import app.database.tables.AuditItemTable;
import app.database.tables.AuditTable;
import app.database.tables.FacilityTable;
import app.sync.adapters.AuditItemSyncHandler;
import app.sync.adapters.AuditSync;
import app.sync.adapters.FacilitySync;
import app.sync.defaults.AuditItemSyncDefaults;
import app.sync.defaults.AuditSyncDefaults;
import app.sync.defaults.FacilitySyncDefaults;
import app.util.SyncIdentifiers;

/** The local store: rows the sync writes come back through the provider's URIs and joins. */
public class LocalStoreTest extends AppTest {

    /**
     * One resolver, taken from the application, serves every test and helper, so all of them see
     * the same provider and database.
     */
    private final ContentResolver resolver = NMKApplication.getResolver();

    @Test
    public void facilityAuditAndItemsComeBackThroughTheJoins() {
        // Remote ids 11, 21 and 31 are server keys; each helper returns or uses the local _id
        // instead, which is what the join selections and appended-id URIs expect.
        long facilityId = storeFacility(11L, "Plant A");
        long auditId = storeAudit(facilityId, 21L, "Fire safety");
        storeItem(auditId, 31L, "Extinguishers checked");

        // One facility holding one audit must give exactly one joined row, carrying columns from
        // both tables.
        try (Cursor facilityAudits = resolver.query(ProviderUris.FACILITY_AUDITS_URI, null,
                "facility__id=?", new String[]{"" + facilityId}, null)) {
            assertEquals(1, facilityAudits.getCount());
            facilityAudits.moveToFirst();
            assertEquals("Plant A", string(facilityAudits, "facility_name"));
            assertEquals("Fire safety", string(facilityAudits, "audit_title"));
        }
        // The items join is filtered on the local audit key, so a row appears only if storeItem
        // linked the item to this audit.
        try (Cursor auditItems = resolver.query(ProviderUris.FACILITY_AUDIT_ITEMS_URI, null,
                "audit__id=?", new String[]{"" + auditId}, null)) {
            assertEquals(1, auditItems.getCount());
            auditItems.moveToFirst();
            assertEquals("Extinguishers checked", string(auditItems, "auditItem_name"));
        }

        ContentValues title = new ContentValues();
        title.put("audit_title", "Fire safety 2");
        // With an id appended and no selection, the update must touch exactly this audit row;
        // re-querying that same URI then shows the new title.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(ProviderUris.AUDITS_URI, auditId), title, null, null));
        try (Cursor audit = resolver.query(ContentUris.withAppendedId(ProviderUris.AUDITS_URI, auditId), null, null, null, null)) {
            audit.moveToFirst();
            assertEquals("Fire safety 2", string(audit, "audit_title"));
        }

        // deleting the facility takes its audits and their items with it
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(ProviderUris.FACILITIES_URI, facilityId), null, null));
        // No selection is given, and the only item stored belonged to the deleted facility, so a
        // count of 0 shows the cascade reached it.
        try (Cursor items = resolver.query(ProviderUris.AUDIT_ITEMS_URI, null, null, null, null)) {
            assertEquals(0, items.getCount());
        }

        // a register's own URI reaches that register alone
        SQLiteDatabase database = AuditDatabase.getInstance(NMKApplication.getAppContext()).getWritableDatabase();
        ContentValues register = new ContentValues();
        register.put("register_registerId", 51L);
        // Registers go straight into the SQLite database, bypassing the provider; noise keeps the
        // row id of the 51 row, so a count of 1 shows the 52 row was left out of the delete.
        long noise = database.insert("register", null, register);
        register.put("register_registerId", 52L);
        database.insert("register", null, register);
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(ProviderUris.REGISTERS_URI, noise), null, null));

        Uri unknown = Uri.parse("content://" + NMKContentProvider.AUTHORITY + "/unknown");
        // A path under the provider's authority that it does not serve must throw rather than
        // return a cursor.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
    }

    @Test
    public void syncFollowsTheServerButKeepsLocalChanges() {
        RemoteFacility plantA = new RemoteFacility();
        plantA.setFacilityId(11L);
        RemoteFacility plantB = new RemoteFacility();
        plantB.setFacilityId(12L);
        // The local cursor starts empty, so this first sync should insert both facilities.
        syncFacilities(Arrays.asList(plantA, plantB));
        long keptId = localId(ProviderUris.FACILITIES_URI, "facility__id", "facility_facilityId", 11L);
        long goneId = localId(ProviderUris.FACILITIES_URI, "facility__id", "facility_facilityId", 12L);
        ContentValues changed = new ContentValues();
        changed.put("facility_syncStatus", 1); // QUEUED_TO_SYNC: edited offline
        // The status goes into facility_syncStatus, the column that syncFacilities names to
        // syncRecords.
        resolver.update(ContentUris.withAppendedId(ProviderUris.FACILITIES_URI, keptId), changed, null, null);

        // the server no longer lists either facility
        syncFacilities(Collections.emptyList());

        // After the empty sync, exactly one facility must remain, and it must be the queued 11
        // row.
        try (Cursor facilities = resolver.query(ProviderUris.FACILITIES_URI, null, null, null, null)) {
            assertEquals(1, facilities.getCount());
            facilities.moveToFirst();
            assertEquals(keptId, facilities.getLong(facilities.getColumnIndex("facility__id")));
        }
        try (Cursor gone = resolver.query(ContentUris.withAppendedId(ProviderUris.FACILITIES_URI, goneId), null, null, null, null)) {
            // A false moveToFirst means the single-row query found nothing, so the 12 row was
            // removed.
            assertFalse(gone.moveToFirst());
        }
    }

    /**
     * The lookup asserts the row exists, so a sync that failed to insert the facility fails the
     * test here.
     */
    private long storeFacility(long remoteId, String name) {
        RemoteFacility facility = new RemoteFacility();
        facility.setFacilityId(remoteId);
        facility.setName(name);
        syncFacilities(Collections.singletonList(facility));
        return localId(ProviderUris.FACILITIES_URI, "facility__id", "facility_facilityId", remoteId);
    }

    private void syncFacilities(List<RemoteFacility> facilities) {
        // The cursor holds every facility row with all columns, so the sync compares the whole
        // table, not one facility, against the given list.
        try (Cursor local = resolver.query(ProviderUris.FACILITIES_URI, FacilityTable.ALL_COLUMNS, null, null, null)) {
            SyncIdentifiers.syncRecords(NMKApplication.getAppContext(), facilities, local, RemoteFacility.IDENTIFIERS,
                    "facility_syncStatus", new FacilitySync(NMKApplication.getAppContext()), new FacilitySyncDefaults(1L));
        }
    }

    private long storeAudit(long facilityId, long remoteId, String title) {
        RemoteAudit audit = new RemoteAudit();
        audit.setAuditId(remoteId);
        audit.setTitle(title);
        // Scoping the cursor to this facility's audits keeps the sync from comparing against
        // audits of other facilities; the defaults receive the local facility id.
        try (Cursor local = resolver.query(ProviderUris.AUDITS_URI, AuditTable.ALL_COLUMNS,
                "audit_localFacilityId=?", new String[]{"" + facilityId}, null)) {
            SyncIdentifiers.syncRecords(NMKApplication.getAppContext(), Collections.singletonList(audit), local,
                    RemoteAudit.IDENTIFIERS, "audit_syncStatus", new AuditSync(NMKApplication.getAppContext()),
                    new AuditSyncDefaults(facilityId));
        }
        return localId(ProviderUris.AUDITS_URI, "audit__id", "audit_auditId", remoteId);
    }

    private void storeItem(long auditId, long remoteId, String name) {
        RemoteAuditItem item = new RemoteAuditItem(auditId, name, null);
        item.setAuditItemId(remoteId);
        // The cursor covers only items of this audit, and the defaults receive the same local
        // audit id.
        try (Cursor local = resolver.query(ProviderUris.AUDIT_ITEMS_URI, AuditItemTable.ALL_COLUMNS,
                "auditItem_localAuditId=?", new String[]{"" + auditId}, null)) {
            SyncIdentifiers.syncRecords(NMKApplication.getAppContext(), Collections.singletonList(item), local,
                    RemoteAuditItem.IDENTIFIERS, "auditItem_syncStatus",
                    new AuditItemSyncHandler(NMKApplication.getAppContext()), new AuditItemSyncDefaults(auditId));
        }
    }

    /**
     * Only the id column is projected, so getLong(0) reads it; if several rows share the remote
     * id, the first one returned wins.
     */
    private long localId(Uri uri, String idColumn, String remoteIdColumn, long remoteId) {
        try (Cursor cursor = resolver.query(uri, new String[]{idColumn}, remoteIdColumn + "=?",
                new String[]{"" + remoteId}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    /**
     * getColumnIndex looks the name up in the cursor's columns, so a misspelled join column
     * surfaces here rather than as a wrong value.
     */
    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
