/*
 * Reacts to the first audit value emitted by a LiveData by starting the background sync services
 * for that audit, then detaches itself. For a non-null audit it can start two services.
 * SyncAuditService receives the audit's local id, and SyncAuditItemsService receives the audit and
 * its facility as extras. Each start is gated on login, on the connection check and on sync being
 * enabled. Only the audit service also requires read permission on the audit.
 */
package app.audit.query;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.services.SyncAuditItemsService;
import com.belmenix.audit.services.SyncAuditService;

import app.session.UserSession;
import app.sync.SyncSettings;
import com.belmenix.audit.utils.NetworkUtil;

// Starts the audit and audit item sync services for the first value, then stops observing.
public final class AuditSyncObserver implements Observer {
    public final LiveData<RemoteAudit> observed;
    public final FragmentActivity activity;

    @Override
    public void onChanged(Object value) {
        // A null value skips both service starts but still reaches removeObserver below.
        RemoteAudit it = (RemoteAudit) value;
        if (it != null) {
            Activity context = this.activity;
            it.getFacility();
            // Read permission is checked first, so an audit the user cannot read never reaches the
            // session, network or settings checks.
            if (it.getAuth().canRead() && UserSession.INSTANCE.isLoggedIn() && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(context) && SyncSettings.isSyncEnabled()) {
                Intent startServiceIntent = new Intent(context, SyncAuditService.class);
                startServiceIntent.setAction("android.intent.action.SYNC");
                // The service is given only the local id and must load the audit itself.
                startServiceIntent.putExtra("inAuditLocalId", it.getId());
                context.startService(startServiceIntent);
            }

            Activity itemsContext = this.activity;
            RemoteFacility facility = it.getFacility();
            // This block repeats the session, network and settings checks without the auth check,
            // so items can sync even when the audit branch above was skipped.
            if (UserSession.INSTANCE.isLoggedIn() && NetworkUtil.isCurrentlyConnectedWithoutWifiOnly(itemsContext) && SyncSettings.isSyncEnabled()) {
                Intent itemsIntent = new Intent(itemsContext, SyncAuditItemsService.class);
                itemsIntent.putExtra("inFacility", facility);
                itemsIntent.putExtra("inAudit", it);
                itemsIntent.setAction("android.intent.action.SYNC");
                itemsContext.startService(itemsIntent);
            }
        }

        // Removing itself after the first delivery makes each observer one-shot; later audit
        // changes start no services unless a new observer is registered.
        this.observed.removeObserver(this);
    }

    public AuditSyncObserver(LiveData observed, FragmentActivity activity) {
        this.observed = observed;
        this.activity = activity;
    }
}
