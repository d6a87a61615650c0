/*
 * Loads the sorted, distinct item groupings of one local audit on a background thread pool, once
 * per view model, and exposes them as LiveData. postValue is used because the query runs off the
 * main thread. groups has no value until the query finishes.
 */
package com.belmenix.audit.viewmodels

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belmenix.audit.NMKApplication

class CreateAuditItemDialogViewModel(private val localAuditId: Long) : ViewModel() {
    private val _groups = MutableLiveData<List<String>>()
    val groups: LiveData<List<String>> = _groups

    init {
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            val resolver = NMKApplication.getResolver()

            val groupList = queryAuditItemGroups(resolver, localAuditId)

            with(_groups) { postValue(groupList) }
        }
    }
}
