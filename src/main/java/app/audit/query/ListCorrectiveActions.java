/*
 * Loads the corrective actions of one audit item through a joined query and attaches to each its
 * audit item, whose audit in turn carries its facility. As a Kotlin one-argument function, invoke
 * checks its argument for null and queries through the resolver held since construction. Only rows
 * with corrective_action_isDeleted equal to 0 and a non-zero corrective_action_auth are returned,
 * ordered by local id ascending.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

import app.database.tables.AuditItemTable;
import app.database.tables.AuditTable;
import app.database.tables.CaMediaTable;
import app.database.tables.CorrectiveActionTable;
import app.database.tables.FacilityTable;
import app.database.tables.MediaContentTable;
import app.database.tables.UserTable;
import app.util.ArrayUtils;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** The corrective actions of an audit item, oldest first. */
public final class ListCorrectiveActions extends Lambda<List<RemoteCorrectiveAction>> implements Function1<ContentResolver, List<RemoteCorrectiveAction>> {

    private final ContentResolver contentResolver;
    private final long auditItemId;

    public ListCorrectiveActions(ContentResolver contentResolver, long auditItemId) {
        super(1);
        this.contentResolver = contentResolver;
        this.auditItemId = auditItemId;
    }

    @Override
    public List<RemoteCorrectiveAction> invoke(ContentResolver it) {
        Intrinsics.checkNotNullParameter(it, "it");
        ArrayList<RemoteCorrectiveAction> result = new ArrayList<>();
        // The four tables' column lists are joined into one projection, so each model below is
        // built from its own columns of the same row.
        Cursor cursor = contentResolver.query(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI,
                ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS, AuditItemTable.ALL_COLUMNS, CorrectiveActionTable.ALL_COLUMNS),
                "corrective_action_localItemAuditId = ? AND corrective_action_isDeleted = 0 AND corrective_action_auth <> 0",
                new String[]{String.valueOf(auditItemId)}, "corrective_action__id");
        // A null cursor yields an empty list.
        if (cursor != null) {
            Throwable failure = null;
            try {
                while (cursor.moveToNext()) {
                    RemoteFacility facility = new RemoteFacility(cursor);
                    RemoteAudit audit = new RemoteAudit(cursor);
                    RemoteAuditItem item = new RemoteAuditItem(cursor);
                    RemoteCorrectiveAction correctiveAction = new RemoteCorrectiveAction(cursor);
                    audit.setFacility(facility);
                    item.setAudit(audit);
                    // A new facility, audit and item are built for every row, so actions of the
                    // same item hold separate copies of them.
                    correctiveAction.setmItemsAudit(item);
                    result.add(correctiveAction);
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // Closes the cursor even when a row fails to parse, and the parse error stays the
                // exception that is thrown.
                CloseableKt.closeFinally(cursor, failure);
            }
        }
        return result;
    }
}
