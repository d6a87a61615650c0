/*
 * Builds TemplatePreviewViewModel with a local template id, which the default provider cannot
 * supply. The unchecked cast returns that type whatever modelClass is requested.
 */
package com.belmenix.audit.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TemplatePreviewViewModelFactory(private val localTemplateId: Long) :
        ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            TemplatePreviewViewModel(localTemplateId) as T
}
