/*
 * Loads, in one joined query, every media row attached to the corrective actions of one audit
 * item, and rebuilds for each row the chain of media, corrective action, audit item, audit and
 * facility. It is a Kotlin one-argument function object: invoke takes a resolver, checks it is not
 * null, and runs the query through the resolver given at construction. Rows marked deleted in the
 * media table are left out, and results come in media id order.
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

/** The media of all corrective actions of an audit item. */
public final class ListCorrectiveActionMedia extends Lambda<List<RemoteMedia>> implements Function1<ContentResolver, List<RemoteMedia>> {

    private final ContentResolver contentResolver;
    private final long auditItemId;

    public ListCorrectiveActionMedia(ContentResolver contentResolver, long auditItemId) {
        // Declares an arity of one to the Kotlin Lambda base.
        super(1);
        this.contentResolver = contentResolver;
        this.auditItemId = auditItemId;
    }

    @Override
    public List<RemoteMedia> invoke(ContentResolver it) {
        Intrinsics.checkNotNullParameter(it, "it");
        ArrayList<RemoteMedia> result = new ArrayList<>();
        // The projection joins the column lists of all six tables, so one row carries every
        // object; each model constructor below reads its own columns at the same cursor position.
        Cursor cursor = contentResolver.query(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI,
                ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS, AuditItemTable.ALL_COLUMNS, CorrectiveActionTable.ALL_COLUMNS, CaMediaTable.ALL_COLUMNS, MediaContentTable.ALL_COLUMNS),
                "corrective_action_localItemAuditId = ? AND camedia_isDeleted = 0",
                new String[]{String.valueOf(auditItemId)}, "camedia__id");
        if (cursor != null) {
            Throwable failure = null;
            try {
                // Each row gives new objects, so two media of the same corrective action get
                // separate copies of the action, item, audit and facility built from the same
                // values.
                while (cursor.moveToNext()) {
                    RemoteFacility facility = new RemoteFacility(cursor);
                    RemoteAudit audit = new RemoteAudit(cursor);
                    RemoteAuditItem item = new RemoteAuditItem(cursor);
                    RemoteCorrectiveAction correctiveAction = new RemoteCorrectiveAction(cursor);
                    RemoteMedia media = new RemoteMedia(cursor, 2);
                    // Links are set from the bottom up, so each media returned reaches its whole
                    // parent chain.
                    audit.setFacility(facility);
                    item.setAudit(audit);
                    correctiveAction.setmItemsAudit(item);
                    media.setmCorrectiveAction(correctiveAction);
                    media.setMediaContent(new MediaContent(cursor));
                    result.add(media);
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(cursor, failure);
            }
        }
        return result;
    }
}
