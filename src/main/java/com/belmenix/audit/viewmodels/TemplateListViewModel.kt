/*
 * Provides the template list split into categories and reloads it whenever templates or template
 * items change. Each reload queries the templates visible to the user's company, then categorizes
 * them against the current download set. addToDownloadSet grows that set one id at a time. Content
 * observers are registered at creation and removed in onCleared.
 */
package com.belmenix.audit.viewmodels

import android.content.ContentResolver
import android.database.ContentObserver
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belmenix.audit.NMKApplication
import com.belmenix.audit.managers.UserManager
import com.belmenix.audit.providers.NMKContentProvider
import com.belmenix.audit.utils.ReloadableLiveData

class TemplateListViewModel : ViewModel() {
    private val resolver: ContentResolver = NMKApplication.getResolver()
    private val companyId = UserManager.INSTANCE.user?.company?.companyId

    private val _templates = ReloadableLiveData {
        val rawTemplates = queryTemplates(resolver, companyId)

        // This relies on _downloadSet already holding a value. init sets it before the first
        // reload; running this lambda any earlier would throw on the !!.
        return@ReloadableLiveData categorizeTemplates(rawTemplates, _downloadSet.value!!)
    }
    val templates: LiveData<CategorizedTemplates> = _templates

    private val _downloadSet = MutableLiveData<Set<Long>>()
    val downloadSet: LiveData<Set<Long>> = _downloadSet

    /**
     * Handler() binds to the looper of the thread that creates the view model, so onChange runs on
     * that thread.
     */
    private val observer = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            _templates.reload()
        }
    }

    init {
        resolver.registerContentObserver(NMKContentProvider.ProviderUris.TEMPLATES_URI, true, observer)
        resolver.registerContentObserver(NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI, true, observer)

        _downloadSet.value = HashSet()
        _templates.reload()
    }

    override fun onCleared() {
        resolver.unregisterContentObserver(observer)
    }

    fun addToDownloadSet(id: Long) {
        // Assigns a new set rather than mutating the old one, so downloadSet observers see a
        // change. It does not reload templates, so the categories only reflect the new id on the
        // next reload.
        _downloadSet.value = _downloadSet.value!! + id
    }
}
