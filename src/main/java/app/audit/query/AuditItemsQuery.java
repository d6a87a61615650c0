/*
 * Reads one audit's items through the resolver given at construction, as a one-argument Kotlin
 * function whose own argument is only null-checked. Each joined row is read three times, into
 * facility, audit and item models, and the result is sorted by position. A null cursor gives an
 * empty list; otherwise the cursor is closed after reading, also when reading fails.
 */
package app.audit.query;

import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import kotlin.collections.CollectionsKt;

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
public final class AuditItemsQuery extends kotlin.jvm.internal.Lambda<List<RemoteAuditItem>> implements kotlin.jvm.functions.Function1<ContentResolver, List<RemoteAuditItem>> {
    public final Long auditId;

    public final ContentResolver resolver;

    public AuditItemsQuery(ContentResolver resolver, Long auditId) {
        super(1);

        this.resolver = resolver;
        this.auditId = auditId;
    }

    @Override
    public List<RemoteAuditItem> invoke(ContentResolver resolver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resolver, "it");
        ContentResolver resolver2 = this.resolver;
        final Long auditId = this.auditId;

        Uri uri = NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI;
        // Projection order is facility, audit, then audit item columns; each model constructor
        // reads its own columns from the same row.
        kotlin.jvm.internal.SpreadBuilder columnsBuilder = new kotlin.jvm.internal.SpreadBuilder(3);

        String[] strArr = FacilityTable.ALL_COLUMNS;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(strArr, "ALL_COLUMNS");
        columnsBuilder.addSpread(strArr);
        String[] strArr2 = AuditTable.ALL_COLUMNS;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(strArr2, "ALL_COLUMNS");
        columnsBuilder.addSpread(strArr2);
        String[] strArr3 = AuditItemTable.ALL_COLUMNS;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(strArr3, "ALL_COLUMNS");
        columnsBuilder.addSpread(strArr3);

        String[] array = (String[]) columnsBuilder.toArray(new String[columnsBuilder.size()]);

        // Keeps only items of this local audit that are not deleted and have a nonzero auth flag.
        Cursor cursor = resolver2.query(uri, array, "auditItem_localAuditId = ? AND " +
                "auditItem_isDeleted = 0 AND auditItem_auth <> 0", new String[]{String.valueOf
                (auditId)}, null);

        List<RemoteAuditItem> list;

        if (cursor != null) {
            try {
                ArrayList items = new ArrayList(cursor.getCount());

                while (cursor.moveToNext()) {
                    // Each row builds its own facility and audit objects, so items of the same
                    // audit do not share them.
                    RemoteFacility facility = new RemoteFacility(cursor);
                    RemoteAudit audit = new RemoteAudit(cursor);
                    RemoteAuditItem auditItem = new RemoteAuditItem(cursor);

                    audit.setFacility(facility);
                    auditItem.setAudit(audit);
                    items.add(auditItem);
                }

                // sortedWith returns a new, stably sorted list, so items with equal positions keep
                // the provider's row order.
                list = CollectionsKt.sortedWith(items, new PositionComparator());
            } catch (Throwable th) {
                // closeFinally closes the cursor before the error propagates, adding any close
                // failure to it as suppressed.
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(cursor, th);
                }
            }
            CloseableKt.closeFinally(cursor,null);
        } else {
            list = kotlin.collections.CollectionsKt.emptyList();
        }
        return list;
    }
}
