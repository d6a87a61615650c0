/*
 * Loads every user from the content provider as a list of models ordered by email. The list is
 * empty when there is no cursor or no rows.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;

import app.database.tables.UserTable;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

public final class UsersLoader extends Lambda implements Function1 {
    public final ContentResolver $resolver;

    @Override
    public Object invoke(Object it) {
        // No filter is applied, so every user row is returned; ordering uses the email column.
        Cursor cursor = this.$resolver.query(NMKContentProvider.ProviderUris.USERS_URI, UserTable.ALL_COLUMNS, null, null, "user_email");
        List users;
        if (cursor != null) {
            Throwable failure = null;

            try {
                // The list is sized from the cursor count and filled in cursor order, which keeps
                // the email sort.
                ArrayList list = new ArrayList(cursor.getCount());
                users = list;

                while(cursor.moveToNext()) {
                    RemoteUser user = new RemoteUser(cursor);
                    list.add(user);
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // Closes the cursor on every path and preserves the first exception if both the
                // loop and the close fail.
                CloseableKt.closeFinally(cursor, failure);
            }
        } else {
            // A null cursor yields an empty list, so callers never receive null.
            users = CollectionsKt.emptyList();
        }

        return users;
    }

    public UsersLoader(ContentResolver resolver) {
        super(1);
        this.$resolver = resolver;
    }
}
