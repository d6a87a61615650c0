/*
 * Writes local edits to a list of audits as one content-provider batch on a background thread,
 * stamping each audit with the current time before its values are built. Each audit becomes one
 * update operation matched on its local row id. Only after the batch applies are audits
 * hand-queued for sync and the audit URIs notified, so observers and sync work run after the rows
 * are written. Returns true when the batch applied and false when any exception is thrown.
 */
package app.db.tasks;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.providers.NMKContentProvider;

import app.sync.SyncHelpers;

import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class AuditBatchUpdateTask extends AsyncTask<List<RemoteAudit>, Void, Boolean> {

    @Override
    public Boolean doInBackground(List<RemoteAudit>... params) {
        Boolean success;

        Context context = NMKApplication.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        // One values object is shared by every pass of the loop below and refilled from each audit
        // in turn.
        ContentValues contentValues = new ContentValues();

        try {
            // Only the first list passed to execute is used; calling with no argument throws, and
            // the outer catch reports that as false.
            List<RemoteAudit> remoteAuditList = params[0];
            ArrayList<ContentProviderOperation> list = new ArrayList<>();

            ContentProviderOperation operation;
            for (RemoteAudit remoteAudit : remoteAuditList) {
                remoteAudit.setUpdatedAt(DateUtils.now());
                remoteAudit.populateContentValues(contentValues);
                // the remote audit id is left unchanged by the local update
                contentValues.remove("audit_auditId");

                // The selection uses the audit's local row id, not its remote audit id.
                operation =
                        ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.AUDITS_URI)
                                .withSelection("audit__id = ?", new String[]{String.valueOf(remoteAudit.getId())})
                                .withValues(contentValues)
                                .build();
                list.add(operation);
            }

            try {
                // All operations go through the provider's authority in one call; if this throws,
                // the method returns false before any sync is queued or change is notified.
                contentResolver.applyBatch("com.belmenix.audit.providers.NMKContentProvider", list);
                for (RemoteAudit remoteAudit : remoteAuditList) {
                    // Sync is queued only for audits whose status is QUEUED_TO_SYNC; other audits
                    // are saved locally only.
                    if (remoteAudit.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC) {
                        SyncHelpers.enqueueAuditSync(context, remoteAudit.getId());
                    }
                }
                // The audit URI and the three facility-audit URIs are all notified, so views built
                // on joined audit data refresh as well.
                contentResolver.notifyChange(NMKContentProvider.ProviderUris.AUDITS_URI, null);
                contentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null);
                contentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
                contentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                return false;
            }

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

}
