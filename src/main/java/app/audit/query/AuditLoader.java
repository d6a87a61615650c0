/*
 * Loads one audit, together with its facility and auditor, from a joined provider view and returns
 * it as a single model. Facility, audit and user columns are requested together, so one row holds
 * all three records. The selection keeps only the requested audit when it is not deleted and both
 * facility and audit auth are non-zero. The result is null when there is no cursor or no matching
 * row.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;

import app.database.tables.AuditTable;
import app.database.tables.FacilityTable;
import app.database.tables.UserTable;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.SpreadBuilder;

public final class AuditLoader extends Lambda implements Function1 {
    public final ContentResolver $resolver;
    public final Long $auditId;

    @Override
    public Object invoke(Object it) {
        // The three column arrays are concatenated in facility, audit, user order; each model
        // constructor reads its own columns from the same row.
        SpreadBuilder columns = new SpreadBuilder(3);
        columns.addSpread(FacilityTable.ALL_COLUMNS);
        columns.addSpread(AuditTable.ALL_COLUMNS);
        columns.addSpread(UserTable.ALL_COLUMNS);
        // String.valueOf on a null Long yields the text "null", so a null id is still sent as a
        // selection argument.
        Cursor cursor = this.$resolver.query(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, (String[]) columns.toArray(new String[columns.size()]), "audit__id = ? AND audit_isDeleted = 0 AND facility_auth <> 0 AND audit_auth <> 0", new String[]{String.valueOf(this.$auditId)}, null);
        RemoteAudit result = null;
        if (cursor != null) {
            Throwable failure = null;

            try {
                // Only the first row is read; the id filter is expected to match at most one
                // audit.
                if (cursor.moveToFirst()) {
                    RemoteAudit audit = new RemoteAudit(cursor);
                    RemoteFacility facility = new RemoteFacility(cursor);
                    RemoteUser user = new RemoteUser(cursor);
                    audit.setFacility(facility);
                    // A row whose user id reads as null leaves the auditor unset rather than
                    // attaching an empty user.
                    audit.setAuditor(user.getId() == null ? null : user);
                    result = audit;
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // Closes the cursor on every path and adds a close failure as suppressed to any
                // exception already thrown.
                CloseableKt.closeFinally(cursor, failure);
            }
        }

        return result;
    }

    public AuditLoader(ContentResolver resolver, Long auditId) {
        super(1);
        this.$resolver = resolver;
        this.$auditId = auditId;
    }
}
