/*
 * Loads one audit item together with its audit and that audit's facility from the content
 * provider, as one joined row. The projection lists facility, audit and audit item columns in that
 * order, and each model reads its own columns from the same cursor row. The audit item is then
 * linked to the audit, and the audit to the facility. Null comes back when no row matches or the
 * query gives no cursor.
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

/** An audit item with its audit and the audit's facility. */
public final class LoadAuditItemWithAudit extends Lambda<RemoteAuditItem> implements Function1<ContentResolver, RemoteAuditItem> {

    private final ContentResolver contentResolver;
    private final long auditItemId;

    public LoadAuditItemWithAudit(ContentResolver contentResolver, long auditItemId) {
        super(1);
        this.contentResolver = contentResolver;
        this.auditItemId = auditItemId;
    }

    @Override
    public RemoteAuditItem invoke(ContentResolver it) {
        // The argument is only checked for null; the query runs through the resolver given to the
        // constructor.
        Intrinsics.checkNotNullParameter(it, "it");
        RemoteAuditItem result = null;
        Cursor cursor = contentResolver.query(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI,
                ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS, AuditItemTable.ALL_COLUMNS),
                "auditItem__id = ?",
                new String[]{String.valueOf(auditItemId)}, null);
        if (cursor != null) {
            Throwable failure = null;
            try {
                // Only the first matching row is used: the break ends the loop after it, so later
                // rows for the same item are never read.
                while (cursor.moveToNext()) {
                    RemoteFacility facility = new RemoteFacility(cursor);
                    RemoteAudit audit = new RemoteAudit(cursor);
                    result = new RemoteAuditItem(cursor);
                    audit.setFacility(facility);
                    result.setAudit(audit);
                    break;
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // Closes the cursor on both paths; when a failure is already being thrown, an
                // error from closing is added to it as suppressed rather than replacing it.
                CloseableKt.closeFinally(cursor, failure);
            }
        }
        return result;
    }
}
