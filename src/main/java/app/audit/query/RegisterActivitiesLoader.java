/*
 * Loads the activities that belong to one register, sorted by activity name, and stores the list
 * on that register as well as returning it. When the provider gives no cursor, an empty list is
 * returned and the register is left untouched.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteActivity;
import com.belmenix.audit.models.remote.RemoteRegister;
import com.belmenix.audit.providers.NMKContentProvider;

import app.database.tables.ActivityTable;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

/**
 * The invoke argument is unused; the register passed at construction fixes both the query filter
 * and where the list is stored.
 */
public final class RegisterActivitiesLoader extends Lambda implements Function1 {
    public final ContentResolver $resolver;
    public final RemoteRegister $register;

    @Override
    public Object invoke(Object it) {
        List activities;
        // The register id is bound as a selection argument, so only rows with a matching register
        // id are returned.
        Cursor cursor = this.$resolver.query(NMKContentProvider.ProviderUris.ACTIVITY_URI, ActivityTable.ALL_COLUMNS, "activity_registerId = ?", new String[]{String.valueOf(this.$register.getId())}, "activity_name");
        if (cursor != null) {
            Throwable failure = null;

            try {
                ArrayList list = new ArrayList(cursor.getCount());
                activities = list;

                while(cursor.moveToNext()) {
                    RemoteActivity activity = new RemoteActivity(cursor);
                    list.add(activity);
                }

                // The list is stored on the register only after all rows are read. An exception
                // from the loop therefore leaves the register's previous activities in place.
                this.$register.setActivities(activities);
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // Closes the cursor on every path and keeps any close failure as a suppressed
                // exception.
                CloseableKt.closeFinally(cursor, failure);
            }
        } else {
            // An empty list is returned here, but setActivities is not called on this path.
            activities = CollectionsKt.emptyList();
        }

        return activities;
    }

    public RegisterActivitiesLoader(ContentResolver resolver, RemoteRegister register) {
        super(1);
        this.$resolver = resolver;
        this.$register = register;
    }
}
