/*
 * Saves an edited audit on a worker thread in several steps: the audit row is updated with a fresh
 * updatedAt, each attached custom field row is updated, the audit's tag links are replaced when a
 * tag list is present, and the sync status is written in its own final update. A sync is enqueued
 * for QUEUED_TO_SYNC, and observers of the audit and facility audit views are notified. The steps
 * run one after another and are not grouped, so a throw midway leaves the earlier writes stored
 * while the caller receives null.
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
import com.belmenix.audit.models.remote.RemoteAuditCompanyCustomField;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;

import app.sync.SyncHelpers;
import app.util.DateUtils;

import java.util.ArrayList;

public class UpdateAuditTask extends AsyncTask
{

    @Override
    public Object doInBackground(Object[] os)
    {
        // Arguments must be RemoteAudit; a wrong type throws ArrayStoreException here, before the
        // try, and reaches the caller.
        RemoteAudit[] params = java.util.Arrays.copyOf(os, os.length, RemoteAudit[].class);
        // --- grab application reference ---//
        Context context = NMKApplication.getInstance();
        // --- grab resolver ---//
        ContentResolver contentResolver = context.getContentResolver();
        // --- content values ---//
        ContentValues cv = new ContentValues();
        // --- create on-the-fly ---//
        RemoteAudit remoteAudit = null;

        // The audit row update writes every value populateContentValues produced except
        // audit_auditId, matched on the local audit id through a bound argument.
        try
        {

            // --- grab first ---//
            remoteAudit = params[0];

            // --- update updatedAt ---//
            remoteAudit.setUpdatedAt(DateUtils.now());

            // --- populate content values ---//
            remoteAudit.populateContentValues(cv);

            // --------------- audit fields --------------------//
            // --- remove non required ---//
            cv.remove("audit_auditId");

            // --- update ---//
            contentResolver.update(ProviderUris.AUDITS_URI, cv, "audit__id = ?",
                    new String[]{String.valueOf(remoteAudit.getId())});

            // --- update audit fields ---//
            if(remoteAudit.getAuditCompanyCustomFields() != null)
            {
                // cv is cleared before each field so no audit column or earlier field value is
                // carried into the update; each field is matched by the audit id and its own field
                // id, so with audit 7 and field 12 the selection arguments are "7" and "12". A
                // null field list skips this step entirely.
                for(RemoteAuditCompanyCustomField customField : remoteAudit.getAuditCompanyCustomFields())
                {
                    // --- clear out so we don't update ID's ---//
                    cv.clear();
                    // --- populate ---//
                    customField.populateContentValues(cv);
                    // --- update field ---//
                    // --- selection args ---//
                    String[] selectionArgs = new String[]
                            {
                                    remoteAudit.getId() + ""
                                    , customField.getId()+""
                            };
                    // --- update custom field ---//
                    contentResolver.update(ProviderUris.AUDIT_COMPANY_CUSTOM_FIELDS_URI, cv,
                            "auditCompanyCustomField_auditID = ? AND " +
                                    "auditCompanyCustomField_customFieldID = ?",
                            selectionArgs);
                }
            }

            // --------------- audit tags --------------------//
            // --- has tags ---//
            if(remoteAudit.getTags() != null)
            {
                // --- replace existing audit tags with list ---//
                replaceAuditTags(contentResolver, remoteAudit);
            }

            // --------------- audit sync status --------------------//
            // --- clear out values ---//
            cv.clear();
            // The sync status is stored as the enum ordinal, so reordering SyncStatus constants
            // would change the numbers already saved in the table; a null status stores null.
            cv.put("audit_syncStatus", (remoteAudit.getSyncStatus() != null) ? Integer.valueOf(remoteAudit.getSyncStatus().ordinal()) : null);
            // This second update to the audit row carries only the sync status, since cv was
            // cleared just above; if a custom field or tag step threw, this write is skipped.
            contentResolver.update(ProviderUris.AUDITS_URI, cv, "audit__id = ?",
                    new String[]{String.valueOf(remoteAudit.getId())});

            // --- enqueue sync if queued ---//
            if (remoteAudit.getSyncStatus() == RemoteObject.SyncStatus.QUEUED_TO_SYNC)
            {
                // --- update the audit on the server ---//
                SyncHelpers.enqueueAuditSync(context, remoteAudit.getId());
            }

            // --- notify on data updates ---//
            contentResolver.notifyChange(ProviderUris.AUDITS_URI, null);
            // Besides the audit list, the facility audit, audit item and audit user views are
            // notified, all with the default syncToNetwork of true.
            contentResolver.notifyChange(ProviderUris.FACILITY_AUDITS_URI, null);
            contentResolver.notifyChange(ProviderUris.FACILITY_AUDIT_ITEMS_URI, null);
            contentResolver.notifyChange(ProviderUris.FACILITY_AUDIT_USER_URI, null);
        }
        catch (Exception wEx)
        {
            // --- printing report ---//
            wEx.printStackTrace();
            // --- remove audit ---//
            remoteAudit = null;
        }

        // --- done ---//
        return remoteAudit;
    }





    /**
     * Replaces all tag links of one audit in a single batch: one delete of every row whose
     * auditTag_localAuditId equals the audit id, followed by one insert per tag in the list. The
     * delete is placed first so the new links are not removed by it; for audit 7 with tags 3 and 5
     * the batch is delete where id = 7, insert (7, 3), insert (7, 5). An empty tag list leaves
     * only the delete, so the audit ends with no tags, and a repeated tag gives a repeated insert.
     * Failures are thrown to the caller.
     */
    public static void replaceAuditTags(ContentResolver cr, RemoteAudit remote)
            throws OperationApplicationException, RemoteException
    {
        // --- operations batch object ---//
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // --- delete the audit's current tags ---//
        batch.add(ContentProviderOperation.newDelete(ProviderUris.AUDIT_TAGS_URI)
                        .withSelection(
                                "auditTag_localAuditId = ?",
                                new String[]{String.valueOf(remote.getId())})
                        .build()
        );

        // --- loop items ---//
        for (RemoteTag tag : remote.getTags())
        {
            // --- batch insert ---//
            batch.add(ContentProviderOperation.newInsert(ProviderUris.AUDIT_TAGS_URI)
                    .withValue("auditTag_localAuditId", remote.getId())
                    .withValue("auditTag_localTagId", tag.getId())
                    .build());
        }

        // --- apply batch ---//
         cr.applyBatch("com.belmenix.audit.providers.NMKContentProvider", batch);
    }

}
