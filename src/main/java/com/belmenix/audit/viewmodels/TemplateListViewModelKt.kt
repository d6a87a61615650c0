/*
 * Loads the templates visible to a company from the content provider and sorts them into the four
 * CategorizedTemplates lists. queryTemplates adds a computed isDownloaded column. Every row where
 * it is true gets an empty items list. categorizeTemplates then combines items being non-null with
 * the download set to choose each template's section.
 */
@file:JvmName("TemplateListViewModelKt")

package com.belmenix.audit.viewmodels

import android.content.ContentResolver
import com.belmenix.audit.database.TemplateTable
import com.belmenix.audit.models.remote.RemoteTemplate
import com.belmenix.audit.providers.NMKContentProvider

fun queryTemplates(resolver: ContentResolver, companyId: Long?): List<RemoteTemplate> {
    val list = ArrayList<RemoteTemplate>()

    val cursor =
            resolver.query(
                    NMKContentProvider.ProviderUris.TEMPLATES_URI,
                    TemplateTable.ALL_COLUMNS + "EXISTS (SELECT 1 FROM templateItem WHERE templateItem_localTemplateId = template__id) AS isDownloaded",
                    "template_companyId = ? OR template_companyId IS NULL",
                    arrayOf(companyId?.toString() ?: ""),
                    "template_title ASC"
            )

    if (cursor != null) {
        cursor.use {
            list.ensureCapacity(it.count)

            val idx = it.getColumnIndexOrThrow("isDownloaded")

            while (it.moveToNext()) {
                val template = RemoteTemplate(it)

                // The empty list is the downloaded marker that categorizeTemplates tests with
                // items != null.
                if (cursor.getInt(idx) != 0) {
                    template.setItems(ArrayList())
                }

                list.add(template)
            }
        }
    }

    return list
}

fun categorizeTemplates(
        templates: List<RemoteTemplate>,
        downloadSet: Set<Long>
): CategorizedTemplates {
    val size = templates.size
    val companyTemplates = ArrayList<RemoteTemplate>(size)
    val downloadedTemplates = ArrayList<RemoteTemplate>(size)
    val purchasedTemplates = ArrayList<RemoteTemplate>(size)
    val publicTemplates = ArrayList<RemoteTemplate>(size)

    templates.forEach { t ->
        when {
            t.companyId != null -> companyTemplates.add(t) // Company
            t.items != null && !downloadSet.contains(t.id) -> downloadedTemplates.add(t) // Downloaded (and not new)
            t.isFree -> publicTemplates.add(t) // Public
            t.unlocked -> purchasedTemplates.add(t) // Purchased
            else -> publicTemplates.add(t) // Public
        }
    }

    return CategorizedTemplates(
            companyTemplates,
            downloadedTemplates,
            purchasedTemplates,
            publicTemplates
    )
}
