/*
 * Finds the audit items that share both audit and group with a given item, itself included,
 * through subqueries on that item's id, and returns each with its audit and facility attached.
 * invoke checks its argument for null and queries through the resolver set at construction.
 * Deleted items and items whose auth column is zero are left out.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

import app.database.tables.AuditItemTable;
import app.database.tables.AuditTable;
import app.database.tables.CaMediaTable;
import app.database.tables.CorrectiveActionTable;
import app.database.tables.FacilityTable;
import app.database.tables.MediaContentTable;
import app.database.tables.UserTable;
import app.util.ArrayUtils;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** The audit items of the same audit and group as an audit item (itself included), in checklist order. */
public final class ListSiblingAuditItems extends Lambda<List<RemoteAuditItem>> implements Function1<ContentResolver, List<RemoteAuditItem>> {

    private final ContentResolver contentResolver;
    private final long auditItemId;

    public ListSiblingAuditItems(ContentResolver contentResolver, long auditItemId) {
        super(1);
        this.contentResolver = contentResolver;
        this.auditItemId = auditItemId;
    }

    @Override
    public List<RemoteAuditItem> invoke(ContentResolver it) {
        Intrinsics.checkNotNullParameter(it, "it");
        ArrayList<RemoteAuditItem> result = new ArrayList<>();
        // The id is bound twice, once per subquery. IS instead of = lets an item with no group
        // match the other items with no group, since NULL = NULL is not true in SQLite. If the id
        // matches no row, the first subquery yields NULL and the result is empty. Equal positions
        // are ordered by local id.
        Cursor cursor = contentResolver.query(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI,
                ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS, AuditItemTable.ALL_COLUMNS),
                "auditItem_localAuditId = (SELECT auditItem_localAuditId FROM auditItem WHERE auditItem__id = ?) AND auditItem_grouping IS (SELECT auditItem_grouping FROM auditItem WHERE auditItem__id = ?) AND auditItem_isDeleted = 0 AND auditItem_auth <> 0",
                new String[]{String.valueOf(auditItemId), String.valueOf(auditItemId)}, "auditItem_position, auditItem__id");
        if (cursor != null) {
            Throwable failure = null;
            try {
                while (cursor.moveToNext()) {
                    RemoteFacility facility = new RemoteFacility(cursor);
                    RemoteAudit audit = new RemoteAudit(cursor);
                    RemoteAuditItem item = new RemoteAuditItem(cursor);
                    // Each item gets its own audit and facility objects, built from the same row.
                    audit.setFacility(facility);
                    item.setAudit(audit);
                    result.add(item);
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(cursor, failure);
            }
        }
        return result;
    }
}
