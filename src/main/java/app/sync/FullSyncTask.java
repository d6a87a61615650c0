/*
 * Runs one full sync pass for the signed-in user's company, step by step, checking the IsCancelled
 * signal between steps and inside each row loop. The order is users and groups, tags, tasks,
 * facilities, audits and assets for each readable facility, items for each readable audit, public
 * and company templates, company template items, and finally media and report cleanup. Local rows
 * are read through a ContentProviderClient, which the finally block releases. Caught exceptions go
 * to a FullSyncErrorHandler that shares errorRef with the finally block, and after cleanup the
 * finally block rethrows any Exception found there.
 */
package app.sync;

import kotlin.io.CloseableKt;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.database.tables.AuditTable;
import app.database.tables.FacilityTable;
import app.database.tables.TemplateTable;
import sync.mode.SyncPriority;
import app.session.UserSession;
import com.belmenix.audit.utils.IsCancelled;
import app.audit.tasks.AuditUtilsKt;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.Auth;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteCompany;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.services.SyncAuditItemsService;
import com.belmenix.audit.services.SyncAuditsService;
import com.belmenix.audit.services.SyncAssetsService;
import com.belmenix.audit.services.SyncCompanyTemplateItemsService;
import com.belmenix.audit.services.SyncCompanyTemplatesService;
import com.belmenix.audit.services.SyncFacilitiesService;
import com.belmenix.audit.services.SyncGroupsService;
import com.belmenix.audit.services.SyncPublicTemplatesService;
import com.belmenix.audit.services.SyncTagsService;
import com.belmenix.audit.services.SyncTasksService;
import com.belmenix.audit.services.SyncUsersService;


import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Ref;

/**
 * Kotlin function reference of arity one; FullSyncManager passes INSTANCE to its
 * BackgroundSyncTask as the work to run.
 */
public final class FullSyncTask extends FunctionReferenceImpl implements Function1 {
    public static final FullSyncTask INSTANCE = new FullSyncTask();

    public FullSyncTask() {
        // Supplies only the arity, name and signature reported for this reference; the behaviour
        // lives in invoke.
        super(1, SyncStub.class, "fullSyncImpl", "fullSyncImpl(Lcom/belmenix/audit/utils/IsCancelled;)V", 1);
    }

    @Override
    public Object invoke(Object signal) {
        // The argument must be an IsCancelled; any other type fails this cast with a
        // ClassCastException.
        IsCancelled cancelSignal = (IsCancelled) signal;
        Context context = NMKApplication.getContext();
        // Mutable holders shared with errorHandler; errorRef is read back in the finally block.
        Ref.ObjectRef errorRef = new Ref.ObjectRef();
        Ref.IntRef flagRef = new Ref.IntRef();
        // If the signal is already set, or the user, company or company id is null, the method
        // returns Unit without touching the provider.
        if (!cancelSignal.get()) {
            RemoteUser user = UserSession.INSTANCE.getUser();
            RemoteCompany company = user != null ? user.getCompany() : null;
            Long companyId = company != null ? company.getCompanyId() : null;
            if (companyId != null) {
                long companyIdLong = companyId;
                Uri contentProviderUri = Uri.parse("content://com.belmenix.audit.providers.NMKContentProvider");
                ContentProviderClient client =
                        context.getContentResolver().acquireContentProviderClient(
                                contentProviderUri
                        );
                // Throws NullPointerException if no client was acquired; this happens before the
                // try, so that path has no release or rethrow.
                Objects.requireNonNull(client);
                FullSyncErrorHandler errorHandler = new FullSyncErrorHandler(errorRef, flagRef);
                try {
                    // When awaitQueueIdle returns false the pass ends here, but the finally block
                    // still runs.
                    if (!SyncHelpers.awaitQueueIdle()) {
                        return Unit.INSTANCE;
                    }
                    // Each step sits in the else branch of the check before it, so a cancel seen
                    // at any check skips every later step.
                    if (cancelSignal.get()) {
                        // handle cancel on exit
                    }
                    else {
                        // sync users
                        try {
                            // Users and groups share one try, so a failure in syncUsers skips
                            // syncGroups but not the later steps.
                            SyncUsersService.syncUsers(context, cancelSignal);
                            SyncGroupsService.syncGroups(context, cancelSignal);
                        } catch (Exception e) {
                            errorHandler.invoke(e);
                        }
                        if (cancelSignal.get()) {
                            // handle cancel on exit
                        }
                        else {
                            // sync tags
                            try {
                                SyncTagsService.syncTags(context, cancelSignal);
                            } catch (Exception e) {
                                errorHandler.invoke(e);
                            }
                            // syncTasks and syncFacilities below have no try of their own, so an
                            // exception from either jumps to the outer catch and skips every
                            // remaining step.
                            if (cancelSignal.get()) {
                                // handle cancel on exit
                            }
                            else {
                                // sync tasks
                                SyncTasksService.syncTasks(context, cancelSignal);
                                if (cancelSignal.get()) {
                                    // handle cancel on exit
                                }
                                else {
                                    // sync facilities
                                    SyncFacilitiesService.syncFacilities(context, cancelSignal);
                                    // The next query selects the company's facilities that are not
                                    // deleted and whose auth column has the READ bit set, tested
                                    // with a bitwise AND in the selection.
                                    if (cancelSignal.get()) {
                                        // handle cancel on exit
                                    }
                                    else {
                                        // sync audits of each readable facility of the company
                                        Cursor cursorFacilities = client.query(
                                                ProviderUris.FACILITIES_URI,
                                                FacilityTable.ALL_COLUMNS,
                                                "facility_companyId = ? AND facility_isDeleted = ? AND (facility_auth & " + Auth.READ.toInt() + ")",
                                                new String[]{String.valueOf(companyIdLong), "0"},
                                                null
                                        );
                                        // query may return null; in that case the facility loop is
                                        // skipped and the pass moves on to audit items.
                                        if (cursorFacilities != null) {
                                            Throwable cause = null;
                                            // Same shape as Kotlin's use: the cursor is closed in
                                            // finally, and cause lets closeFinally attach a close
                                            // failure to the original exception as suppressed.
                                            try {
                                                Cursor cursor = cursorFacilities;
                                                while (true) {
                                                    if (!cursor.moveToNext()) {
                                                        break;
                                                    }
                                                    // Checked on every row, so a cancel mid-loop stops
                                                    // after the current facility.
                                                    if (cancelSignal.get()) {
                                                        // handle cancel on exit
                                                        break;
                                                    }
                                                    // Per-row try: a failing facility goes to
                                                    // errorHandler and the loop moves on to the next
                                                    // row.
                                                    try {
                                                        RemoteFacility facility =
                                                                new RemoteFacility(cursor);
                                                        // Rows without a facility id are skipped.
                                                        if (facility.getFacilityId() != null) {
                                                            SyncAuditsService.syncFacilityAudits(
                                                                    context,
                                                                    facility,
                                                                    cancelSignal
                                                            );
                                                            // Assets are synced at BACKGROUND priority, which
                                                            // SyncPriority maps to MediaDownloader's LOW.
                                                            SyncAssetsService.syncAssets(context, facility, SyncPriority.BACKGROUND, cancelSignal);
                                                        }
                                                    } catch (Exception e) {
                                                        errorHandler.invoke(e);
                                                    }
                                                }
                                            } catch (Throwable u) {
                                                cause = u;
                                                throw u;
                                            } finally {
                                                CloseableKt.closeFinally(cursorFacilities, cause);
                                            }
                                        }
                                        // The audit query below joins facility and audit columns.
                                        // It keeps rows for the company where neither facility nor
                                        // audit is deleted, the audit is not archived and has the
                                        // READ bit, and it orders them by facility name and then
                                        // audit id.
                                        if (cancelSignal.get()) {
                                            // handle cancel on exit
                                        }
                                        else {
                                            // sync audit items
                                            Cursor cursorAudit = client.query(
                                                    ProviderUris.FACILITY_AUDITS_URI,
                                                    ArraysKt.plus(
                                                            FacilityTable.ALL_COLUMNS,
                                                            AuditTable.ALL_COLUMNS
                                                    ),
                                                    "facility_companyId = ? AND facility_isDeleted = ? AND audit_isDeleted = ? AND audit_archived = ? AND (audit_auth & " + Auth.READ.toInt() + ")",
                                                    new String[]{
                                                            String.valueOf(companyIdLong),
                                                            "0",
                                                            "0",
                                                            "0"
                                                    },
                                                    "facility_name, audit_auditId"
                                            );
                                            if (cursorAudit != null) {
                                                Throwable cause = null;
                                                // Closed the same way as the facility cursor; a
                                                // failure on one audit row is handled per row and
                                                // the loop continues.
                                                try {
                                                    Cursor cursor = cursorAudit;
                                                    while (true) {
                                                        if (!cursor.moveToNext()) {
                                                            break;
                                                        }
                                                        if (cancelSignal.get()) {
                                                            // handle cancel on exit
                                                            break;
                                                        }
                                                        try {
                                                            // Both models are read from the same joined row, and
                                                            // the facility is attached to the audit before its
                                                            // items are synced.
                                                            RemoteAudit audit = new RemoteAudit(cursor);
                                                            RemoteFacility facility = new RemoteFacility(cursor);
                                                            audit.setFacility(facility);
                                                            // Only rows with both ids present are synced; all
                                                            // others are skipped without error.
                                                            if (facility.getFacilityId() != null && audit.getAuditId() != null) {
                                                                // facility and audit ids are valid
                                                                SyncAuditItemsService.syncAuditItems(context, facility, audit, SyncPriority.BACKGROUND, cancelSignal);
                                                            }
                                                        } catch (Exception e3){
                                                            errorHandler.invoke(e3);
                                                        }
                                                    }
                                                } catch (Throwable u2) {
                                                    cause = u2;
                                                    throw u2;
                                                } finally {
                                                    CloseableKt.closeFinally(cursorAudit, cause);
                                                }
                                            }
                                            // sync templates - all public, then the company's
                                            if (cancelSignal.get()) {
                                                // handle cancel on exit
                                            }
                                            else {
                                                try {
                                                    // Public templates have their own try, so a failure
                                                    // there still lets company templates sync.
                                                    SyncPublicTemplatesService.syncPublicTemplates(
                                                            context,
                                                            cancelSignal
                                                    );
                                                } catch (Exception e5) {
                                                    errorHandler.invoke(e5);
                                                }
                                                // Not wrapped in a try: an exception here or in the
                                                // template loop goes to the outer catch and skips
                                                // the cleanup calls.
                                                SyncCompanyTemplatesService.syncCompanyTemplates(
                                                        context,
                                                        companyIdLong,
                                                        cancelSignal
                                                );
                                                // Reads every local template of the company, with no
                                                // deleted or auth filter, and fetches the items of
                                                // each one.
                                                Cursor cursorTemplates = client.query(
                                                        ProviderUris.TEMPLATES_URI,
                                                        TemplateTable.ALL_COLUMNS,
                                                        "template_companyId = ?",
                                                        new String[]{String.valueOf(companyIdLong)},
                                                        null
                                                );
                                                if (cursorTemplates != null) {
                                                    Throwable cause = null;
                                                    try {
                                                        Cursor cursor = cursorTemplates;
                                                        while (true) {
                                                            if (!cursor.moveToNext()) {
                                                                break;
                                                            }
                                                            // A cancel stops the loop, but the cleanup calls
                                                            // below still run because they are outside this
                                                            // check.
                                                            if (cancelSignal.get()) {
                                                                // handle cancel on exit
                                                                break;
                                                            }
                                                            SyncCompanyTemplateItemsService.fetchCompanyTemplateItems(
                                                                    context,
                                                                    new RemoteTemplate(cursor)
                                                            );
                                                        }
                                                    } catch (Throwable u3) {
                                                        cause = u3;
                                                        throw u3;
                                                    } finally {
                                                        CloseableKt.closeFinally(cursorTemplates, cause);
                                                    }
                                                }
                                                // Cleanup runs only on a pass that got this far;
                                                // unreferenced files are deleted only after
                                                // awaitPendingEmpty returns.
                                                MediaDownloader.awaitPendingEmpty();
                                                MediaDownloader.deleteUnreferencedFiles();
                                                AuditUtilsKt.deleteOrphanReports();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception not caught by a step's own try lands here and goes to
                    // errorHandler; a Throwable that is not an Exception passes straight to
                    // finally.
                    errorHandler.invoke(e);
                } finally {
                    // Releases the client on every path out of the try, including the early return
                    // after awaitQueueIdle.
                    client.release();
                    // A pass that ends with the signal set clears MediaDownloader's queues.
                    if (cancelSignal.get()) {
                        MediaDownloader.clearQueues();
                    }

                    // A stored error is rethrown after cleanup; throwing from finally replaces any
                    // exception or return already under way.
                    Exception e = (Exception) errorRef.element;
                    if (e != null) {
                        // The throw keyword is there only for the compiler; rethrow itself throws
                        // e.
                        throw rethrow(e);
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object propagates
        // unchanged, whether checked or not, and the method never returns.
        throw (T) thrown;
    }
}
