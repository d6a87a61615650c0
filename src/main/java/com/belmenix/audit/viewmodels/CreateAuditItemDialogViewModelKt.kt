/*
 * Reads the grouping column of every audit item that belongs to one local audit through the
 * content provider. It returns the non-null values, deduplicated and ordered by the default
 * locale's Collator; a null cursor gives an empty list.
 */
@file:JvmName("CreateAuditItemDialogViewModelKt")

package com.belmenix.audit.viewmodels

import android.content.ContentResolver
import com.belmenix.audit.providers.NMKContentProvider
import java.text.Collator

fun queryAuditItemGroups(resolver: ContentResolver, localAuditId: Long): List<String> {
    val list = ArrayList<String>()

    val auditItemsCursor = resolver.query(
            NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI,
            arrayOf("auditItem_grouping"),
            "auditItem_localAuditId = ?",
            arrayOf(localAuditId.toString()),
            null
    )

    if (auditItemsCursor != null) {
        auditItemsCursor.use { cursor ->
            list.ensureCapacity(cursor.count)

            while (cursor.moveToNext()) {
                auditItemsCursor.getString(0)?.let { list.add(it) }
            }
        }
    }

    // distinct keeps first occurrences before sorting. Collator orders by locale rules, so "apple"
    // comes before "Banana", while a plain String compare would put "Banana" first because 'B' is
    // below 'a'.
    return list.distinct().sortedWith(Collator.getInstance())
}
