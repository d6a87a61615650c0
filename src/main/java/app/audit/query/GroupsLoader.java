/*
 * Loads every group from the content provider as a list of models sorted by group name. The list
 * is empty when the provider returns no cursor or no rows.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.providers.NMKContentProvider;

import app.database.tables.GroupsTable;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

public final class GroupsLoader extends Lambda implements Function1 {
    public final ContentResolver $resolver;

    @Override
    public Object invoke(Object it) {
        // No selection or arguments are given, so every group row is read; ordering is done by the
        // provider using the name column.
        Cursor cursor = this.$resolver.query(NMKContentProvider.ProviderUris.GROUPS_URI, GroupsTable.ALL_COLUMNS, null, null, "groups_name");
        List groups;
        if (cursor != null) {
            Throwable failure = null;

            try {
                // The list is sized from the row count up front, and the same instance is returned
                // after the loop fills it.
                ArrayList list = new ArrayList(cursor.getCount());
                groups = list;

                while(cursor.moveToNext()) {
                    RemoteGroup group = new RemoteGroup(cursor);
                    list.add(group);
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // Closes the cursor on both the normal and the exception path, keeping the
                // original exception as the one thrown.
                CloseableKt.closeFinally(cursor, failure);
            }
        } else {
            groups = CollectionsKt.emptyList();
        }

        return groups;
    }

    public GroupsLoader(ContentResolver resolver) {
        super(1);
        this.$resolver = resolver;
    }
}
