/*
 * Reads the items of one template, ordered by position then local id, and copies each into a new
 * RemoteAuditItem that no audit owns yet. invoke checks its argument for null and queries through
 * the resolver set at construction. The copy carries name, grouping, position, requirement,
 * weight, details, status choices, files and the question and jump codes.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteTemplateItem;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

import app.database.tables.TemplateItemTable;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * The items of a template, in checklist order, as the (not yet saved) audit items of a new audit
 * made from that template. The template item id stands in the audit item id.
 */
public final class ListTemplateItems extends Lambda<List<RemoteAuditItem>> implements Function1<ContentResolver, List<RemoteAuditItem>> {

    private final ContentResolver contentResolver;
    private final Long templateId;

    public ListTemplateItems(ContentResolver contentResolver, Long templateId) {
        super(1);
        this.contentResolver = contentResolver;
        this.templateId = templateId;
    }

    @Override
    public List<RemoteAuditItem> invoke(ContentResolver it) {
        Intrinsics.checkNotNullParameter(it, "it");
        ArrayList<RemoteAuditItem> items = new ArrayList<>();
        Cursor cursor = contentResolver.query(NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI,
                TemplateItemTable.ALL_COLUMNS, "templateItem_localTemplateId = ?",
                new String[]{String.valueOf(templateId)}, "templateItem_position, templateItem__id");
        // A null cursor gives an empty list, that is, a new audit with no items.
        if (cursor != null) {
            Throwable failure = null;
            try {
                // Sized to the row count so the list does not grow while reading.
                items.ensureCapacity(cursor.getCount());
                while (cursor.moveToNext()) {
                    RemoteTemplateItem templateItem = new RemoteTemplateItem(cursor);
                    RemoteAuditItem item = new RemoteAuditItem(null, templateItem.getName(), templateItem.getGrouping());
                    item.setAuditItemId(templateItem.getTemplateItemId());
                    item.setPosition(templateItem.getPosition());
                    item.setRequirement(templateItem.getRequirement());
                    // Weight is copied only when the template item has one; otherwise the item
                    // keeps the weight it was constructed with.
                    if (templateItem.getWeight() != null) {
                        item.setWeight(templateItem.getWeight());
                    }
                    // Both the plain details and the version with links are copied, so either can
                    // be shown.
                    item.setDetails(templateItem.getDetails());
                    item.setDetailsWithLinks(templateItem.getDetailsWithLinks());
                    item.setAdditionalInfo(templateItem.getAdditionalInfo());
                    item.setItemStatuses(templateItem.getItemStatuses());
                    item.setFiles(templateItem.getFiles());
                    item.setmQuestionCode(templateItem.getmQuestionCode());
                    // The question code, jump code and jump indicator carry over from the template
                    // item.
                    item.setmJumpCode(templateItem.getmJumpCode());
                    item.setmJumpIndicator(templateItem.getmJumpIndicator());
                    items.add(item);
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // Closes the cursor on both normal exit and failure.
                CloseableKt.closeFinally(cursor, failure);
            }
        }
        return items;
    }
}
