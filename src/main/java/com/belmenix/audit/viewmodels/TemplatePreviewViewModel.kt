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

class TemplatePreviewViewModel(private val localTemplateId: Long) : ViewModel() {
    private val resolver: ContentResolver = NMKApplication.getResolver()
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
