package app.audit.query;

import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.media.session.MediaSessionCompat;

import app.database.tables.AuditItemTable;
import app.database.tables.AuditTable;
import app.database.tables.FacilityTable;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

// Loads the items of one audit, each linked to its audit and facility
public final class AuditItemsQuery extends i.r.c.k_2 implements i.r.b.l_2<ContentResolver, List<RemoteAuditItem>> {
    public final Long auditId;

    public final ContentResolver resolver;

    public AuditItemsQuery(ContentResolver resolver, Long auditId) {
        super(1);

        this.resolver = resolver;
        this.auditId = auditId;
    }

    @Override
    public List<RemoteAuditItem> invoke(ContentResolver resolver) {
        i.r.c.j_2.e(resolver, "it");
        ContentResolver resolver2 = this.resolver;
        final Long auditId = this.auditId;

        Uri uri = NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI;
        i.r.c.t columnsBuilder = new i.r.c.t(3);

        String[] strArr = FacilityTable.ALL_COLUMNS;
        i.r.c.j_2.d(strArr, "ALL_COLUMNS");
        columnsBuilder.a(strArr);
        String[] strArr2 = AuditTable.ALL_COLUMNS;
        i.r.c.j_2.d(strArr2, "ALL_COLUMNS");
        columnsBuilder.a(strArr2);
        String[] strArr3 = AuditItemTable.ALL_COLUMNS;
        i.r.c.j_2.d(strArr3, "ALL_COLUMNS");
        columnsBuilder.a(strArr3);

        String[] array = (String[]) columnsBuilder.a.toArray(new String[columnsBuilder.b()]);

        Cursor cursor = resolver2.query(uri, array, "auditItem_localAuditId = ? AND " +
                "auditItem_isDeleted = 0 AND auditItem_auth <> 0", new String[]{String.valueOf
                (auditId)}, null);

        List<RemoteAuditItem> list;

        if (cursor != null) {
            try {
                ArrayList items = new ArrayList(cursor.getCount());

                while (cursor.moveToNext()) {
                    RemoteFacility facility = new RemoteFacility(cursor);
                    RemoteAudit audit = new RemoteAudit(cursor);
                    RemoteAuditItem auditItem = new RemoteAuditItem(cursor);

                    audit.setFacility(facility);
                    auditItem.setAudit(audit);
                    items.add(auditItem);
                }

                list = MediaSessionCompat.e(items);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(cursor, th);
                }
            }
            CloseableKt.closeFinally(cursor,null);
        } else {
            list = (List) i.n.t.d;
        }
        return list;
    }
}
