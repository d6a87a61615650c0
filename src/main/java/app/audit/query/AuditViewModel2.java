/*
 * Holds the state for one audit screen, built from a selected audit id. Setting the id through
 * setAuditId drives two switchMap chains. One chain gives a QueryLiveData that runs AuditLoader,
 * and the other gives one that runs AuditItemsQuery. Both are re-created for each new id.
 * submitReport checks permission, connectivity, session and sync settings before starting
 * SubmitAuditTask. The report's progress is published through reportStatus, whose values are NONE,
 * SENDING and SENT.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.net.Uri;
import android.widget.Toast;

import kotlin.jvm.functions.Function1;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.providers.NMKContentProvider;

import app.core.listeners.BaseToolbarActivity;
import app.listeners.AuditListener;
import app.logging.LogManager;
import app.audit.tasks.OfflineSyncKt;
import app.audit.tasks.SubmitAuditTask;
import app.session.UserSession;
import app.sync.SyncSettings;
import com.belmenix.audit.utils.NetworkUtil;
import app.util.QueryLiveData;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AuditViewModel2 extends ViewModel {
    private final ContentResolver resolver;
    /**
     * Single source for both switchMap chains; the audit and its items always follow the same id.
     */
    private final MutableLiveData<Long> _auditId = new MutableLiveData();
    private final LiveData<RemoteAudit> audit;
    private final LiveData<List<RemoteAuditItem>> auditItems;

    public final LiveData<RemoteAudit> getAudit() {
        return this.audit;
    }

    public final Long getAuditId() {
        return this._auditId.getValue();
    }

    public final void setAuditId(Long value) {
        // Skipping an equal value prevents the switchMap chains from discarding their current
        // queries and building new ones for the same id.
        if (!Intrinsics.areEqual(this._auditId.getValue(), value)) {
            this._auditId.setValue(value);
        }

    }

    public final LiveData<List<RemoteAuditItem>> getAuditItems() {
        return this.auditItems;
    }

    /**
     * Starts as NONE; set to SENDING by submitReport, to SENT or NONE by the listener's
     * onAuditDeleted callback, and back to NONE by resetReportStatus.
     */
    private final MutableLiveData<ReportStatus> _reportStatus;

    public final LiveData<ReportStatus> getReportStatus() {
        return this._reportStatus;
    }

    public final void observeAudit(FragmentActivity activity) {
        // Each call registers a fresh one-shot AuditSyncObserver bound to the activity's
        // lifecycle, so sync runs once per call for the next emitted audit.
        AuditSyncObserver observer = new AuditSyncObserver(this.audit, activity);
        this.audit.observe(activity, observer);
    }

    public final void submitReport(final BaseToolbarActivity act, final RemoteFacility facility, final RemoteAudit audit) {
        // SENDING is published before any check, so the two toast branches below leave it at
        // SENDING; resetReportStatus is the call that returns it to NONE.
        this._reportStatus.setValue(ReportStatus.SENDING);
        AuditListener auditListener = new AuditListener() {
            @Override
            public void onAuditDeleted(RemoteAudit audit) {
                // A non-null audit passed to the callback means SENT; a null one drops the status
                // back to NONE.
                ReportStatus status = audit != null ? ReportStatus.SENT : ReportStatus.NONE;
                _reportStatus.setValue(status);
            }

            @Override
            public void onAuditUpdated(RemoteAudit audit) {
            }

            @Override
            public void onAuditLoaded(RemoteAudit audit) {
            }

            @Override
            public void onAuditShared(RemoteAudit audit) {
            }

            @Override
            public void onRefresh() {
            }
        };
        // Missing read permission is reported first and stops the submit before any network or
        // session check.
        if (!audit.getAuth().canRead()) {
            Toast toast = Toast.makeText(act, act.getString(R.string.error_auth_permission_failure), Toast.LENGTH_LONG);
            toast.show();
        } else if (!NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(act) || !UserSession.INSTANCE.isLoggedIn() || !SyncSettings.isSyncEnabled()) {
            // The message depends only on the sync setting. For example, a logged-in user who is
            // online with sync off sees the auto-sync message, while a user with sync on who is
            // offline or logged out sees the no-connection message.
            Toast toast = Toast.makeText(act, SyncSettings.isSyncEnabled() ? R.string.error_no_internet_connection : R.string.error_auto_sync_off, Toast.LENGTH_LONG);
            toast.show();
        } else {
            LogManager.logAction("Report Audit in online mode", "Report", OfflineSyncKt.class.getCanonicalName());
            SubmitAuditTask updateTask = new SubmitAuditTask(facility, audit, auditListener, audit, act);
            // The listener built above is handed to the task, which is how reportStatus leaves
            // SENDING on this path.
            updateTask.execute(new Void[0]);
        }

    }

    public final void resetReportStatus() {
        this._reportStatus.setValue(ReportStatus.NONE);
    }

    public AuditViewModel2() {
        // The application-wide resolver is captured once and shared by every query the chains
        // create.
        ContentResolver contentResolver = NMKApplication.getAppContentResolver();
        this.resolver = contentResolver;
        // For each new id this builds a new QueryLiveData over the joined facility, audit and user
        // URI, backed by an AuditLoader for that id; switchMap drops the previous source.
        LiveData<RemoteAudit> auditData = Transformations.switchMap(this._auditId, new Function1<Long, LiveData<RemoteAudit>>() {
            @Override
            public LiveData<RemoteAudit> invoke(Long it) {
                ContentResolver resolver = AuditViewModel2.this.resolver;
                Uri FACILITY_AUDIT_USER_URI = NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI;
                AuditLoader auditLoader = new AuditLoader(resolver, it);
                return new QueryLiveData<>(resolver, FACILITY_AUDIT_USER_URI, null, auditLoader, 4);
            }
        });
        this.audit = auditData;
        // Built the same way as the audit chain, but over the audit items URI with
        // AuditItemsQuery.
        LiveData<List<RemoteAuditItem>> auditItemsData = Transformations.switchMap(this._auditId, new Function1<Long, LiveData<List<RemoteAuditItem>>>() {
            @Override
            public LiveData<List<RemoteAuditItem>> invoke(Long it) {
                ContentResolver resolver = AuditViewModel2.this.resolver;
                Uri FACILITY_AUDIT_ITEMS_URI = NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI;
                AuditItemsQuery auditQuery = new AuditItemsQuery(resolver, it);
                return new QueryLiveData<>(resolver, FACILITY_AUDIT_ITEMS_URI, null, auditQuery, 4);
            }
        });
        this.auditItems = auditItemsData;
        this._reportStatus = new MutableLiveData(ReportStatus.NONE);
    }
}
