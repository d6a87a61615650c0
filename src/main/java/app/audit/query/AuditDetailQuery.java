/*
 * Builds one audit with its facility and auditor from a single joined row, for use as a
 * one-argument Kotlin function. invoke queries through the resolver stored at construction and
 * only null-checks its own argument. It reads the first matching row into three models that share
 * the same cursor, then links them. The cursor is closed after reading, including when reading
 * fails.
 */
package app.audit.query;

import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import app.database.tables.AuditTable;
import app.database.tables.FacilityTable;
import app.database.tables.UserTable;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;

public final class AuditDetailQuery extends kotlin.jvm.internal.Lambda<RemoteAudit> implements kotlin.jvm.functions.Function1<ContentResolver, RemoteAudit> {
    public final long auditId;

    public final ContentResolver resolver;

    public AuditDetailQuery(ContentResolver resolver, long auditId) {
        super(1);
        this.resolver = resolver;
        this.auditId = auditId;
    }

    @Override
    public RemoteAudit invoke(ContentResolver resolver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resolver, "it");
        ContentResolver resolver2 = this.resolver;
        final long value = this.auditId;

        // Facility, audit and user columns are concatenated in that order into one projection, so
        // each model constructor below can read its own columns from the same row.
        Uri uri = NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI;
        kotlin.jvm.internal.SpreadBuilder columnsBuilder = new kotlin.jvm.internal.SpreadBuilder(3);

        String[] strArr = FacilityTable.ALL_COLUMNS;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(strArr, "ALL_COLUMNS");
        columnsBuilder.addSpread(strArr);
        String[] strArr2 = AuditTable.ALL_COLUMNS;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(strArr2, "ALL_COLUMNS");
        columnsBuilder.addSpread(strArr2);
        String[] strArr3 = UserTable.ALL_COLUMNS;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(strArr3, "ALL_COLUMNS");
        columnsBuilder.addSpread(strArr3);

        // A row matches only for this local audit id, when the audit is not deleted and both auth
        // flags are nonzero. With no match, moveToFirst fails and null is returned.
        Cursor query = resolver2.query(uri, (String[]) columnsBuilder.toArray(new String[columnsBuilder.size()]), "audit__id = ? AND audit_isDeleted = 0 AND facility_auth <> 0 AND audit_auth <> 0", new String[]{String.valueOf(value)}, null);
        RemoteAudit remoteAudit = null;
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    RemoteAudit remoteAudit2 = new RemoteAudit(query);
                    RemoteFacility remoteFacility = new RemoteFacility(query);
                    RemoteUser remoteUser = new RemoteUser(query);
                    remoteAudit2.setFacility(remoteFacility);
                    // A user whose id reads as null is dropped, so callers get no auditor instead
                    // of an empty user object.
                    remoteAudit2.setAuditor(remoteUser.getId() == null ? null : remoteUser);
                    remoteAudit = remoteAudit2;
                }
            } catch (Throwable th) {
                // Rethrowing inside try lets closeFinally close the cursor before the error
                // propagates. Any failure while closing is added to it as suppressed rather than
                // replacing it.
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(query, th);
                }
            }
            CloseableKt.closeFinally(query,null);
        }
        return remoteAudit;
    }
}
