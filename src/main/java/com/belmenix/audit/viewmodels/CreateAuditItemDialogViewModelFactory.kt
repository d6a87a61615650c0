/*
 * Builds CreateAuditItemDialogViewModel with a local audit id, which the default provider cannot
 * supply. The cast is unchecked, so it returns that type whatever modelClass asks for.
 */
package com.belmenix.audit.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CreateAuditItemDialogViewModelFactory(private val localAuditId: Long) :
        ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CreateAuditItemDialogViewModel(localAuditId) as T
    }
}
