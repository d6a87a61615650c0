/*
 * Loads the media attached to one template item, each with its media content and template item
 * set. invoke reads template-media and media-content columns for that item's rows and turns each
 * row into a RemoteMedia with its linked models. It returns that list, or an empty list when the
 * provider gives no cursor.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteTemplateItem;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

import app.database.tables.MediaContentTable;
import app.database.tables.TemplateMediaTable;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.SpreadBuilder;

/**
 * A Kotlin function object of arity one, so it can be passed wherever a function from
 * ContentResolver to a media list is expected.
 */
public final class TemplateMediaQuery extends Lambda<List<? extends RemoteMedia>> implements Function1<ContentResolver, List<? extends RemoteMedia>> {

    private final Long templateItemId;
    private final ContentResolver contentResolver;

    @Override
    public List<? extends RemoteMedia> invoke(ContentResolver contentResolver) {
        // Throws at once if the argument is null.
        Intrinsics.checkNotNullParameter(contentResolver, "it");

        Long templateItemId = this.templateItemId;
        ContentResolver resolver = this.contentResolver;

        // Stays null when no cursor arrives; that case becomes an empty list below.
        List<RemoteMedia> medias = null;

        // Join the column sets of both tables into one projection.
        SpreadBuilder columns = new SpreadBuilder(2);
        // The projection lists TemplateMediaTable columns first, then MediaContentTable columns.
        columns.addSpread(TemplateMediaTable.ALL_COLUMNS);
        columns.addSpread(MediaContentTable.ALL_COLUMNS);

        // A row is returned only if all four conditions hold: matching template item id, a media
        // id present, templatemedia_isDeleted equal to 0, and a non-zero auth flag. The cursor is
        // closed afterwards, unless it is null.
        try (
                Cursor cursor = resolver.query(
                        NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI,
                        (String[]) columns.toArray(new String[columns.size()]),
                        "templatemedia_fkTemplateItemId = ? AND " +
                                "templatemedia_mediaId IS NOT NULL AND " +
                                "templatemedia_isDeleted = 0 AND " +
                                "templatemedia_auth <> 0",
                        new String[]{
                                String.valueOf(templateItemId)
                        },
                        null
                )
        ) {
            if (cursor != null) {
                // Presized to the row count, so filling it never grows the array.
                medias = new ArrayList<>(cursor.getCount());

                while (cursor.moveToNext()) {

                    // Six model objects are built from the same cursor row, each constructor
                    // reading its own columns at the current position.
                    RemoteFacility facility = new RemoteFacility(cursor);
                    RemoteAudit audit = new RemoteAudit(cursor);
                    RemoteAuditItem auditItem = new RemoteAuditItem(cursor);
                    // Uses the two-argument RemoteMedia constructor, unlike the single-argument
                    // one in AuditItemMediaQuery.
                    RemoteMedia remoteMedia = new RemoteMedia(cursor, 0);
                    MediaContent mediaContent = new MediaContent(cursor);
                    RemoteTemplateItem remoteTemplateItem = new RemoteTemplateItem(cursor);

                    // The media is linked to its item, audit and facility chain, and also to the
                    // template item read from the same row.
                    audit.setFacility(facility);
                    auditItem.setAudit(audit);
                    remoteMedia.setAuditItem(auditItem);
                    remoteMedia.setMediaContent(mediaContent);
                    remoteMedia.setRemoteTemplateItem(remoteTemplateItem);

                    medias.add(remoteMedia);

                }
            }

            // A null cursor yields an empty list.

            if (medias == null) {
                // Kotlin's emptyList is read-only, so callers must not add to the returned list.
                medias = CollectionsKt.emptyList();
            }

            return medias;

        }

    }

    public TemplateMediaQuery(
            ContentResolver contentResolver,
            Long templateItemId
    ) {
        // Passes arity 1 to the Kotlin Lambda base, matching invoke.
        super(1);
        this.contentResolver = contentResolver;
        this.templateItemId = templateItemId;
    }

}
