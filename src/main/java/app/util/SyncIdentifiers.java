/*
 * Reconciles one page of server records with the local rows in a cursor. Each side is reduced to a
 * tag: its identifier values joined with underscores. The server records go into a map by tag.
 * Walking the cursor removes each matched tag from that map, while collecting updates and
 * deletions. Whatever stays in the map becomes the creations in the handler's single applyChanges
 * call. fromIdentifiers builds the SQL selection for one record's identifiers.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.sync.adapters.SyncHandler;
import app.sync.defaults.SyncDefaulter;

/**
 * Matches the records a server page returned with the local rows by their identifier columns,
 * and hands the sync handler what to create, update and delete.
 */
public final class SyncIdentifiers {

    private SyncIdentifiers() {
    }

    /**
     * Rows without local changes follow the server: missing there, they are deleted; older there,
     * kept; newer there (as the handler decides), updated. Rows with local changes wait for the
     * upload queue. Server records no row matches are created.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void syncRecords(Context context, List<? extends RemoteObject> records, Cursor local,
                                   String[] identifierColumns, String syncStatusColumn,
                                   SyncHandler handler, SyncDefaulter defaults) {
        if (defaults != null) {
            // Runs first, on the same list that is then keyed and handed on.
            defaults.applyDefaults(records);
        }

        // Insertion order keeps the creations in server order. A later record with the same tag
        // replaces an earlier one. Records without identifiers never enter the map.
        Map<String, RemoteObject> remote = new LinkedHashMap<>();
        for (RemoteObject record : records) {
            if (record != null && record.getIdentifiers() != null) {
                String tag = identifierTag(record.getIdentifiers().values());
                if (tag != null) {
                    remote.put(tag, record);
                }
            }
        }

        List<RemoteObject> updated = new ArrayList<>();
        List<Long> deleted = new ArrayList<>();
        int statusIndex = local.getColumnIndex(syncStatusColumn);
        for (boolean next = local.moveToFirst(); next; next = local.moveToNext()) {
            // Removing the match here is what keeps it out of the creations, also for rows with
            // local changes, whose server copy is then dropped for this page. The identifier
            // values must come in the order of identifierColumns: {company_id=7, code=A1} and
            // columns company_id, code both give "7_A1". A second local row with the same tag
            // finds nothing left and, without changes, is deleted.
            RemoteObject record = remote.remove(identifierTag(local, identifierColumns));
            RemoteObject.SyncStatus status = RemoteObject.SyncStatus.getSyncStatusForCode(local.getInt(statusIndex));
            if (status == RemoteObject.SyncStatus.NO_CHANGES) {
                // The cursor's first column must hold the local row id; the update carries it so
                // the handler writes back to that row.
                long rowId = local.getLong(0);
                if (record == null) {
                    deleted.add(rowId);
                } else if (handler.needsSync(record, local)) {
                    record.setId(rowId);
                    updated.add(record);
                }
            }
        }

        handler.applyChanges(context, new ArrayList<>(remote.values()), updated, deleted);
    }

    /** A selection that matches the row with these identifier values. */
    public static Selection fromIdentifiers(LinkedHashMap<String, String> identifiers) {
        if (identifiers == null) {
            return null;
        }
        // {company_id=7, code=A1} yields "company_id=? AND code=?" with arguments ["7", "A1"]; an
        // empty map gives an empty clause and no arguments.
        StringBuilder query = new StringBuilder();
        String[] values = new String[identifiers.size()];
        int i = 0;
        for (Map.Entry<String, String> pair : identifiers.entrySet()) {
            if (i > 0) {
                query.append(" AND ");
            }
            query.append(pair.getKey()).append("=?");
            values[i++] = pair.getValue();
        }
        return new Selection(query.toString(), values);
    }

    private static String identifierTag(Collection<String> keys) {
        // Null here lets the caller skip records whose identifier map is empty.
        if (keys.isEmpty()) {
            return null;
        }
        StringBuilder tag = new StringBuilder();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            tag.append(iterator.next());
            if (iterator.hasNext()) {
                tag.append('_');
            }
        }
        return tag.toString();
    }

    private static String identifierTag(Cursor cursor, String[] columns) {
        List<String> keys = new ArrayList<>();
        for (String column : columns) {
            keys.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        return identifierTag(keys);
    }

    /** An SQL selection clause and its parameters. */
    public static class Selection {
        private final String mSelection;
        private final String[] mSelectionArgs;

        public Selection(String selection, String[] selectionArgs) {
            mSelection = selection;
            mSelectionArgs = selectionArgs;
        }

        public String getSelection() {
            return mSelection;
        }

        public String[] getSelectionArgs() {
            return mSelectionArgs;
        }
    }
}
