/*
 * Reads the parts of an audit kept in separate tables through a content resolver, one query per
 * call, and turns each row into a model object. Both methods follow the same pattern: query, fill
 * a list sized to the row count, and close the cursor whether reading succeeds or throws.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteAuditCompanyCustomField;
import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.ArrayList;
import java.util.List;

import app.database.tables.AuditCompanyCustomFieldTable;
import app.database.tables.TagTable;
import kotlin.io.CloseableKt;

/**
 * Queries shared by the loaders of this package: the parts of an audit kept in their own tables.
 */
final class Closeables {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Closeables() {
    }

    /** The custom field values of an audit, in full (for showing and editing the audit). */
    static List<RemoteAuditCompanyCustomField> loadCustomFields(ContentResolver resolver, long auditId) {
        ArrayList<RemoteAuditCompanyCustomField> fields = new ArrayList<>();
        Cursor cursor = resolver.query(NMKContentProvider.ProviderUris.AUDIT_COMPANY_CUSTOM_FIELDS_URI,
                AuditCompanyCustomFieldTable.ALL_COLUMNS, "auditCompanyCustomField_auditID = ?",
                new String[]{String.valueOf(auditId)}, null);
        // A null cursor, which a content resolver may return, gives an empty list rather than an
        // error.
        if (cursor != null) {
            Throwable failure = null;
            try {
                // Sizing the list to the row count up front avoids growing it while reading.
                fields.ensureCapacity(cursor.getCount());
                while (cursor.moveToNext()) {
                    fields.add(new RemoteAuditCompanyCustomField(cursor));
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // Closes the cursor; when reading threw, an error raised by close is added to that
                // exception as suppressed instead of replacing it.
                CloseableKt.closeFinally(cursor, failure);
            }
        }
        return fields;
    }

    /** The tags of an audit, by name. */
    static List<RemoteTag> loadTags(ContentResolver resolver, long auditId) {
        ArrayList<RemoteTag> tags = new ArrayList<>();
        Cursor cursor = resolver.query(NMKContentProvider.ProviderUris.AUDIT_TAGS_URI, TagTable.ALL_COLUMNS,
                "auditTag_localAuditId = ?", new String[]{String.valueOf(auditId)}, "tag_name");
        if (cursor != null) {
            Throwable failure = null;
            try {
                tags.ensureCapacity(cursor.getCount());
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
