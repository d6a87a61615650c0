/*
 * Tracks the sending of one audit report as observable state. sendReport sets SENDING and passes
 * the facility and audit to NMKApiUtil.reportAudit. Its callback then sets SENT, or falls back to
 * NONE. Only onAuditReported is acted on; the other callback methods are empty. resetReportStatus
 * returns the status to NONE so a later send starts from the idle state.
 */
package com.belmenix.audit.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belmenix.audit.activities.BaseActivity
import com.belmenix.audit.callbacks.AuditCallbacks
import com.belmenix.audit.models.remote.RemoteAudit
import com.belmenix.audit.models.remote.RemoteFacility
import com.belmenix.audit.utils.ehsq.NMKApiUtil

class AuditViewModel : ViewModel() {
    private val _reportStatus = MutableLiveData<ReportStatus>()
    val reportStatus: LiveData<ReportStatus>
            get() = _reportStatus

    init {
        _reportStatus.value = ReportStatus.NONE
    }

    fun sendReport(act: BaseActivity, facility: RemoteFacility, audit: RemoteAudit) {
        _reportStatus.value = ReportStatus.SENDING

        NMKApiUtil.reportAudit(act, facility, audit, object : AuditCallbacks {
            override fun onAuditReported(audit: RemoteAudit?) {
                // The callback assigns value directly, so it must run on the main thread. A null
                // audit drops the status back to NONE rather than leaving it stuck at SENDING.
                _reportStatus.value = if (audit != null) ReportStatus.SENT else ReportStatus.NONE
            }
            override fun onAuditCreated(audit: RemoteAudit?) {}
            override fun onAuditCompleted(audit: RemoteAudit?) {}
            override fun onAuditUpdated(audit: RemoteAudit?) {}
            override fun onAuditDeleted() {}
        })
    }

    fun resetReportStatus() {
        _reportStatus.value = ReportStatus.NONE
    }
}
