/*
 * Loads every media record attached to one audit item, each linked back to its item, audit and
 * facility and carrying its media content. The query object holds a resolver and the item id, and
 * calling invoke reads the combined media and media-content columns from the provider. It builds
 * one RemoteMedia per row together with its parent chain and returns the list, or an empty list
 * when no cursor comes back. Rows whose media_mediaId is null are left out by the selection.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

import app.database.tables.MediaContentTable;
import app.database.tables.MediaTable;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.SpreadBuilder;

/**
 * A Kotlin function object of arity one, so it can be passed wherever a function from
 * ContentResolver to a media list is expected.
 */
public final class AuditItemMediaQuery extends Lambda<List<? extends RemoteMedia>> implements Function1<ContentResolver, List<? extends RemoteMedia>> {

    private final Long auditItemId;
    private final ContentResolver contentResolver;

    @Override
    public List<? extends RemoteMedia> invoke(ContentResolver contentResolver) {
        // Throws at once if the argument is null.
        Intrinsics.checkNotNullParameter(contentResolver, "it");

        Long auditItemId = this.auditItemId;
        ContentResolver resolver = this.contentResolver;

        // Stays null when the provider returns no cursor; that case becomes an empty list below.
        List<RemoteMedia> medias = null;

        // Join the column sets of both tables into one projection.
        SpreadBuilder columns = new SpreadBuilder(2);
        // The projection lists MediaTable columns first, then MediaContentTable columns, in their
        // array order.
        columns.addSpread(MediaTable.ALL_COLUMNS);
        columns.addSpread(MediaContentTable.ALL_COLUMNS);

        // try-with-resources closes the cursor once reading ends, and skips the close when the
        // query returned null.
        try (
                Cursor cursor = resolver.query(
                        NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI,
                        (String[]) columns.toArray(new String[columns.size()]),
                        "media_fkAuditItemId = ? AND " +
                                "media_mediaId IS NOT NULL",
                        new String[]{
                                String.valueOf(auditItemId)
                        },
                        null
                )
        ) {
            if (cursor != null) {
                medias = new ArrayList<>(cursor.getCount());

                while (cursor.moveToNext()) {

                    // Five model objects are built from the same cursor row, each constructor
                    // reading its own columns at the current position.
                    RemoteFacility facility = new RemoteFacility(cursor);
                    RemoteAudit audit = new RemoteAudit(cursor);
                    RemoteAuditItem auditItem = new RemoteAuditItem(cursor);
                    RemoteMedia remoteMedia = new RemoteMedia(cursor);
                    MediaContent mediaContent = new MediaContent(cursor);

                    // Links are set from the top down, so the returned media reaches its facility
                    // through item and audit.
                    audit.setFacility(facility);
                    auditItem.setAudit(audit);
                    remoteMedia.setAuditItem(auditItem);
                    remoteMedia.setMediaContent(mediaContent);

                    medias.add(remoteMedia);

                }
            }

            // A null cursor yields an empty list.

            if (medias == null) {
                medias = CollectionsKt.emptyList();
            }

            return medias;

        }

    }

    public AuditItemMediaQuery(
            ContentResolver contentResolver,
            Long auditItemId
    ) {
        // Passes arity 1 to the Kotlin Lambda base, matching the single invoke parameter.
        super(1);
        this.contentResolver = contentResolver;
        this.auditItemId = auditItemId;
    }

}
