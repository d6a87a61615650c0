/*
 * Loads the legislation record linked to one activity from the content provider and attaches it to
 * that activity. When invoked, it queries legislation rows whose legislation id equals the
 * activity's id, sorted by title, and builds a model for each row. Only the first row is kept.
 * That row is both stored on the activity through setLegislationInfo and returned. The result is
 * null when the query gives no cursor or no rows.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteActivity;
import com.belmenix.audit.models.remote.RemoteActivityLegislation;
import com.belmenix.audit.providers.NMKContentProvider;

import app.database.tables.LegislationTable;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

/**
 * The invoke argument is ignored; the resolver and activity fixed at construction decide what is
 * loaded, so a new instance is needed for another activity.
 */
public final class ActivityLegislationLoader extends Lambda implements Function1 {
    public final ContentResolver $resolver;
    public final RemoteActivity $activity;

    @Override
    public Object invoke(Object it) {
        RemoteActivityLegislation result = null;
        // The id is passed as a selection argument rather than concatenated into the selection, so
        // the provider binds it as a value.
        Cursor cursor = this.$resolver.query(NMKContentProvider.ProviderUris.Legislation_URI, LegislationTable.ALL_COLUMNS, "legislation_legislationID = ?", new String[]{String.valueOf(this.$activity.getLegislation_id())}, "legislation_title");
        if (cursor != null) {
            Throwable failure = null;

            try {
                ArrayList list = new ArrayList(cursor.getCount());

                while(cursor.moveToNext()) {
                    RemoteActivityLegislation legislation = new RemoteActivityLegislation(cursor);
                    list.add(legislation);
                }

                // Guarding on emptiness keeps first() from throwing on a query with zero rows; the
                // activity then keeps whatever legislation info it already had.
                if (!list.isEmpty()) {
                    this.$activity.setLegislationInfo((RemoteActivityLegislation) kotlin.collections.CollectionsKt.first(list));
                    result = (RemoteActivityLegislation) kotlin.collections.CollectionsKt.first(list);
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // Closes the cursor whether the loop finished or threw, and attaches any close
                // failure to the original exception instead of hiding it.
                CloseableKt.closeFinally(cursor, failure);
            }
        }

        return result;
    }

    public ActivityLegislationLoader(ContentResolver resolver, RemoteActivity activity) {
        super(1);
        this.$resolver = resolver;
        this.$activity = activity;
    }
}
