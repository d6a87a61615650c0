/*
 * Runs one full download sync for the current user's company. It only starts once the upload queue
 * reports it has finished. It pulls users, groups, tasks and facilities, then walks local
 * facility, audit and template rows from content provider queries to sync their children. Caught
 * errors go through the local handleException, which logs them, keeps the first to rethrow and
 * counts network failures. The cancellation flag is checked between stages and in each cursor
 * loop. One provider client is acquired, shared by the cursor helpers, and released in finally
 * before any kept error is thrown.
 */
package com.belmenix.audit.sync

import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.belmenix.audit.NMKApplication
import com.belmenix.audit.database.AuditTable
import com.belmenix.audit.database.FacilityTable
import com.belmenix.audit.database.TemplateTable
import com.belmenix.audit.logging.LoggingUtils
import com.belmenix.audit.managers.UserManager
import com.belmenix.audit.models.remote.Auth
import com.belmenix.audit.models.remote.RemoteAudit
import com.belmenix.audit.models.remote.RemoteFacility
import com.belmenix.audit.models.remote.RemoteTemplate
import com.belmenix.audit.providers.NMKContentProvider
import sync.mode.SyncPriority
import com.belmenix.audit.services.SyncAssetsService
import com.belmenix.audit.services.SyncAuditItemsService
import com.belmenix.audit.services.SyncAuditsService
import com.belmenix.audit.services.SyncCompanyTemplateItemsService
import com.belmenix.audit.services.SyncCompanyTemplatesService
import com.belmenix.audit.services.SyncFacilitiesService
import com.belmenix.audit.services.SyncGroupsService
import com.belmenix.audit.services.SyncPublicTemplatesService
import com.belmenix.audit.services.SyncTasksService
import com.belmenix.audit.services.SyncUsersService
import com.belmenix.audit.utils.IsCancelled
import com.belmenix.audit.utils.SyncUtil
import com.belmenix.audit.utils.ehsq.NMKUtil
import retrofit.RetrofitError
import java.io.PrintWriter
import java.io.StringWriter

fun fullSyncImpl(isCancelled: IsCancelled) {
    val context = NMKApplication.getContext()
    // Both are captured by handleException and read in the finally block, so they are declared
    // outside the try.
    var networkFailureCount = 0
    var exception: Exception? = null

    if (isCancelled.get()) {
        return
    }

    // With no user, no company or no company id the function returns without syncing or throwing.
    val company = run {
        val user = UserManager.INSTANCE.getUser()
        user?.company
    } ?: return
    val companyId = company.companyId ?: return

    val contentResolver = context.contentResolver
    // This throws before the try is entered, so a client that could not be acquired never needs
    // releasing.
    val contentProviderClient = contentResolver.acquireContentProviderClient(Uri.parse("content://com.belmenix.audit.providers.NMKContentProvider")) ?: throw NullPointerException()

    // Collects the first error and suppresses later ones; the third network failure aborts the sync.
    fun handleException(e: Exception) {
        logException(e)
        if (exception == null) exception = e else exception!!.addSuppressed(e)
        if (isNetworkFailure(e)) {
            // Once the count reaches 3, the current error is rethrown and the sync ends. The
            // finally block then throws the first recorded error in its place.
            networkFailureCount++
            if (networkFailureCount >= 3) throw e
        } else {
            // Only non-network errors go to Crashlytics. For HTTP errors the response body is
            // logged first, or null if it can't be read.
            if (e is RetrofitError) Crashlytics.log("HTTP error body: ${getBodyAsString(e)}")
            Crashlytics.logException(e)
        }
    }

    try {
        try {
            SyncUtil.sendEvent("sync_all_start")

            // When finish() returns false, every download stage is skipped, nothing is thrown and
            // sync_all_end is not sent.
            if (UploadQueue.finish()) {
                if (isCancelled.get()) {
                    return
                }
                // Users and groups share one try, so a users failure skips groups but the sync
                // still goes on to tasks.
                try {
                    SyncUsersService.syncUsers(context, isCancelled)
                    SyncGroupsService.syncGroups(context, isCancelled)
                } catch (e: Exception) {
                    handleException(e)
                }
                if (isCancelled.get()) {
                    return
                }

                // Tasks, facilities, company templates and template processing have no try of
                // their own. Their errors reach the outer catch and skip every later stage,
                // including media cleanup.
                SyncTasksService.syncTasks(context, isCancelled)
                if (isCancelled.get()) {
                    return
                }

                SyncFacilitiesService.syncFacilities(context, isCancelled)
                if (isCancelled.get()) {
                    return
                }

                // The facility and audit loops pass each row's error to the callback and carry on
                // with the next row.
                processFacilities(contentProviderClient, companyId, context, isCancelled) { e -> handleException(e) }

                if (isCancelled.get()) {
                    return
                }

                processAudits(contentProviderClient, companyId, context, isCancelled) { e -> handleException(e) }

                if (isCancelled.get()) {
                    return
                }
                try {
                    SyncPublicTemplatesService.syncPublicTemplates(context, isCancelled)
                } catch (e: Exception) {
                    handleException(e)
                }

                SyncCompanyTemplatesService.syncCompanyTemplates(context, companyId, isCancelled)

                processTemplates(contentProviderClient, companyId, context, isCancelled)

                // This blocks until MediaDownloader reports completion, then cleans up media and
                // report files.
                MediaDownloader.waitForCompletion()
                MediaDownloader.cleanUp()
                NMKUtil.cleanupReportFiles()

                SyncUtil.sendEvent("sync_all_end")
            }
        } catch (e: Exception) {
            handleException(e)
        }
    } finally {
        contentProviderClient.release()
        // Pending media downloads are cancelled only when the sync was cancelled, including after
        // an early return.
        if (isCancelled.get()) {
            MediaDownloader.cancelAll()
        }
        // An early return on cancel still reaches this, so errors recorded before cancelling are
        // still thrown, with later ones attached as suppressed.
        exception?.let { throw it }
    }
}

private fun logException(e: Exception) {
    val stackTrace = getStackTrace(e)
    Log.e("FullSync", stackTrace)
    LoggingUtils.appendLog("FullSync: $stackTrace")
}

private fun getStackTrace(throwable: Throwable): String {
    val stringWriter = StringWriter()
    throwable.printStackTrace(PrintWriter(stringWriter))
    return stringWriter.toString()
}

private fun isNetworkFailure(e: Exception): Boolean {
    if (e is RetrofitError) {
        // The NETWORK kind or a status from 501 to 599 counts as a network failure. For example,
        // 503 counts, but 500 or 404 are treated as ordinary errors.
        return e.kind == RetrofitError.Kind.NETWORK || e.response?.status?.let { it in 501..599 } == true
    }
    return false
}

private fun processFacilities(contentProviderClient: ContentProviderClient, companyId: Long, context: Context, isCancelled: IsCancelled, onException: (e: Exception) -> Unit) {
    // Rows are limited to the company's non-deleted facilities whose auth mask has the READ bit
    // set.
    val cursor: Cursor? = contentProviderClient.query(NMKContentProvider.ProviderUris.FACILITIES_URI, FacilityTable.ALL_COLUMNS, "facility_companyId = ? AND facility_isDeleted = ? AND (facility_auth & ${Auth.READ.toInt()})", arrayOf(companyId.toString(), 0.toString()), null)
    cursor?.use { c ->
        while (c.moveToNext() && !isCancelled.get()) {
            try {
                val facility = RemoteFacility(c)
                // Rows without a facility id are skipped silently.
                if (facility.facilityId != null) {
                    SyncAuditsService.syncFacilityAudits(context, facility, isCancelled)
                    SyncAssetsService.syncAssets(context, facility, SyncPriority.BACKGROUND, isCancelled)
                }
            } catch (e: Exception) {
                onException(e)
            }
        }
    }
}

private fun processAudits(contentProviderClient: ContentProviderClient, companyId: Long, context: Context, isCancelled: IsCancelled, onException: (e: Exception) -> Unit) {
    // This joined query excludes deleted and archived audits and deleted facilities, and orders
    // rows by facility name, then audit id.
    val cursor: Cursor? = contentProviderClient.query(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, FacilityTable.ALL_COLUMNS + AuditTable.ALL_COLUMNS, "facility_companyId = ? AND facility_isDeleted = ? AND audit_isDeleted = ? AND audit_archived = ? AND (audit_auth & ${Auth.READ.toInt()})", arrayOf(companyId.toString(), 0.toString(), 0.toString(), 0.toString()), "facility_name, audit_auditId")
    cursor?.use { c ->
        while (c.moveToNext() && !isCancelled.get()) {
            try {
                val audit = RemoteAudit(c)
                // Both models are read from the same joined row, and the facility is attached to
                // the audit before syncing its items.
                val facility = RemoteFacility(c)
                audit.facility = facility
                if (facility.facilityId != null && audit.auditId != null) {
                    SyncAuditItemsService.syncAuditItems(context, facility, audit, SyncPriority.BACKGROUND, isCancelled)
                }
            } catch (e: Exception) {
                onException(e)
            }
        }
    }
}

private fun processTemplates(contentProviderClient: ContentProviderClient, companyId: Long, context: Context, isCancelled: IsCancelled) {
    // This selects every template of the company with no deleted or auth filter. A failure here is
    // not caught per row, so it ends the loop and reaches fullSyncImpl's outer catch.
    val cursor: Cursor? = contentProviderClient.query(NMKContentProvider.ProviderUris.TEMPLATES_URI, TemplateTable.ALL_COLUMNS, "template_companyId = ?", arrayOf(companyId.toString()), null)
    cursor?.use { c ->
        while (c.moveToNext() && !isCancelled.get()) {
            val template = RemoteTemplate(c)
            SyncCompanyTemplateItemsService.fetchCompanyTemplateItems(context, template)
        }
    }
}

private fun getBodyAsString(error: RetrofitError): String? {
    return try {
        // Reads the whole response body as text. Any failure, including a missing response, yields
        // null, so logging an HTTP error does not throw.
        error.response.body.`in`().bufferedReader().readText()
    } catch (e: Exception) {
        null
    }
}
