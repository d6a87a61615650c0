/*
 * Builds a template ready to start an audit. It loads the template row, then its tags, merges in a
 * task's tags when a task id is given, and finally attaches the template's company custom fields.
 * Each step queries through the resolver given at construction and closes its cursor before the
 * next query. When no template row matches, it returns null without running the tag or custom
 * field queries.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteTemplateCompanyCustomField;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

import app.database.tables.TagTable;
import app.database.tables.TemplateTable;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * A template with its tags and custom fields, to start an audit from it. When the audit is made
 * for a task, the task's tags are added to the template's.
 */
public final class LoadTemplateWithTags extends Lambda<RemoteTemplate> implements Function1<ContentResolver, RemoteTemplate> {

    private final ContentResolver contentResolver;
    private final Long templateId;
    private final Long taskId;

    public LoadTemplateWithTags(ContentResolver contentResolver, Long templateId, Long taskId) {
        super(1);
        this.contentResolver = contentResolver;
        this.templateId = templateId;
        this.taskId = taskId;
    }

    @Override
    public RemoteTemplate invoke(ContentResolver it) {
        Intrinsics.checkNotNullParameter(it, "it");
        RemoteTemplate template = null;
        Cursor cursor = contentResolver.query(NMKContentProvider.ProviderUris.TEMPLATES_URI,
                TemplateTable.ALL_COLUMNS, "template__id = ?", new String[]{String.valueOf(templateId)}, null);
        if (cursor != null) {
            Throwable failure = null;
            try {
                if (cursor.moveToFirst()) {
                    template = new RemoteTemplate(cursor);
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(cursor, failure);
            }
        }
        // Without a template there is nothing to attach tags or fields to, so the remaining
        // queries are skipped.
        if (template == null) {
            return null;
        }

        // queryTags returns a growable list, which the merge below appends to.
        List<RemoteTag> tags = queryTags(NMKContentProvider.ProviderUris.TEMPLATE_TAGS_URI, "templateTag_localTemplateId = ?", templateId);
        if (taskId != null) {
            // A task tag is added only when no template tag has the same id, compared null-safely.
            // For example, template tags 1 and 3 with task tags 3 and 5 give 1, 3, 5. Each query
            // is sorted by tag_name, but appended task tags follow the template's, so the merged
            // list is not sorted as a whole.
            for (RemoteTag taskTag : queryTags(NMKContentProvider.ProviderUris.TASK_TAGS_URI, "taskTag_localTaskId = ?", taskId)) {
                boolean present = false;
                for (RemoteTag tag : tags) {
                    if (Intrinsics.areEqual(tag.getId(), taskTag.getId())) {
                        present = true;
                        break;
                    }
                }
                if (!present) {
                    tags.add(taskTag);
                }
            }
        }
        template.setTags(tags);

        ArrayList<RemoteTemplateCompanyCustomField> customFields = new ArrayList<>();
        // A null projection asks for all columns. The list stays empty, not null, when the
        // template has no custom fields or no cursor comes back.
        cursor = contentResolver.query(NMKContentProvider.ProviderUris.TEMPLATE_COMPANY_CUSTOM_FIELDS_URI, null,
                "templateCompanyCustomFieldTable_templateID = ?", new String[]{String.valueOf(templateId)}, null);
        if (cursor != null) {
            Throwable failure = null;
            try {
                while (cursor.moveToNext()) {
                    customFields.add(new RemoteTemplateCompanyCustomField(cursor));
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(cursor, failure);
            }
        }
        template.setCompanyCustomFields(customFields);
        return template;
    }

    /**
     * Reads every tag row that the selection matches for the given id, ordered by tag_name, and
     * returns an empty list when no cursor is returned.
     */
    private List<RemoteTag> queryTags(android.net.Uri uri, String selection, Long id) {
        ArrayList<RemoteTag> tags = new ArrayList<>();
        Cursor cursor = contentResolver.query(uri, TagTable.ALL_COLUMNS, selection, new String[]{String.valueOf(id)}, "tag_name");
        if (cursor != null) {
            Throwable failure = null;
            try {
                while (cursor.moveToNext()) {
                    tags.add(new RemoteTag(cursor));
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(cursor, failure);
            }
        }
        return tags;
    }
}
