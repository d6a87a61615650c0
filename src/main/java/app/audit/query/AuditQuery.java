/*
 * Loads one audit by local id, together with its facility, auditor, company custom fields and
 * tags. invoke reads the combined facility, audit and user columns for the audit row with that id
 * and a non-zero auth flag, then builds the models from the first row. The extras come from two
 * Closeables helpers. It returns null when there is no cursor or no matching row.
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
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.SpreadBuilder;

public final class AuditQuery extends Lambda<RemoteAudit> implements Function1<ContentResolver, RemoteAudit> {

    private final long auditId;
    private final ContentResolver resolver;

    @Override
    public RemoteAudit invoke(ContentResolver contentResolver) {
        Intrinsics.checkNotNullParameter(contentResolver, "it");

        long localId = this.auditId;
        ContentResolver resolver = this.resolver;

        // Join the column sets of the three tables into one projection.
        SpreadBuilder columns = new SpreadBuilder(3);
        columns.addSpread(FacilityTable.ALL_COLUMNS);
        columns.addSpread(AuditTable.ALL_COLUMNS);
        columns.addSpread(UserTable.ALL_COLUMNS);

        try (
                Cursor cursor = resolver.query(
                        NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI,
                        (String[]) columns.toArray(new String[columns.size()]),
                        "audit__id = ? AND audit_auth <> 0",
                        new String[] {
                                String.valueOf(localId)
                        },
                        null
                )
        ) {
            if (cursor != null) {
                // Only the first row is used; any further rows are ignored.
                if (cursor.moveToFirst()) {
                    RemoteFacility facility = new RemoteFacility(cursor);
                    RemoteAudit audit = new RemoteAudit(cursor);
                    RemoteUser auditor = new RemoteUser(cursor);

                    audit.setFacility(facility);
                    // A user whose id column reads as null counts as no auditor, so the audit gets
                    // null rather than an empty user object.
                    audit.setAuditor(
                            auditor.getId() == null
                                    ?
                            null
                                    :
                            auditor
                    );

                    // Both helper queries run while the main cursor is still open, with the same
                    // resolver and local id.
                    audit.setAuditCompanyCustomFields(Closeables.loadCustomFields(resolver, localId));
                    audit.setTags(Closeables.loadTags(resolver, localId));

                    return audit;
                }
            }
        }

        // Reached when the cursor is null or has no rows, so callers must handle a null audit.
        return null;

    }

    public AuditQuery(
            ContentResolver resolver,
            long auditId
    ) {
        super(1);
        this.resolver = resolver;
        this.auditId = auditId;
    }

}
