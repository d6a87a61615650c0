/*
 * Exposes one template together with its items and re-queries both whenever template or
 * template-item content changes. queryTemplateWithItems reads the template row and attaches its
 * ordered items only when that row exists, so a missing template yields null. The observer is
 * registered in init and removed in onCleared.
 */
package com.belmenix.audit.viewmodels

import android.content.ContentResolver
import android.database.ContentObserver
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.belmenix.audit.NMKApplication
import com.belmenix.audit.models.remote.RemoteTemplate
import com.belmenix.audit.providers.NMKContentProvider
import com.belmenix.audit.utils.ReloadableLiveData
import com.belmenix.audit.database.TemplateItemTable
import com.belmenix.audit.database.TemplateTable
import com.belmenix.audit.models.remote.RemoteTemplateItem

class TemplatePreviewViewModel(private val localTemplateId: Long) : ViewModel() {
    private val resolver: ContentResolver = NMKApplication.getResolver()
    /**
     * The loaded value is null when no template row has this id.
     */
    private val _template = ReloadableLiveData { queryTemplateWithItems(resolver, localTemplateId) }

    val template: LiveData<RemoteTemplate?> = _template

    private val observer = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            _template.reload()
        }
    }

    init {
        resolver.registerContentObserver(NMKContentProvider.ProviderUris.TEMPLATES_URI, true, observer)
        resolver.registerContentObserver(NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI, true, observer)

        _template.reload()
    }

    override fun onCleared() {
        resolver.unregisterContentObserver(observer)
    }
}

/**
 * Items are matched on templateItem_localTemplateId using the same id as the template row. The
 * items query runs only when the template was found.
 */
internal fun queryTemplateWithItems(resolver: ContentResolver, id: Long): RemoteTemplate? =
        queryTemplate(resolver, id)?.also { it.setItems(queryTemplateItems(resolver, id)) }

private fun queryTemplate(resolver: ContentResolver, id: Long): RemoteTemplate? {
    val cursor = resolver.query(NMKContentProvider.ProviderUris.TEMPLATES_URI,
            TemplateTable.ALL_COLUMNS,
            "template__id = ?",
            arrayOf(id.toString()), null) ?: return null

    cursor.use {
        // Only the first matching row is used. No row, or a null cursor, gives null.
        if (it.moveToFirst()) {
            return RemoteTemplate(it)
        }
    }
    return null
}

/**
 * A null cursor leaves the list empty rather than failing.
 */
private fun queryTemplateItems(resolver: ContentResolver, id: Long): ArrayList<RemoteTemplateItem> {
    val result = arrayListOf<RemoteTemplateItem>()
    val cursor = resolver.query(NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI,
            TemplateItemTable.ALL_COLUMNS,
            "templateItem_localTemplateId = ?",
            arrayOf(id.toString()),
            "templateItem_position, templateItem__id")
    cursor?.use {
        result.ensureCapacity(cursor.count)
        while (cursor.moveToNext()) {
            result.add(RemoteTemplateItem(cursor))
        }
    }
    return result
}
