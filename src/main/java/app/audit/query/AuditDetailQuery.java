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

public final class AuditDetailQuery extends i.r.c.k_2 implements i.r.b.l_2<ContentResolver, RemoteAudit> {
    public final long auditId;

    public final ContentResolver resolver;

    public AuditDetailQuery(ContentResolver resolver, long auditId) {
        super(1);
        this.resolver = resolver;
        this.auditId = auditId;
    }

    @Override
    public RemoteAudit invoke(ContentResolver resolver) {
        i.r.c.j_2.e(resolver, "it");
        ContentResolver resolver2 = this.resolver;
        final long value = this.auditId;

        Uri uri = NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI;
        i.r.c.t columnsBuilder = new i.r.c.t(3);

        String[] strArr = FacilityTable.ALL_COLUMNS;
        i.r.c.j_2.d(strArr, "ALL_COLUMNS");
        columnsBuilder.a(strArr);
        String[] strArr2 = AuditTable.ALL_COLUMNS;
        i.r.c.j_2.d(strArr2, "ALL_COLUMNS");
        columnsBuilder.a(strArr2);
        String[] strArr3 = UserTable.ALL_COLUMNS;
        i.r.c.j_2.d(strArr3, "ALL_COLUMNS");
        columnsBuilder.a(strArr3);

        Cursor query = resolver2.query(uri, (String[]) columnsBuilder.a.toArray(new String[columnsBuilder.b()]), "audit__id = ? AND audit_isDeleted = 0 AND facility_auth <> 0 AND audit_auth <> 0", new String[]{String.valueOf(value)}, null);
        RemoteAudit remoteAudit = null;
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    RemoteAudit remoteAudit2 = new RemoteAudit(query);
                    RemoteFacility remoteFacility = new RemoteFacility(query);
                    RemoteUser remoteUser = new RemoteUser(query);
                    remoteAudit2.setFacility(remoteFacility);
                    remoteAudit2.setAuditor(remoteUser.getId() == null ? null : remoteUser);
                    remoteAudit = remoteAudit2;
                }
            } catch (Throwable th) {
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
