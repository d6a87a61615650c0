/*
 * Loads, as RemoteAuditItem objects, the items of one local audit whose auth flag is non-zero,
 * ordered by auditItem__id. invoke runs the provider query with the resolver and id given to the
 * constructor and maps each row to one item. A null cursor yields an empty list.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

import app.database.tables.AuditItemTable;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AuditItemsQuery2 extends Lambda<List<? extends RemoteAuditItem>> implements Function1<ContentResolver, List<? extends RemoteAuditItem>> {

    private final long auditId;
    private final ContentResolver resolver;

    @Override
    public List<? extends RemoteAuditItem> invoke(ContentResolver contentResolver) {
        Intrinsics.checkNotNullParameter(contentResolver, "it");

        List<RemoteAuditItem> list = null;

        ContentResolver resolver = this.resolver;
        long auditId = this.auditId;

        // The sort argument is an SQL ORDER BY, so rows come back ascending by auditItem__id.
        try (
                Cursor cursor = resolver.query(
                        NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI,
                        AuditItemTable.ALL_COLUMNS,
                        "auditItem_localAuditId = ? AND " +
                                "auditItem_auth <> 0",
                        new String[]{
                                String.valueOf(auditId)
                        },
                        "auditItem__id"
                )
        ) {
            if (cursor != null) {
                // Presized to the row count, so adding every row never has to grow the array.
                list = new ArrayList<>(cursor.getCount());

                while (cursor.moveToNext()) {
                    list.add(new RemoteAuditItem(cursor));
                }
            }

            // A null cursor yields an empty list.

            if (list == null) {
                // Kotlin's emptyList is read-only, so callers must not add to the returned list.
                list = CollectionsKt.emptyList();
            }

            return list;

        }
    }

    public AuditItemsQuery2(
            ContentResolver resolver,
            long auditId
    ) {
        // Passes arity 1 to the Kotlin Lambda base, matching invoke.
        super(1);
        this.resolver = resolver;
        this.auditId = auditId;
    }

}
