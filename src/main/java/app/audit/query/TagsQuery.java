/*
 * Lists tags in tag_name order by reading the tags URI through the resolver captured at
 * construction; the function argument is only null-checked. Each row becomes a RemoteTag, kept in
 * cursor order.
 */
package app.audit.query;

import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.database.Cursor;

import app.database.tables.TagTable;
import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

public final class TagsQuery extends kotlin.jvm.internal.Lambda<List<RemoteTag>> implements kotlin.jvm.functions.Function1<ContentResolver, List<RemoteTag>> {

    public final ContentResolver resolver;

    public TagsQuery(ContentResolver resolver) {
        super(1);
        this.resolver = resolver;
    }

    @Override
    public List<RemoteTag> invoke(ContentResolver resolver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resolver, "it");
        // No selection is passed, so every row the provider returns is kept; ordering is left to
        // the provider through the sort order.
        Cursor cursor = this.resolver.query(NMKContentProvider.ProviderUris.TAGS_URI, TagTable
                .ALL_COLUMNS, null, null, "tag_name");
        List<RemoteTag> tags;
        if (cursor != null) {
            try {
                ArrayList<RemoteTag> list = new ArrayList<>(cursor.getCount());
                tags = list;
                while (cursor.moveToNext()) {
                    RemoteTag remoteTag = new RemoteTag(cursor);
                    list.add(remoteTag);
                }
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
            // A null cursor gives an empty list rather than null.
            tags = kotlin.collections.CollectionsKt.emptyList();
        }
        return tags;
    }
}
