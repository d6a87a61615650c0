/*
 * Pushes locally queued changes to the server API, one kind of record at a time: facilities,
 * audits, audit items, audit item media, assets, corrective actions, corrective action media and
 * asset media, in that order. Each phase queries a joined cursor for rows whose sync status is
 * QUEUED_TO_SYNC and rebuilds the model objects from it. It then calls the matching create,
 * update, delete, complete or reopen client, and collects local update or delete operations that
 * are applied in one batch before observers are notified. The order matters because each phase
 * reads its parents' server ids from the database, and an earlier phase's batch is what writes
 * those ids, so a row whose parent still lacks a server id produces no operation and stays queued.
 * Network errors, missing responses and most HTTP errors end the whole run through the outer
 * catch; a 404 can delete the local row when the runnable was built to allow it, and a 422 on a
 * facility renames it and leaves it queued.
 */
package com.belmenix.audit.sync;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belmenix.audit.database.AssetMediaTable;
import com.belmenix.audit.database.AssetsTable;
import com.belmenix.audit.database.AuditItemTable;
import com.belmenix.audit.database.AuditTable;
import com.belmenix.audit.database.CAMediaTable;
import com.belmenix.audit.database.CorrectiveActionTable;
import com.belmenix.audit.database.FacilityTable;
import com.belmenix.audit.database.MediaTable;
import com.belmenix.audit.logging.LoggingUtils;
import com.belmenix.audit.managers.AutoSyncManager;
import com.belmenix.audit.managers.UserManager;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemotePutMedia;
import com.belmenix.audit.models.remote.RemoteSignature;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.RemoteWithoutExposeObject;
import com.belmenix.audit.models.remote.containers.AssetContainer;
import com.belmenix.audit.models.remote.containers.AuditContainer;
import com.belmenix.audit.models.remote.containers.AuditItemContainer;
import com.belmenix.audit.models.remote.containers.CompleteCorrectiveActionContainer;
import com.belmenix.audit.models.remote.containers.CorrectiveActionContainer;
import com.belmenix.audit.models.remote.containers.FacilityContainer;
import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainerName;
import com.belmenix.audit.models.remote.containers.MediaRequestPutContainer;
import com.belmenix.audit.models.remote.containers.SignatureContainer;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.assets.CreateAssetsClient;
import com.belmenix.audit.retrofit.clients.assets.UpdateAssetsClient;
import com.belmenix.audit.retrofit.clients.auditItems.CreateAuditItemClient;
import com.belmenix.audit.retrofit.clients.auditItems.DeleteAuditItemClient;
import com.belmenix.audit.retrofit.clients.auditItems.UpdateAuditItemClient;
import com.belmenix.audit.retrofit.clients.auditItems.archived.CreateArchivedAuditItemClient;
import com.belmenix.audit.retrofit.clients.auditItems.archived.UpdateArchivedAuditItemClient;
import com.belmenix.audit.retrofit.clients.audits.CompleteAuditClient;
import com.belmenix.audit.retrofit.clients.audits.CreateAuditClient;
import com.belmenix.audit.retrofit.clients.audits.DeleteAuditClient;
import com.belmenix.audit.retrofit.clients.audits.UpdateAuditClient;
import com.belmenix.audit.retrofit.clients.audits.archived.CompleteArchivedAuditClient;
import com.belmenix.audit.retrofit.clients.audits.archived.UpdateArchivedAuditClient;
import com.belmenix.audit.retrofit.clients.correctiveaction.CompleteCorrectivActionClient;
import com.belmenix.audit.retrofit.clients.correctiveaction.CreateCorrectiveActionClient;
import com.belmenix.audit.retrofit.clients.correctiveaction.DeleteCorrectiveActionClient;
import com.belmenix.audit.retrofit.clients.correctiveaction.ReOpenCorrectivActionClient;
import com.belmenix.audit.retrofit.clients.correctiveaction.UpdateCorrectiveActionClient;
import com.belmenix.audit.retrofit.clients.facilities.CreateFacilityClient;
import com.belmenix.audit.retrofit.clients.facilities.DeleteFacilityClient;
import com.belmenix.audit.retrofit.clients.facilities.UpdateFacilityClient;
import com.belmenix.audit.retrofit.clients.files.CreateMediaClient;
import com.belmenix.audit.retrofit.clients.files.DeleteMediaClient;
import com.belmenix.audit.retrofit.clients.files.UpdateMediaClient;
import com.belmenix.audit.retrofit.clients.files.archived.CreateArchivedMediaClient;
import com.belmenix.audit.retrofit.clients.files.archived.UpdateArchivedMediaClient;
import app.util.ArrayUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Runnable that does all of its work inside run(), including API client calls that block until the
 * server answers and report failures as RetrofitError, so it is meant to be executed off the main
 * thread.
 */
public class OfflineSyncRunnable implements Runnable {

    /**
     * Used only to look up API client instances from NMKApiClientManager in each phase.
     */
    private Context mContext;
    /**
     * Every queued-row query and every batched applyBatch call goes through this provider client,
     * so it must stay usable for the whole of run().
     */
    private ContentProviderClient mProvider;
    /**
     * Used to send change notifications after each batch, and for the single direct update made
     * when a facility is rejected with 422.
     */
    private ContentResolver mContentResolver;

    /**
     * When true, an HTTP 404 for a row turns into a local delete of that row; when false the 404
     * is swallowed, no operation is added, and the row keeps its queued status so the next run
     * tries it again.
     */
    private boolean mCanDeleteWhenNotFound;

    /**
     * Only stores the references and the flag; nothing is queried or sent until run() is called.
     */
    public OfflineSyncRunnable(final Context context, final ContentProviderClient provider, final ContentResolver contentResolver, final boolean canDeleteWhenNotFound) {
        mContext = context;
        mProvider = provider;
        mContentResolver = contentResolver;

        mCanDeleteWhenNotFound = canDeleteWhenNotFound;
    }

    /**
     * Runs all phases in sequence while holding this instance's monitor, so two threads calling
     * run() on the same object take turns, while separate instances do not block each other.
     * Nothing happens when auto sync is off or no user is signed in.
     */
    @Override
    public synchronized void run() {
        if (AutoSyncManager.INSTANCE.isOn()) {
            // All eight cursors are declared before the try so the finally block can close
            // whichever ones were opened; a cursor left null means its phase was never reached or
            // its query returned null.
            Cursor cursorFacility = null;

            Cursor cursorAudit = null;

            Cursor cursorFacilityAuditItem = null;

            Cursor cursorFacilityAuditItemMedia = null;

            Cursor cursorFacilityAuditItemCorrectiveAction = null;

            Cursor cursorFacilityAssets = null;

            Cursor cursorFacilityAssetsMedia = null;

            Cursor cursorFacilityCorrectiveActionMedia = null;


            // The signed-in user supplies the company id used to filter queued rows and the first
            // name used for audit signature file names.
            final RemoteUser user = UserManager.INSTANCE.getUser();

            // With no user there is no company to filter by, so the method ends without touching
            // the database or the network.
            if (user != null) {

                try {

                    // Every phase except corrective actions and their media restricts its query to
                    // this company. If the user has no company, the resulting NullPointerException
                    // is caught by the outer catch and the run ends before any phase.
                    final Long companyId = user.getCompany().getCompanyId();
                    // Shared by every phase: each row fills values, builds one operation from it,
                    // and the finally of that row's try clears values again, so no column leaks
                    // from one row into the next.
                    ContentProviderOperation operation = null;
                    ContentValues values = new ContentValues();

                    // Start the sync for the facilities
                    // Stop the whole sync as soon as auto sync has been switched off

                    if (!AutoSyncManager.INSTANCE.isOn()) {
                        // Returning from inside the try still runs the outer finally, so any
                        // cursors opened by earlier phases are closed.
                        return;
                    }

                    {


                        // Collects one local update or delete per handled row; nothing is written
                        // to the database until the whole cursor has been walked.
                        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        // Clients are fetched once per phase and reused for every row of that
                        // phase.
                        final CreateFacilityClient createFacilityClient = NMKApiClientManager.INSTANCE.getClient(mContext, CreateFacilityClient.class);
                        final UpdateFacilityClient updateFacilityClient = NMKApiClientManager.INSTANCE.getClient(mContext, UpdateFacilityClient.class);
                        final DeleteFacilityClient deleteFacilityClient = NMKApiClientManager.INSTANCE.getClient(mContext, DeleteFacilityClient.class);

                        /**
                         * Get all the facilities that need to be synced.
                         */

                        cursorFacility = mProvider.query(NMKContentProvider.ProviderUris.FACILITIES_URI, FacilityTable.ALL_COLUMNS, "facility_companyId=? AND facility_syncStatus=?", new String[]{companyId + "", RemoteObject.SyncStatus.QUEUED_TO_SYNC.ordinal() + ""}, null);

                        // The status is matched against the enum's ordinal written as text, so the
                        // stored column and SyncStatus must keep the same constant order. A query
                        // that returns null skips the phase entirely.
                        if (cursorFacility != null) {
                            // On an empty cursor moveToFirst fails and isAfterLast is already
                            // true, so the loop body never runs and no batch is applied.
                            cursorFacility.moveToFirst();

                            // Refresh the data with the call to the API
                            while (!cursorFacility.isAfterLast()) {
                                // Builds the model from the current cursor row; each row is
                                // handled independently.
                                RemoteFacility remoteFacility = new RemoteFacility(cursorFacility);
                                // localId is the local primary key used in every selection below,
                                // while facilityId is the server id and is null for a facility
                                // that has never been created on the server.
                                Long localId = remoteFacility.getId();
                                Long facilityId = remoteFacility.getFacilityId();

                                // Should the item be deleted locally?
                                boolean shouldBeDeleted = false;
                                try {

                                    // A row not flagged as deleted is either created or updated on
                                    // the server and then written back as synced.
                                    if (!remoteFacility.getIsDeleted()) {

                                        facilityId = remoteFacility.getFacilityId();
                                        // A null server id means the facility exists only locally,
                                        // so it is created and the object returned by the server
                                        // replaces the local one, carrying the new server id into
                                        // the stored row.
                                        if (facilityId == null) {
                                            LoggingUtils.updateLog("Offline create Facility sync from database", "Create offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                            FacilityContainer createFacilityContainer = createFacilityClient.createFacility(new FacilityContainer(remoteFacility));
                                            remoteFacility = createFacilityContainer.getFacility();

                                        } else {

                                            LoggingUtils.updateLog("Offline Update Facility sync from database", "Update offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                            // The update's response is not used; the locally read
                                            // values are what get written back below.
                                            updateFacilityClient.updateFacility(facilityId, new FacilityContainer(remoteFacility));


                                        }

                                        // Update the row with the id returned by the server and mark it as synced.
                                        remoteFacility.setId(localId);

                                        // Marking the row NO_CHANGES is what keeps it out of the
                                        // next run's QUEUED_TO_SYNC query.
                                        remoteFacility.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);

                                        remoteFacility.setIsDeleted(false);

                                        // The facility object writes its fields into the shared
                                        // values, which then become the column set of the update
                                        // operation.
                                        remoteFacility.populateContentValues(values);

                                        // The selection uses the local key, so the same row is
                                        // updated even when the server object brought a different
                                        // id field.
                                        operation = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.FACILITIES_URI).withSelection("facility__id=?", new String[]{localId + ""}).withValues(values).build();
                                    } else {

                                        // A facility that was never created on the server has
                                        // nothing to delete remotely; only the local row is
                                        // removed.
                                        if (facilityId != null) {
                                            LoggingUtils.updateLog("Offline Delete Facility sync from database", "Delete offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                            deleteFacilityClient.deleteFacility(facilityId);

                                        }

                                        // The local row is deleted in the batch whether or not a
                                        // server delete was needed.
                                        operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.FACILITIES_URI).withSelection("facility__id=?", new String[]{localId + ""}).build();

                                    }


                                    // Reached only when no client call threw, so a failed row
                                    // never adds an operation here.
                                    operations.add(operation);

                                } catch (RetrofitError e) {

                                    // A network failure aborts the whole run instead of skipping
                                    // the row, so later rows and later phases wait for the next
                                    // run. Because the batch is applied only after the loop,
                                    // operations already collected for this phase are not written
                                    // either.
                                    if (e.getKind() == RetrofitError.Kind.NETWORK) {
                                        throw e;
                                    }

                                    // Errors with no HTTP response cannot be classified by status
                                    // and are rethrown.
                                    final Response response = e.getResponse();
                                    if (response == null) {
                                        // Unknown error.
                                        throw e;
                                    }

                                    // Dispatches on the HTTP status; only 404 and 422 let the loop
                                    // continue with the next row.
                                    switch (response.getStatus()) {
                                        // 401 and 403 stop the whole run, since every further call
                                        // would be rejected in the same way.
                                        case 401: {
                                            throw e;
                                        }
                                        case 403: {
                                            throw e;
                                        }
                                        // 404 means the server no longer has the record; the local
                                        // row is deleted only when the runnable was built with the
                                        // delete flag.
                                        case 404: {
                                            if (mCanDeleteWhenNotFound) {
                                                shouldBeDeleted = true;
                                            }
                                            break;
                                        }
                                        // A 422 is handled by renaming the facility and leaving it
                                        // queued, so the next run sends it again under the new
                                        // name; for example "Main Store" becomes "Main
                                        // Store_duplicate", and a second 422 makes it "Main
                                        // Store_duplicate_duplicate". The update goes straight
                                        // through the resolver rather than the batch, so it is
                                        // stored even if a later row aborts this phase.
                                        case 422: {

                                            // 1. Clear any leftover values
                                            values.clear();

                                            // 2. Change the facility's name
                                            remoteFacility.setName(remoteFacility.getName() + "_duplicate");

                                            // 3. Return the facility to being queued
                                            remoteFacility.setId(localId);

                                            remoteFacility.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);

                                            remoteFacility.setIsDeleted(false);

                                            remoteFacility.populateContentValues(values);

                                            // 4. Update the facility
                                            mContentResolver.update(NMKContentProvider.ProviderUris.FACILITIES_URI, values, "facility__id=?", new String[]{localId + ""});

                                            // 5. Notify of data change
                                            mContentResolver.notifyChange(NMKContentProvider.ProviderUris.AUDITS_URI, null, true);
                                            // These notifications pass true as the third argument,
                                            // which asks the framework to request a network sync,
                                            // unlike the false used after each batch.
                                            mContentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null, true);
                                            mContentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, true);

                                            // Leaves the switch without rethrowing, so the loop
                                            // moves on to the next facility.
                                            break;
                                        }
                                        default: {
                                            // Any other status, including server errors, aborts
                                            // the run.
                                            throw e;
                                        }
                                    }

                                } finally {
                                    // Runs on success and on rethrow alike, so the shared values
                                    // are always empty before the next row or the next phase uses
                                    // them.
                                    values.clear();
                                }

                                // Set only by the 404 case with the delete flag on; the local row
                                // is then removed in the same batch as the other operations.
                                if (shouldBeDeleted) {
                                    operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.FACILITIES_URI).withSelection("facility__id=?", new String[]{localId + ""}).build();

                                    operations.add(operation);

                                }

                                // Moving on happens only after the row was fully handled; an
                                // exception skips this and ends the loop.
                                cursorFacility.moveToNext();
                            }

                            // One applyBatch per phase; if every row was skipped, nothing is
                            // written and no observers are woken.
                            if (operations.size() > 0) {
                                mProvider.applyBatch(operations);
                                // Observers of the facility list and of the joined facility-audit
                                // and facility-audit-item views are told to reload once the batch
                                // is stored.
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITIES_URI, null, false);
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null, false);
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, false);
                            }


                        }
                    }


                    /**
                     * Finish the facilities to sync
                     */

                    /**
                     * Start the sync for the audits
                     *
                     * Get all the audits that need to be synced.
                     */
                    if (!AutoSyncManager.INSTANCE.isOn()) {
                        // The auto sync switch is checked again here, so turning it off during the
                        // facility phase stops the run before any audit is sent.
                        return;
                    }

                    {


                        // Audit operations are batched on their own, so facility changes already
                        // applied stay stored even if this phase aborts.
                        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        final CreateAuditClient createAuditClient = NMKApiClientManager.INSTANCE.getClient(mContext, CreateAuditClient.class);
                        final UpdateAuditClient updateAuditClient = NMKApiClientManager.INSTANCE.getClient(mContext, UpdateAuditClient.class);
                        final UpdateArchivedAuditClient updateArchivedAuditClient = NMKApiClientManager.INSTANCE.getClient(mContext, UpdateArchivedAuditClient.class);
                        final DeleteAuditClient deleteAuditClient = NMKApiClientManager.INSTANCE.getClient(mContext, DeleteAuditClient.class);
                        // Facility columns come first and audit columns follow, so one cursor row
                        // can build both a RemoteFacility and a RemoteAudit.
                        String[] columns = ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS);
                        // The joined facility-audits view lets the query filter on the facility's
                        // company while matching on the audit's own sync status.
                        cursorAudit = mProvider.query(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, columns, "facility_companyId=? AND audit_syncStatus=?", new String[]{companyId + "", RemoteObject.SyncStatus.QUEUED_TO_SYNC.ordinal() + ""}, null);
                        if (cursorAudit != null) {
                            cursorAudit.moveToFirst();

                            // Refresh the data with the call to the API
                            while (!cursorAudit.isAfterLast()) {
                                // The audit and its facility are rebuilt from the same row and
                                // linked, because the API paths below need the facility's server
                                // id.
                                RemoteAudit remoteAudit = new RemoteAudit(cursorAudit);
                                RemoteFacility remoteFacility = new RemoteFacility(cursorAudit);
                                remoteAudit.setFacility(remoteFacility);

                                // localId selects the local row; auditId is the server id, null
                                // until the audit has been created remotely.
                                Long localId = remoteAudit.getId();
                                Long auditId = remoteAudit.getAuditId();

                                boolean shouldBeDeleted = false;

                                try {

                                    // An audit is sent only once its facility has a server id;
                                    // otherwise no operation is added and the audit stays queued
                                    // until a later run, after the facility phase has stored that
                                    // id.
                                    if (remoteAudit.getFacility().getFacilityId()!=null) {
                                        if (!remoteAudit.getIsDeleted()) {
                                            if (auditId == null) {

                                                LoggingUtils.updateLog("Offline create Audit sync from database", "Create offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                // The signature is saved before the create call
                                                // because the object returned by the server replaces
                                                // the local one.
                                                String signatureBase64 = remoteAudit.getSignatureBase64();
                                                AuditContainer createAuditContainer = createAuditClient.createAudit(remoteAudit.getFacility().getFacilityId(), new AuditContainer(remoteAudit));
                                                // The server's audit replaces the local object; the
                                                // facility link and the saved signature are put back
                                                // onto it.
                                                remoteAudit = createAuditContainer.getAudit();
                                                remoteAudit.setFacility(remoteFacility);
                                                remoteAudit.setSignatureBase64(signatureBase64);
                                                // Refreshes auditId so the completion call below
                                                // uses the id the server just assigned.
                                                auditId = remoteAudit.getAuditId();
                                            } else {
                                                // Archived audits go to a separate update endpoint;
                                                // a null archived flag counts as not archived.
                                                if (remoteAudit.getArchived() != null && remoteAudit.getArchived().equals(Boolean.TRUE)) {

                                                    LoggingUtils.updateLog("Offline Arichved Audit sync from database", "Archived offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                    updateArchivedAuditClient.updateAudit(remoteAudit.getFacility().getFacilityId(), auditId, new AuditContainer(remoteAudit));
                                                } else {

                                                    LoggingUtils.updateLog("Offline Update Audit sync from database", "Update offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                    updateAuditClient.updateAudit(remoteAudit.getFacility().getFacilityId(), auditId, new AuditContainer(remoteAudit));
                                                }

                                            }

                                            // A stored signature means the audit was completed
                                            // offline, so a completion call follows the create or
                                            // update.
                                            if (remoteAudit.getSignatureBase64() != null) {
                                                // The signature file name is the user's first name
                                                // with all spaces removed plus ".png"; for example
                                                // "Ann Marie" gives "AnnMarie.png", and a null first
                                                // name gives "signature.png".
                                                String imageName = user.getFirstName();
                                                if (imageName != null) {
                                                    imageName = imageName.replace(" ", "") + ".png";
                                                } else {
                                                    imageName = "signature.png";
                                                }

                                                // The same signature container goes to whichever
                                                // completion endpoint matches the archived flag.
                                                SignatureContainer signatureContainer = new SignatureContainer(new RemoteSignature(remoteAudit.getSignatureBase64(), imageName));
                                                if (remoteAudit.getArchived() != null && remoteAudit.getArchived().equals(Boolean.TRUE)) {

                                                    // Unlike the other clients of this phase, the
                                                    // completion clients are looked up per row, only
                                                    // when a signature has to be sent.
                                                    CompleteArchivedAuditClient completeArchivedAuditClient = NMKApiClientManager.INSTANCE.getClient(mContext, CompleteArchivedAuditClient.class);
                                                    completeArchivedAuditClient.completeAudit(remoteAudit.getFacility().getFacilityId(), auditId, signatureContainer);

                                                    LoggingUtils.updateLog("Offline Complete Archived Audit sync from database", "Complete Archived offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                } else {

                                                    LoggingUtils.updateLog("Offline Complete  Audit sync from database", "Complete  offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                    CompleteAuditClient completeAuditClient = NMKApiClientManager.INSTANCE.getClient(mContext, CompleteAuditClient.class);
                                                    completeAuditClient.completeAudit(remoteAudit.getFacility().getFacilityId(), auditId, signatureContainer);

                                                }

                                                // Stores the audit as complete and drops the
                                                // signature, so the row no longer carries the base64
                                                // data and the completion call is not repeated.
                                                remoteAudit.setState("complete");
                                                remoteAudit.setSignatureBase64(null);

                                            }

                                            // Update the row with the id returned by the server and mark it as synced.
                                            remoteAudit.setId(localId);

                                            // Keeps the stored audit linked to its local facility
                                            // row, since the object may have come back from the
                                            // server.
                                            remoteAudit.setLocalFacilityId(remoteFacility.getId());

                                            // NO_CHANGES removes the audit from the next run's
                                            // queue.
                                            remoteAudit.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);

                                            remoteAudit.setIsDeleted(false);

                                            // The audit writes its fields into the shared values,
                                            // which become the columns of the update below.
                                            remoteAudit.populateContentValues(values);

                                            // The update targets the audit's own table by local
                                            // key, even though the query read from the joined
                                            // view.
                                            operation = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.AUDITS_URI).withSelection("audit__id=?", new String[]{localId + ""}).withValues(values).build();
                                        } else {

                                            // A deleted audit is removed on the server only if it
                                            // had been created there.
                                            if (auditId != null) {

                                                // Archived audits are never deleted remotely; only
                                                // their local row is removed.
                                                if (remoteAudit.getArchived() == null || remoteAudit.getArchived().equals(Boolean.FALSE)) {

                                                    deleteAuditClient.deleteAudit(remoteAudit.getFacility().getFacilityId(), auditId);
                                                }
                                            }

                                            // The local delete is queued whether or not a server
                                            // delete was made.
                                            operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.AUDITS_URI).withSelection("audit__id=?", new String[]{localId + ""}).build();

                                        }


                                        // Adds the update or delete; rows skipped because their
                                        // facility has no server id never reach this point.
                                        operations.add(operation);

                                    }

                                } catch (RetrofitError e) {

                                    // Connection failures abort the run; the rows stay queued and
                                    // are retried when run() is called again.
                                    if (e.getKind() == RetrofitError.Kind.NETWORK) {
                                        throw e;
                                    }

                                    // Without an HTTP response there is no status to inspect, so
                                    // the error goes to the outer catch.
                                    final Response response = e.getResponse();
                                    if (response == null) {
                                        // Unknown error.
                                        throw e;
                                    }

                                    // Here a 422 is rethrown instead of being repaired, so only
                                    // 404 lets the audit loop continue.
                                    switch (response.getStatus()) {
                                        case 401: {
                                            throw e;
                                        }
                                        case 403: {
                                            throw e;
                                        }
                                        // With the delete flag set, an audit the server no longer
                                        // knows is removed locally; without it the audit stays
                                        // queued.
                                        case 404: {
                                            if (mCanDeleteWhenNotFound) {
                                                shouldBeDeleted = true;
                                            }
                                            break;
                                        }
                                        case 422: {
                                            throw e;
                                        }
                                        default: {
                                            throw e;
                                        }
                                    }

                                } finally {
                                    // Clears the shared values so the next audit row starts from
                                    // empty columns.
                                    values.clear();
                                }

                                // The 404 delete is queued in the same batch as the other audit
                                // operations.
                                if (shouldBeDeleted) {
                                    operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.AUDITS_URI).withSelection("audit__id=?", new String[]{localId + ""}).build();

                                    operations.add(operation);

                                }

                                // Moves to the next queued audit row.
                                cursorAudit.moveToNext();
                            }

                            // Applies all audit operations at once and then refreshes every view
                            // that shows audits, including the audit-user view.
                            if (operations.size() > 0) {
                                mProvider.applyBatch(operations);
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.AUDITS_URI, null, false);
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null, false);
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, false);
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null, false);
                            }


                        }
                    }

                    /**
                     * Finish the audits to sync
                     */

                    /**
                     * Start the sync for the audits items
                     */
                    if (!AutoSyncManager.INSTANCE.isOn()) {
                        // Turning auto sync off during the audit phase stops the run before any
                        // audit item is sent.
                        return;
                    }

                    {


                        // Both regular and archived item clients are fetched, since the choice is
                        // made per row from the parent audit's archived flag.
                        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        final CreateAuditItemClient createAuditItemClient = NMKApiClientManager.INSTANCE.getClient(mContext, CreateAuditItemClient.class);
                        final CreateArchivedAuditItemClient createArchivedAuditItemClient = NMKApiClientManager.INSTANCE.getClient(mContext, CreateArchivedAuditItemClient.class);
                        final UpdateAuditItemClient updateAuditItemClient = NMKApiClientManager.INSTANCE.getClient(mContext, UpdateAuditItemClient.class);
                        final UpdateArchivedAuditItemClient updateArchivedAuditItemClient = NMKApiClientManager.INSTANCE.getClient(mContext, UpdateArchivedAuditItemClient.class);
                        final DeleteAuditItemClient deleteAuditItemClient = NMKApiClientManager.INSTANCE.getClient(mContext, DeleteAuditItemClient.class);

                        // The item cursor carries facility, audit and audit item columns in that
                        // order, so all three models can be built from one row.
                        String[] columnsFacilityAudit = ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS);
                        String[] columnsAuditItemFacilityAudit = ArrayUtils.concatArrays(columnsFacilityAudit, AuditItemTable.ALL_COLUMNS);
                        // Queued items are found through the joined view so they can be filtered
                        // by the facility's company.
                        cursorFacilityAuditItem = mProvider.query(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, columnsAuditItemFacilityAudit, "facility_companyId=? AND auditItem_syncStatus=?", new String[]{companyId + "", RemoteObject.SyncStatus.QUEUED_TO_SYNC.ordinal() + ""}, null);
                        if (cursorFacilityAuditItem != null) {
                            cursorFacilityAuditItem.moveToFirst();

                            // Refresh the data with the call to the API
                            while (!cursorFacilityAuditItem.isAfterLast()) {

                                // The three models are chained item to audit to facility, which is
                                // how the API calls below reach the parent server ids.
                                RemoteAuditItem remoteAuditItem = new RemoteAuditItem(cursorFacilityAuditItem);
                                RemoteFacility remoteFacility = new RemoteFacility(cursorFacilityAuditItem);
                                RemoteAudit remoteAudit = new RemoteAudit(cursorFacilityAuditItem);

                                remoteAudit.setFacility(remoteFacility);
                                remoteAuditItem.setAudit(remoteAudit);

                                // localId selects the item's own row; auditItemId is its server
                                // id, null for items not yet created remotely.
                                Long localId = remoteAuditItem.getId();
                                Long auditItemId = remoteAuditItem.getAuditItemId();

                                boolean shouldBeDeleted = false;

                                try {
                                    // Items are sent only when both the facility and the audit
                                    // already have server ids, which the two earlier phases write;
                                    // otherwise the item stays queued.
                                    if (remoteAuditItem.getAudit().getFacility().getFacilityId() != null && remoteAuditItem.getAudit().getAuditId() != null) {
                                        if (!remoteAuditItem.getIsDeleted()) {
                                            if (auditItemId == null) {

                                                // Items of an archived audit are created through the
                                                // archived endpoint; a null flag takes the regular
                                                // path.
                                                if (remoteAuditItem.getAudit().getArchived() != null && remoteAuditItem.getAudit().getArchived().equals(Boolean.TRUE)) {

                                                    LoggingUtils.updateLog("Offline Create Audit item Archived Audit sync from database", "Create Archived offline sync", OfflineSyncRunnable.class.getCanonicalName());

                                                    AuditItemContainer createAuditItemContainer = createArchivedAuditItemClient.createAuditItem(remoteAuditItem.getAudit().getFacility().getFacilityId(), remoteAuditItem.getAudit().getAuditId(), new AuditItemContainer(remoteAuditItem));
                                                    // The item returned by the server replaces the local
                                                    // one and is relinked to the local audit for the
                                                    // stored row.
                                                    remoteAuditItem = createAuditItemContainer.getAuditItem();
                                                    remoteAuditItem.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                                                    remoteAuditItem.setAudit(remoteAudit);

                                                } else {
                                                    LoggingUtils.updateLog("Offline Create Audit item  Audit sync from database", "Create  offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                    // Regular create; the item returned by the server
                                                    // replaces the local object and is relinked to the
                                                    // local audit.
                                                    AuditItemContainer createAuditItemContainer = createAuditItemClient.createAuditItem(remoteAuditItem.getAudit().getFacility().getFacilityId(), remoteAuditItem.getAudit().getAuditId(), new AuditItemContainer(remoteAuditItem));
                                                    remoteAuditItem.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                                                    remoteAuditItem = createAuditItemContainer.getAuditItem();
                                                    remoteAuditItem.setAudit(remoteAudit);
                                                }

                                            } else {
                                                // Existing items are updated through the archived or
                                                // regular endpoint depending on the parent audit's
                                                // flag; the response is not used.
                                                if (remoteAuditItem.getAudit().getArchived() != null && remoteAuditItem.getAudit().getArchived().equals(Boolean.TRUE)) {

                                                    LoggingUtils.updateLog("Offline Update Archived Audit item  Audit sync from database", "Update Archived offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                    updateArchivedAuditItemClient.updateAuditItem(remoteAuditItem.getAudit().getFacility().getFacilityId(), remoteAuditItem.getAudit().getAuditId(), auditItemId, new AuditItemContainer(remoteAuditItem));
                                                } else {

                                                    LoggingUtils.updateLog("Offline Update Audit item  Audit sync from database", "Update offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                    updateAuditItemClient.updateAuditItem(remoteAuditItem.getAudit().getFacility().getFacilityId(), remoteAuditItem.getAudit().getAuditId(), auditItemId, new AuditItemContainer(remoteAuditItem));
                                                }
                                            }


                                            // Update the row with the id returned by the server and mark it as synced.
                                            remoteAuditItem.setId(localId);
                                            // The stored item points at its audit through the
                                            // audit's local row id.
                                            remoteAuditItem.setLocalAuditId(remoteAuditItem.getAudit().getId());
                                            // NO_CHANGES takes the item out of the next run's
                                            // queue.
                                            remoteAuditItem.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);

                                            remoteAuditItem.setIsDeleted(false);

                                            // The item writes its fields into the shared values,
                                            // which become the update's columns.
                                            remoteAuditItem.populateContentValues(values);

                                            // Updates the item's own table by local key.
                                            operation = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI).withSelection("auditItem__id=?", new String[]{localId + ""}).withValues(values).build();
                                        } else {

                                            // A deleted item is removed on the server only if it
                                            // has a server id and its audit is not archived.
                                            if (auditItemId != null) {

                                                if (remoteAuditItem.getAudit().getArchived() == null || remoteAuditItem.getAudit().getArchived().equals(Boolean.FALSE)) {

                                                    deleteAuditItemClient.deleteAuditItem(remoteAuditItem.getAudit().getFacility().getFacilityId(), remoteAuditItem.getAudit().getAuditId(), auditItemId);
                                                }
                                            }

                                            // The local item row is deleted in either case.
                                            operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI).withSelection("auditItem__id=?", new String[]{localId + ""}).build();

                                        }

                                        // Rows whose parents lack server ids skip this and stay
                                        // queued.
                                        operations.add(operation);

                                    }

                                } catch (RetrofitError e) {

                                    // A network failure ends the run here and the items stay
                                    // queued for the next one.
                                    if (e.getKind() == RetrofitError.Kind.NETWORK) {
                                        throw e;
                                    }

                                    final Response response = e.getResponse();
                                    if (response == null) {
                                        // Unknown error.
                                        throw e;
                                    }

                                    // As with audits, only 404 lets the item loop continue; 422
                                    // and all other statuses end the run.
                                    switch (response.getStatus()) {
                                        case 401: {
                                            throw e;
                                        }
                                        case 403: {
                                            throw e;
                                        }
                                        // The delete flag decides whether a 404 removes the local
                                        // item or leaves it queued.
                                        case 404: {
                                            if (mCanDeleteWhenNotFound) {
                                                shouldBeDeleted = true;
                                            }
                                            break;
                                        }
                                        case 422: {
                                            throw e;
                                        }
                                        default: {
                                            throw e;
                                        }
                                    }

                                } finally {
                                    // Empties the shared values before the next item row.
                                    values.clear();
                                }

                                // Queues the local delete chosen by the 404 handling.
                                if (shouldBeDeleted) {
                                    operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI).withSelection("auditItem__id=?", new String[]{localId + ""}).build();

                                    operations.add(operation);

                                }

                                cursorFacilityAuditItem.moveToNext();
                            }

                            // Stores all item changes and refreshes both the item table and the
                            // joined facility-audit-item view.
                            if (operations.size() > 0) {
                                mProvider.applyBatch(operations);
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null, false);
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, false);
                            }


                        }

                    }

                    /**
                     * Finish the audits Items to sync
                     */

                    /**
                     * Start the sync for audit item media
                     *
                     */

                    if (!AutoSyncManager.INSTANCE.isOn()) {
                        // Turning auto sync off before the media phase stops the run; the phases
                        // after this one do not test the switch again.
                        return;
                    }

                    {
                        // One set of media clients serves every row, with archived variants chosen
                        // per row from the audit's flag.
                        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        final CreateMediaClient createMediaClient = NMKApiClientManager.INSTANCE.getClient(mContext, CreateMediaClient.class);
                        final CreateArchivedMediaClient createArchivedMediaClient = NMKApiClientManager.INSTANCE.getClient(mContext, CreateArchivedMediaClient.class);
                        final UpdateMediaClient updateMediaClient = NMKApiClientManager.INSTANCE.getClient(mContext, UpdateMediaClient.class);
                        final UpdateArchivedMediaClient updateArchivedMediaClient = NMKApiClientManager.INSTANCE.getClient(mContext, UpdateArchivedMediaClient.class);
                        final DeleteMediaClient deleteMediaClient = NMKApiClientManager.INSTANCE.getClient(mContext, DeleteMediaClient.class);

                        // The media cursor row holds facility, audit, audit item and media
                        // columns, in that order.
                        String[] columnsFacilityAudit = ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS);
                        String[] columnsAuditItemFacilityAudit = ArrayUtils.concatArrays(columnsFacilityAudit, AuditItemTable.ALL_COLUMNS);
                        String[] columnsMediaAuditItemFacilityAudit = ArrayUtils.concatArrays(columnsAuditItemFacilityAudit, MediaTable.ALL_COLUMNS);

                        // Media rows are found through the joined view so they can be filtered by
                        // the facility's company and by the media's own status.
                        cursorFacilityAuditItemMedia = mProvider.query(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, columnsMediaAuditItemFacilityAudit, "facility_companyId=? AND media_syncStatus=?", new String[]{companyId + "", RemoteObject.SyncStatus.QUEUED_TO_SYNC.ordinal() + ""}, null);
                        if (cursorFacilityAuditItemMedia != null) {
                            cursorFacilityAuditItemMedia.moveToFirst();

                            // Refresh the data with the call to the API
                            while (!cursorFacilityAuditItemMedia.isAfterLast()) {
                                // The four models are linked media to item to audit to facility,
                                // giving access to all three parent server ids.
                                RemoteAuditItem remoteAuditItem = new RemoteAuditItem(cursorFacilityAuditItemMedia);
                                RemoteFacility remoteFacility = new RemoteFacility(cursorFacilityAuditItemMedia);
                                RemoteAudit remoteAudit = new RemoteAudit(cursorFacilityAuditItemMedia);
                                RemoteMedia remoteAuditItemMedia = new RemoteMedia(cursorFacilityAuditItemMedia);

                                remoteAudit.setFacility(remoteFacility);
                                remoteAuditItem.setAudit(remoteAudit);
                                remoteAuditItemMedia.setAuditItem(remoteAuditItem);

                                // localId is the media row's key; mediaId is its server id, null
                                // for media not yet uploaded.
                                Long localId = remoteAuditItemMedia.getId();
                                Long mediaId = remoteAuditItemMedia.getMediaId();

                                boolean shouldBeDeleted = false;

                                try {
                                    // Media are sent only when facility, audit and audit item all
                                    // have server ids; otherwise the row stays queued.
                                    if (remoteFacility.getFacilityId() != null && remoteAudit.getAuditId() != null && remoteAuditItem.getAuditItemId() != null) {
                                        // Media whose item is deleted, and media that were deleted
                                        // before ever being uploaded, go to the delete branch; for
                                        // example a row with a null server id and the deleted flag
                                        // set is only removed locally, with no API call.
                                        if (!remoteAuditItem.getIsDeleted() && !(mediaId == null && Boolean.TRUE.equals(remoteAuditItemMedia.getIsDeleted()))) {


                                            // A null server id means the media is created on the
                                            // server.
                                            if (mediaId == null) {
                                                MediaContainer mediaContainer;
                                                if (remoteAudit.getArchived() != null && remoteAudit.getArchived().equals(Boolean.TRUE)) {

                                                    LoggingUtils.updateLog("Offline Create Archived Media  sync from database", "Create Archived offline sync", OfflineSyncRunnable.class.getCanonicalName());

                                                    // The name sent is the part before the first dot;
                                                    // for example "photo.jpg" is sent as "photo", and a
                                                    // name without a dot is sent whole.
                                                    mediaContainer = createArchivedMediaClient.createMedia(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(), new MediaRequestContainer(remoteAuditItemMedia,remoteAuditItemMedia.getName().split("\\.")[0]));


                                                } else {

                                                    LoggingUtils.updateLog("Offline Create  Media  sync from database", "Create  offline sync", OfflineSyncRunnable.class.getCanonicalName());

                                                    mediaContainer = createMediaClient.createMedia(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(), new MediaRequestContainer(remoteAuditItemMedia,remoteAuditItemMedia.getName().split("\\.")[0]));
                                                }

                                                // The created media replaces the local object; the
                                                // local key, the local audit item key and the item
                                                // link are restored so the right row is updated.
                                                remoteAuditItemMedia = mediaContainer.getMedia();
                                                remoteAuditItemMedia.setId(localId);
                                                remoteAuditItemMedia.setFkAuditItemId(remoteAuditItem.getId());
                                                remoteAuditItemMedia.setAuditItem(remoteAuditItem);




                                            } else {


                                                // url keeps the current local name, which is what
                                                // the update requests send and what the row keeps
                                                // afterwards.
                                                String url=remoteAuditItemMedia.getName();

                                                // The file container's original URL is read to
                                                // extract a file name, so an already uploaded media
                                                // must have its file container set.
                                                String imgUrl=remoteAuditItemMedia.getFileContainer().getFile().getOriginalUrl();

                                                // Finds a run of slashes followed by a name ending
                                                // in ".jpg"; for example "/uploads/42/photo.jpg"
                                                // yields "photo.jpg". The match is case-sensitive,
                                                // so ".JPG", ".png" or no match at all fall back to
                                                // the local name in url.
                                                Pattern p = Pattern.compile("/+([^/]{1,}\\.jpg)");
                                                Matcher m = p.matcher(imgUrl);
                                                imgUrl = m.find() ? m.group(1) : url;


                                                // The extracted file name is put on the object only
                                                // for the requests below; the local name is restored
                                                // afterwards.
                                                remoteAuditItemMedia.setName(imgUrl);


                                                // Archived audits use the archived update client,
                                                // with a name-only request when the name-only flag
                                                // is true and a full media request otherwise.
                                                if (remoteAudit.getArchived() != null && remoteAudit.getArchived().equals(Boolean.TRUE)) {

                                                    LoggingUtils.updateLog("Offline Update Archived Media Name  sync from database", "Update Archived offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                    // The name-only flag may be null; only an explicit
                                                    // true selects the name-only request.
                                                    if (remoteAuditItemMedia.getmIsOnluNameUpdate()!=null && remoteAuditItemMedia.getmIsOnluNameUpdate()){
                                                        // Sends just the local name for an archived media.
                                                        updateArchivedMediaClient.updateMedia(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(), remoteAuditItemMedia.getMediaId(), new MediaRequestContainerName(url));
                                                    }else {

                                                        // Sends the full media for an archived audit, with
                                                        // the local name as the request name.
                                                        updateArchivedMediaClient.updateMedia(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(), remoteAuditItemMedia.getMediaId(), new MediaRequestContainer(remoteAuditItemMedia,url));
                                                    }


                                                }else if (remoteAuditItemMedia.getmIsOnluNameUpdate()!=null && remoteAuditItemMedia.getmIsOnluNameUpdate()){

                                                    LoggingUtils.updateLog("Offline Update  Media Name  sync from database", "Update  offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                    // A name-only change on a regular audit sends only
                                                    // the local name and keeps the media not deleted.
                                                    updateMediaClient.updateMedia(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(), remoteAuditItemMedia.getMediaId(), new MediaRequestContainerName(url));
                                                    remoteAuditItemMedia.setIsDeleted(false);

                                                } else {
                                                    // Past the name-only case, the deleted flag chooses
                                                    // between a full update and a server delete.
                                                    if (!remoteAuditItemMedia.getIsDeleted()) {


                                                            // The update request body is a RemotePutMedia built
                                                            // field by field from the media, starting from its
                                                            // file type.
                                                            RemotePutMedia remotePutMedia = new RemotePutMedia(remoteAuditItemMedia.getFileType());
                                                            remotePutMedia.setId(remoteAuditItemMedia.getId());
                                                            remotePutMedia.setAuth(remoteAuditItemMedia.getAuth());
                                                            remotePutMedia.setCreatedAt(remoteAuditItemMedia.getCreatedAt());
                                                            remotePutMedia.setUpdatedAt(remoteAuditItemMedia.getUpdatedAt());

                                                            // The media's sync status is translated constant by
                                                            // constant into the other SyncStatus type; a status
                                                            // outside these three leaves it unset on the request
                                                            // object.
                                                            RemoteObject.SyncStatus statussyncs = remoteAuditItemMedia.getSyncStatus();

                                                            if (statussyncs.equals(RemoteObject.SyncStatus.NO_CHANGES)) {

                                                                remotePutMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.NO_CHANGES);
                                                            } else if (statussyncs.equals(RemoteObject.SyncStatus.QUEUED_TO_SYNC)) {

                                                                remotePutMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.QUEUED_TO_SYNC);

                                                            } else if (statussyncs.equals(RemoteObject.SyncStatus.TEMP)) {

                                                                remotePutMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.TEMP);

                                                            }

                                                            // The remaining fields, including the file
                                                            // container, URL and current name, are copied over
                                                            // so the request carries the full media state.
                                                            remotePutMedia.setIsDeleted(remoteAuditItemMedia.getIsDeleted());
                                                            remotePutMedia.setFkAuditItemId(remoteAuditItemMedia.getFkAuditItemId());
                                                            remotePutMedia.setMediaId(remoteAuditItemMedia.getMediaId());
                                                            remotePutMedia.setContentType(remoteAuditItemMedia.getContentType());
                                                            remotePutMedia.setContent(remoteAuditItemMedia.getContent());
                                                            remotePutMedia.setIsDestroy(remoteAuditItemMedia.isDestroy());
                                                            remotePutMedia.setmIsOnluNameUpdate(remoteAuditItemMedia.getmIsOnluNameUpdate());

                                                            remotePutMedia.setFileContainer(remoteAuditItemMedia.getFileContainer());
                                                            remotePutMedia.setFileType(remoteAuditItemMedia.getFileType());
                                                            remotePutMedia.setUrl(remoteAuditItemMedia.getUrl());
                                                            remotePutMedia.setName(remoteAuditItemMedia.getName());


                                                            // Sends the full media to the regular update
                                                            // endpoint, passing the local name alongside the
                                                            // request body.
                                                            updateMediaClient.updateMedia(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(), remoteAuditItemMedia.getMediaId(), new MediaRequestPutContainer(remotePutMedia,url));


                                                    } else {

                                                        LoggingUtils.updateLog("Offline Delete  Media  sync from database", "Delete offline sync", OfflineSyncRunnable.class.getCanonicalName());

                                                        // A media flagged deleted that already exists on the
                                                        // server is deleted remotely there, but its row is
                                                        // then updated rather than removed.
                                                        deleteMediaClient.deleteMedia(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(), remoteAuditItemMedia.getMediaId());
                                                        remoteAuditItemMedia.setIsDeleted(true);
                                                    }

                                                }

                                                // Restores the local name so the stored row keeps
                                                // the name the user gave, not the one taken from the
                                                // URL.
                                                remoteAuditItemMedia.setName(url);




                                            }
                                            // Null flags are replaced by false before the row is
                                            // written, so the stored row gets explicit values.
                                            if (remoteAuditItemMedia.getIsDeleted()==null){

                                                remoteAuditItemMedia.setIsDeleted(false);
                                            }

                                            if (remoteAuditItemMedia.getmIsOnluNameUpdate()==null){

                                                remoteAuditItemMedia.setmIsOnluNameUpdate(false);
                                            }




                                            // Update the row with the id returned by the server and mark it as synced.
                                            remoteAuditItemMedia.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                                            // The media writes its fields into the shared values
                                            // for the update below.
                                            remoteAuditItemMedia.populateContentValues(values);


                                            // The update is issued against the joined media URI,
                                            // selected by the media's local key.
                                            operation = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI).withSelection("media__id=?", new String[]{localId + ""}).withValues(values).build();
                                        } else {

                                            // A server delete is made only for media that were
                                            // uploaded and whose audit is not archived; the local
                                            // row is removed either way.
                                            if (mediaId != null) {
                                                if (remoteAudit.getArchived() == null || remoteAudit.getArchived().equals(Boolean.FALSE)) {

                                                    LoggingUtils.updateLog("Offline Delete  Media  sync from database", "Delete offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                    deleteMediaClient.deleteMedia(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(), remoteAuditItemMedia.getMediaId());
                                                }
                                            }
                                            operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI).withSelection("media__id=?", new String[]{localId + ""}).build();

                                        }

                                        // Rows whose parents lack server ids skip this and stay
                                        // queued.
                                        operations.add(operation);

                                    }

                                } catch (RetrofitError e) {

                                    // A network failure ends the run and leaves the media rows
                                    // queued.
                                    if (e.getKind() == RetrofitError.Kind.NETWORK) {
                                        throw e;
                                    }

                                    final Response response = e.getResponse();
                                    if (response == null) {
                                        // Unknown error.
                                        throw e;
                                    }

                                    // As with items, only 404 lets the media loop continue; every
                                    // other status ends the run.
                                    switch (response.getStatus()) {
                                        case 401: {
                                            throw e;
                                        }
                                        case 403: {
                                            throw e;
                                        }
                                        // With the delete flag set, media unknown to the server
                                        // are removed locally.
                                        case 404: {
                                            if (mCanDeleteWhenNotFound) {
                                                shouldBeDeleted = true;
                                            }
                                            break;
                                        }
                                        case 422: {
                                            throw e;
                                        }
                                        default: {
                                            throw e;
                                        }
                                    }

                                } finally {
                                    // Clears the shared values before the next media row.
                                    values.clear();
                                }

                                // Queues the local delete chosen by the 404 handling.
                                if (shouldBeDeleted) {
                                    operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI).withSelection("media__id=?", new String[]{localId + ""}).build();

                                    operations.add(operation);

                                }

                                cursorFacilityAuditItemMedia.moveToNext();
                            }

                            // Stores all media changes at once and refreshes the joined media
                            // view.
                            if (operations.size() > 0) {
                                mProvider.applyBatch(operations);
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, null, false);
                            }


                        }

                    }

                    /*
                    Finish sync for audit item Media
                     */

                    /*
                    Start sync for assets
                     */

                    {

                        // Assets are synced with create and update clients; this phase has no
                        // delete client.
                        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        final CreateAssetsClient createAssetsClient = NMKApiClientManager.INSTANCE.getClient(mContext, CreateAssetsClient.class);
                        final UpdateAssetsClient updateAssetsClient = NMKApiClientManager.INSTANCE.getClient(mContext, UpdateAssetsClient.class);

                        // The asset cursor row carries facility columns followed by asset columns.
                        String[] columnsFacilityAssets = ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS, AssetsTable.ALL_COLUMNS);
                        // Queued assets are filtered by the facility's company and the asset's own
                        // status.
                        cursorFacilityAssets = mProvider.query(NMKContentProvider.ProviderUris.ASSETS_URI, columnsFacilityAssets, "facility_companyId=? AND assets_syncStatus=?", new String[]{companyId+"", RemoteObject.SyncStatus.QUEUED_TO_SYNC.ordinal() + ""}, null);
                        if (cursorFacilityAssets != null) {
                            cursorFacilityAssets.moveToFirst();

                            // Refresh the data with the call to the API
                            while (!cursorFacilityAssets.isAfterLast()) {
                                // The asset is linked to its facility so the facility's server id
                                // can be used in the request path.
                                RemoteFacility facility = new RemoteFacility(cursorFacilityAssets);
                                RemoteAsset mediaAssets = new RemoteAsset(cursorFacilityAssets);
                                mediaAssets.setmFacility(facility);

                                // id is the asset's local key; assetID is its server id, null for
                                // assets never created remotely.
                                Long id = mediaAssets.getId();
                                Long assetID = mediaAssets.getmAssetsId();

                                // Should the item be deleted locally?
                                boolean shouldBeDeleted = false;
                                try {

                                    // Only assets that are not flagged deleted and whose facility
                                    // has a server id produce an operation; any other asset row
                                    // adds nothing and keeps its queued status.
                                    if (mediaAssets.getmFacility().getFacilityId() != null && !mediaAssets.getIsDeleted()) {

                                        // A null server id creates the asset; the returned asset
                                        // replaces the local object and is relinked to the
                                        // facility.
                                        if (assetID == null) {
                                            LoggingUtils.updateLog("Offline create Asset from database", "Create offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                            AssetContainer createAssetContainer = createAssetsClient.creataAsset(mediaAssets.getmFacility().getFacilityId(),new AssetContainer(mediaAssets));
                                            mediaAssets = createAssetContainer.getmAssets();
                                            mediaAssets.setmFacility(facility);
                                        } else {

                                            // Unlike facilities and audits, the update's response
                                            // replaces the local object, so the stored row takes
                                            // the server's values.
                                            AssetContainer updateMediaAssetContainer = updateAssetsClient.updateAssets(mediaAssets.getmFacility().getFacilityId(),assetID, new AssetContainer(mediaAssets));
                                            mediaAssets = updateMediaAssetContainer.getmAssets();
                                            mediaAssets.setmFacility(facility);
                                        }

                                        // Update the row with the id returned by the server and mark it as synced.
                                        mediaAssets.setId(id);
                                        // The stored asset keeps its link to the local facility
                                        // row alongside the server data.
                                        mediaAssets.setmLocalFaclity(facility.getId());
                                        // NO_CHANGES takes the asset out of the next run's queue.
                                        mediaAssets.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);

                                        mediaAssets.setIsDeleted(false);

                                        mediaAssets.populateContentValues(values);

                                        // Updates the asset row by local key and adds it to the
                                        // batch in the same step.
                                        operation = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.ASSETS_URI).withSelection("assets__id=?", new String[]{id + ""}).withValues(values).build();
                                        operations.add(operation);
                                    }

                                } catch (RetrofitError e) {

                                    // A network failure ends the run and leaves the assets queued.
                                    if (e.getKind() == RetrofitError.Kind.NETWORK) {
                                        throw e;
                                    }

                                    final Response response = e.getResponse();
                                    if (response == null) {
                                        // Unknown error.
                                        throw e;
                                    }

                                    // Only a 404 lets the asset loop continue; other statuses end
                                    // the run.
                                    switch (response.getStatus()) {
                                        case 401: {
                                            throw e;
                                        }
                                        case 403: {
                                            throw e;
                                        }
                                        // The delete flag decides whether a 404 removes the local
                                        // asset row.
                                        case 404: {
                                            if (mCanDeleteWhenNotFound) {
                                                shouldBeDeleted = true;
                                            }
                                            break;
                                        }
                                        case 422: {
                                            throw e;
                                        }
                                        default: {
                                            throw e;
                                        }
                                    }

                                } finally {
                                    // Clears the shared values before the next asset row.
                                    values.clear();
                                }

                                // Queues the local delete chosen by the 404 handling.
                                if (shouldBeDeleted) {
                                    operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.ASSETS_URI).withSelection("assets__id=?", new String[]{id + ""}).build();
                                    operations.add(operation);

                                }

                                cursorFacilityAssets.moveToNext();
                            }

                            // Stores all asset changes and refreshes the asset list.
                            if (operations.size() > 0) {
                                mProvider.applyBatch(operations);
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.ASSETS_URI, null, false);
                            }


                        }

                    }
                     /*
                    Finish sync for assets
                     */

                    /*
                    Start sync for corrective actions
                     */

                    {

                        // Besides create, update and delete, this phase uses the complete and
                        // reopen clients to carry over a corrective action's completion state.
                        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        final CreateCorrectiveActionClient createCorrectiveActionClient = NMKApiClientManager.INSTANCE.getClient(mContext, CreateCorrectiveActionClient.class);
                        final UpdateCorrectiveActionClient updateCorrectiveActionClient = NMKApiClientManager.INSTANCE.getClient(mContext, UpdateCorrectiveActionClient.class);
                        final DeleteCorrectiveActionClient deleteCorrectiveActionClient = NMKApiClientManager.INSTANCE.getClient(mContext, DeleteCorrectiveActionClient.class);
                        final CompleteCorrectivActionClient completeCorrectivActionClient=NMKApiClientManager.INSTANCE.getClient(mContext, CompleteCorrectivActionClient.class);
                        final ReOpenCorrectivActionClient reopenCorrectivActionClient=NMKApiClientManager.INSTANCE.getClient(mContext, ReOpenCorrectivActionClient.class);

                        // The cursor row carries facility, audit, audit item and corrective action
                        // columns, in that order.
                        String[] columnsFacilityAuditItemCA = ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS);
                        String[] columnsAuditItemFacilityAuditCA = ArrayUtils.concatArrays(columnsFacilityAuditItemCA, AuditItemTable.ALL_COLUMNS);

                        String[] ColumnsCorrectiveFacilityAuditAuditItem = ArrayUtils.concatArrays(columnsAuditItemFacilityAuditCA, CorrectiveActionTable.ALL_COLUMNS);


                        // Queued corrective actions are selected by the corrective action sync
                        // status.
                        cursorFacilityAuditItemCorrectiveAction = mProvider.query(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, ColumnsCorrectiveFacilityAuditAuditItem, "corrective_action_syncStatus=?", new String[]{ RemoteObject.SyncStatus.QUEUED_TO_SYNC.ordinal() + ""}, null);
                        if (cursorFacilityAuditItemCorrectiveAction != null) {
                            cursorFacilityAuditItemCorrectiveAction.moveToFirst();

                            // Refresh the data with the call to the API
                            while (!cursorFacilityAuditItemCorrectiveAction.isAfterLast()) {
                                // The models are chained corrective action to item to audit to
                                // facility, which supplies the three parent server ids for the API
                                // path.
                                RemoteAuditItem remoteAuditItem = new RemoteAuditItem(cursorFacilityAuditItemCorrectiveAction);
                                RemoteFacility remoteFacility = new RemoteFacility(cursorFacilityAuditItemCorrectiveAction);
                                RemoteAudit remoteAudit = new RemoteAudit(cursorFacilityAuditItemCorrectiveAction);
                                RemoteCorrectiveAction remoteCorrectiveAction = new RemoteCorrectiveAction(cursorFacilityAuditItemCorrectiveAction);

                                remoteAudit.setFacility(remoteFacility);
                                remoteAuditItem.setAudit(remoteAudit);
                                remoteCorrectiveAction.setmItemsAudit(remoteAuditItem);

                                // localId is the corrective action's local key; correctiveActionId
                                // is its server id, null until created.
                                Long localId = remoteCorrectiveAction.getId();
                                Long correctiveActionId = remoteCorrectiveAction.getmCAItemId();

                                boolean shouldBeDeleted = false;

                                try {
                                    // A corrective action is sent only when its facility, audit
                                    // and audit item all have server ids; otherwise it stays
                                    // queued.
                                    if (remoteFacility.getFacilityId() != null && remoteAudit.getAuditId() != null && remoteAuditItem.getAuditItemId() != null) {
                                        if (!remoteCorrectiveAction.getIsDeleted()) {


                                            // A null server id means the corrective action is
                                            // created on the server.
                                            if (correctiveActionId == null) {


                                                // Completion state and note are read before the
                                                // create call, because the returned object replaces
                                                // the local one; a null completed flag counts as
                                                // false, and a null note becomes an empty string.
                                                boolean hasCompleted=false;
                                                String mCompletionNote="";

                                                if (remoteCorrectiveAction.getmCompleted() != null && remoteCorrectiveAction.getmCompleted()){
                                                    hasCompleted=true;
                                                }

                                                if (remoteCorrectiveAction.getmCompletionNote()!=null){
                                                    mCompletionNote=remoteCorrectiveAction.getmCompletionNote();
                                                }


                                                LoggingUtils.updateLog("Offline Create  Corrective action  sync from database", "Create  offline sync", OfflineSyncRunnable.class.getCanonicalName());

                                                // Creates the corrective action under its item's
                                                // server path; the response carries the new server
                                                // id.
                                                CorrectiveActionContainer correctiveActionItemContainer = createCorrectiveActionClient.createCorrectiveAction(remoteFacility.getFacilityId(),remoteAudit.getAuditId(),remoteAuditItem.getAuditItemId(),new CorrectiveActionContainer(remoteCorrectiveAction));

                                                // The server's object replaces the local one, with
                                                // the local key and the local audit item link
                                                // restored for the stored row.
                                                remoteCorrectiveAction = correctiveActionItemContainer.getmCorrectiveAction();
                                                remoteCorrectiveAction.setId(localId);
                                                remoteCorrectiveAction.setmLocalAuditItemId(remoteAuditItem.getId());
                                                remoteCorrectiveAction.setmItemsAudit(remoteAuditItem);

                                                // A corrective action completed offline is marked
                                                // complete on the server right after creation, using
                                                // the server id from the create response and the
                                                // saved note.
                                                if (hasCompleted) {

                                                    completeCorrectivActionClient.completeCorrectiveAction(remoteFacility.getFacilityId(),remoteAudit.getAuditId(),remoteAuditItem.getAuditItemId(),correctiveActionItemContainer.getmCorrectiveAction().getmCAItemId(), new CompleteCorrectiveActionContainer(mCompletionNote));
                                                    remoteCorrectiveAction.setmCompleted(hasCompleted);
                                                    correctiveActionItemContainer.getmCorrectiveAction().setmCompletionNote(mCompletionNote);
                                                }else {

                                                    // An action not completed offline is sent through
                                                    // the reopen client with the empty or saved note and
                                                    // stored as not completed.
                                                    reopenCorrectivActionClient.reopenCorrectiveAction(remoteFacility.getFacilityId(),remoteAudit.getAuditId(),remoteAuditItem.getAuditItemId(),remoteCorrectiveAction.getmCAItemId(),new CompleteCorrectiveActionContainer(mCompletionNote));
                                                    remoteCorrectiveAction.setmCompleted(false);
                                                }

                                            } else {

                                                // Existing corrective actions are updated; the
                                                // response is not used.
                                                updateCorrectiveActionClient.updateCorrectiveAction(remoteFacility.getFacilityId(),remoteAudit.getAuditId(),remoteAuditItem.getAuditItemId(),correctiveActionId, new CorrectiveActionContainer(remoteCorrectiveAction));

                                                // Only an explicit true completed flag triggers the
                                                // completion call, with the stored note.
                                                if (Boolean.TRUE.equals(remoteCorrectiveAction.getmCompleted())){

                                                    completeCorrectivActionClient.completeCorrectiveAction(remoteFacility.getFacilityId(),remoteAudit.getAuditId(),remoteAuditItem.getAuditItemId(),remoteCorrectiveAction.getmCAItemId(), new CompleteCorrectiveActionContainer(remoteCorrectiveAction.getmCompletionNote()));
                                                }

                                            }

                                        } else {


                                                // A deleted corrective action is deleted on the
                                                // server only if it has a server id.
                                                if (correctiveActionId != null) {
                                                    deleteCorrectiveActionClient.detletCorrectiveAction(remoteFacility.getFacilityId(),remoteAudit.getAuditId(),remoteAuditItem.getAuditItemId(),remoteCorrectiveAction.getmCAItemId());
                                                }
                                                // Deleted corrective actions are kept as rows
                                                // flagged deleted and marked synced, rather than
                                                // removed locally.
                                                remoteCorrectiveAction.setIsDeleted(true);

                                        }


                                        // A null deleted flag is stored as false.
                                        if (remoteCorrectiveAction.getIsDeleted()==null){

                                            remoteCorrectiveAction.setIsDeleted(false);
                                        }

                                        // Update the row with the id returned by the server and mark it as synced.
                                        remoteCorrectiveAction.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                                        // The corrective action writes its fields into the shared
                                        // values for the update below.
                                        remoteCorrectiveAction.populateContentValues(values);


                                        // The row is updated by local key in both the normal and
                                        // the deleted case.
                                        operation = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI).withSelection("corrective_action__id=?", new String[]{localId + ""}).withValues(values).build();


                                        operations.add(operation);

                                    }

                                } catch (RetrofitError e) {

                                    // A network failure ends the run and leaves the corrective
                                    // actions queued.
                                    if (e.getKind() == RetrofitError.Kind.NETWORK) {
                                        throw e;
                                    }

                                    final Response response = e.getResponse();
                                    if (response == null) {
                                        // Unknown error.
                                        throw e;
                                    }

                                    // Only a 404 lets the corrective action loop continue; other
                                    // statuses end the run.
                                    switch (response.getStatus()) {
                                        case 401: {
                                            throw e;
                                        }
                                        case 403: {
                                            throw e;
                                        }
                                        // With the delete flag set, a 404 removes the local
                                        // corrective action row.
                                        case 404: {
                                            if (mCanDeleteWhenNotFound) {
                                                shouldBeDeleted = true;
                                            }
                                            break;
                                        }
                                        case 422: {
                                            throw e;
                                        }
                                        default: {
                                            throw e;
                                        }
                                    }

                                } finally {
                                    // Clears the shared values before the next corrective action
                                    // row.
                                    values.clear();
                                }

                                // Queues the local delete chosen by the 404 handling.
                                if (shouldBeDeleted) {
                                    operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI).withSelection("corrective_action__id=?", new String[]{localId + ""}).build();

                                    operations.add(operation);

                                }

                                cursorFacilityAuditItemCorrectiveAction.moveToNext();
                            }

                            // Stores all corrective action changes and refreshes their list.
                            if (operations.size() > 0) {
                                mProvider.applyBatch(operations);
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, null, false);
                            }


                        }

                    }

                    /**
                     * Start the sync for media corrective action
                     *
                     */

                    {
                        // The media clients for corrective actions are named with their full
                        // package because their simple names match the audit item media clients
                        // imported above.
                        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        final com.belmenix.audit.retrofit.clients.correctiveaction.media.CreateMediaClient createMediaClient = NMKApiClientManager.INSTANCE.getClient(mContext, com.belmenix.audit.retrofit.clients.correctiveaction.media.CreateMediaClient.class);
                        final com.belmenix.audit.retrofit.clients.correctiveaction.media.UpdateMediaClient updateMediaClient = NMKApiClientManager.INSTANCE.getClient(mContext, com.belmenix.audit.retrofit.clients.correctiveaction.media.UpdateMediaClient.class);
                        final com.belmenix.audit.retrofit.clients.correctiveaction.media.DeleteMediaClient deleteMediaClient = NMKApiClientManager.INSTANCE.getClient(mContext, com.belmenix.audit.retrofit.clients.correctiveaction.media.DeleteMediaClient.class);

                        // The cursor row carries facility, audit, audit item, corrective action
                        // and corrective action media columns, in that order.
                        String[] columnsFacilityAuditItemCA = ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS);
                        String[] columnsAuditItemFacilityAuditCA = ArrayUtils.concatArrays(columnsFacilityAuditItemCA, AuditItemTable.ALL_COLUMNS);

                        String[] ColumnsCorrectiveFacilityAuditAuditItem = ArrayUtils.concatArrays(columnsAuditItemFacilityAuditCA, CorrectiveActionTable.ALL_COLUMNS);

                        String[] ColumnsCorrectiveFacilityAuditAuditItemMedia = ArrayUtils.concatArrays(ColumnsCorrectiveFacilityAuditAuditItem, CAMediaTable.ALL_COLUMNS);


                        // Queued corrective action media are selected by their own sync status.
                        cursorFacilityCorrectiveActionMedia = mProvider.query(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI, ColumnsCorrectiveFacilityAuditAuditItemMedia, "camedia_syncStatus=?", new String[]{ RemoteObject.SyncStatus.QUEUED_TO_SYNC.ordinal() + ""}, null);
                        if (cursorFacilityCorrectiveActionMedia != null) {
                            cursorFacilityCorrectiveActionMedia.moveToFirst();

                            // Refresh the data with the call to the API
                            while (!cursorFacilityCorrectiveActionMedia.isAfterLast()) {
                                // Builds all five models from the same row and links them from
                                // media up to facility.
                                RemoteAuditItem remoteAuditItem = new RemoteAuditItem(cursorFacilityCorrectiveActionMedia);
                                RemoteFacility remoteFacility = new RemoteFacility(cursorFacilityCorrectiveActionMedia);
                                RemoteAudit remoteAudit = new RemoteAudit(cursorFacilityCorrectiveActionMedia);
                                RemoteMedia remoteCorrectiveActionMedia = new RemoteMedia(cursorFacilityCorrectiveActionMedia,2);
                                RemoteCorrectiveAction remoteCorrectiveAction = new RemoteCorrectiveAction(cursorFacilityCorrectiveActionMedia);

                                remoteAudit.setFacility(remoteFacility);
                                remoteAuditItem.setAudit(remoteAudit);
                                remoteCorrectiveAction.setmItemsAudit(remoteAuditItem);
                                remoteCorrectiveActionMedia.setmCorrectiveAction(remoteCorrectiveAction);

                                // When the media row has no corrective action key, it takes the
                                // corrective action's server id.
                                if (remoteCorrectiveActionMedia.getmCAFKId()==null){
                                    remoteCorrectiveActionMedia.setmCAFKId(remoteCorrectiveAction.getmCAItemId());
                                }



                                // localId is the media row's key; mediaCorrectiveActionID is the
                                // media's server id, null until uploaded.
                                Long localId = remoteCorrectiveActionMedia.getId();
                                Long mediaCorrectiveActionID = remoteCorrectiveActionMedia.getMediaId();

                                boolean shouldBeDeleted = false;

                                try {
                                    // Media are sent only when facility, audit and audit item all
                                    // have server ids; otherwise the row stays queued.
                                    if (remoteFacility.getFacilityId() != null && remoteAudit.getAuditId() != null && remoteAuditItem.getAuditItemId() != null) {
                                        // Media of a deleted corrective action, and media deleted
                                        // before ever being uploaded, take the delete branch; for
                                        // example a media row with a null server id and the
                                        // deleted flag set is removed locally with no API call.
                                        if (!remoteCorrectiveAction.getIsDeleted() && !(mediaCorrectiveActionID == null && Boolean.TRUE.equals(remoteCorrectiveActionMedia.getIsDeleted()))) {


                                            if (mediaCorrectiveActionID == null) {

                                                LoggingUtils.updateLog("Offline Create  Media Corrective Action sync from database", "Create  offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                // Creates the media under the corrective action's
                                                // server id, sending the name up to the first dot;
                                                // for example "crack.jpg" is sent as "crack".
                                                MediaContainer mediaContainer = createMediaClient.createMedia(remoteFacility.getFacilityId(),remoteAudit.getAuditId(),remoteAuditItem.getAuditItemId(),remoteCorrectiveActionMedia.getmCorrectiveAction().getmCAItemId(),new MediaRequestContainer(remoteCorrectiveActionMedia,remoteCorrectiveActionMedia.getName().split("\\.")[0]));

                                                // The returned media replaces the local object; the
                                                // local key, the corrective action link, and both
                                                // its server and local keys are restored for the
                                                // stored row.
                                                remoteCorrectiveActionMedia = mediaContainer.getMedia();
                                                remoteCorrectiveActionMedia.setId(localId);
                                                remoteCorrectiveActionMedia.setmCorrectiveAction(remoteCorrectiveAction);
                                                remoteCorrectiveActionMedia.setmCAFKId(remoteCorrectiveAction.getmCAItemId());
                                                remoteCorrectiveActionMedia.setmLocalCAFKId(remoteCorrectiveAction.getId());





                                            } else {



                                                // url keeps the local name that the update requests
                                                // send and that the row keeps afterwards.
                                                String url=remoteCorrectiveActionMedia.getName();

                                                // The extracted name comes from the file container's
                                                // original URL, so uploaded media must have a file
                                                // container.
                                                String imgUrl=remoteCorrectiveActionMedia.getFileContainer().getFile().getOriginalUrl();

                                                Pattern p = Pattern.compile("/+([^/]{1,}\\.jpg)");
                                                Matcher m = p.matcher(imgUrl);
                                                // The same pattern as for audit item media:
                                                // "/files/7/crack.jpg" yields "crack.jpg", and
                                                // anything without a ".jpg" segment falls back to
                                                // the local name.
                                                imgUrl = m.find() ? m.group(1) : url;


                                                // The extracted file name is used only for the
                                                // requests below; the local name is restored
                                                // afterwards.
                                                remoteCorrectiveActionMedia.setName(imgUrl);



                                                // An explicit true name-only flag sends just the
                                                // local name and keeps the media not deleted;
                                                // corrective action media have no archived variant.
                                                if (remoteCorrectiveActionMedia.getmIsOnluNameUpdate()!=null && remoteCorrectiveActionMedia.getmIsOnluNameUpdate()){

                                                    LoggingUtils.updateLog("Offline Update  Media Name for CorrectiveAction sync from database", "Update  offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                    updateMediaClient.updateMedia(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(), remoteCorrectiveAction.getmCAItemId(),remoteCorrectiveActionMedia.getMediaId(), new MediaRequestContainerName(url));
                                                    remoteCorrectiveActionMedia.setIsDeleted(false);


                                                } else {
                                                    // Past the name-only case, the deleted flag chooses
                                                    // between a full update and a server delete.
                                                    if (!remoteCorrectiveActionMedia.getIsDeleted()) {


                                                        // The request body is a RemotePutMedia copied field
                                                        // by field from the media.
                                                        RemotePutMedia remotePutMedia = new RemotePutMedia(remoteCorrectiveActionMedia.getFileType());
                                                        remotePutMedia.setId(remoteCorrectiveActionMedia.getId());
                                                        remotePutMedia.setAuth(remoteCorrectiveActionMedia.getAuth());
                                                        remotePutMedia.setCreatedAt(remoteCorrectiveActionMedia.getCreatedAt());
                                                        remotePutMedia.setUpdatedAt(remoteCorrectiveActionMedia.getUpdatedAt());

                                                        // The sync status is translated constant by
                                                        // constant; a status outside these three leaves it
                                                        // unset.
                                                        RemoteObject.SyncStatus statussyncs = remoteCorrectiveActionMedia.getSyncStatus();

                                                        if (statussyncs.equals(RemoteObject.SyncStatus.NO_CHANGES)) {

                                                            remotePutMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.NO_CHANGES);
                                                        } else if (statussyncs.equals(RemoteObject.SyncStatus.QUEUED_TO_SYNC)) {

                                                            remotePutMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.QUEUED_TO_SYNC);

                                                        } else if (statussyncs.equals(RemoteObject.SyncStatus.TEMP)) {

                                                            remotePutMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.TEMP);

                                                        }

                                                        // Copies the remaining fields so the request carries
                                                        // the full media state.
                                                        remotePutMedia.setIsDeleted(remoteCorrectiveActionMedia.getIsDeleted());
                                                        remotePutMedia.setFkAuditItemId(remoteCorrectiveActionMedia.getFkAuditItemId());
                                                        remotePutMedia.setMediaId(remoteCorrectiveActionMedia.getMediaId());
                                                        remotePutMedia.setContentType(remoteCorrectiveActionMedia.getContentType());
                                                        remotePutMedia.setContent(remoteCorrectiveActionMedia.getContent());
                                                        remotePutMedia.setIsDestroy(remoteCorrectiveActionMedia.isDestroy());
                                                        remotePutMedia.setmIsOnluNameUpdate(remoteCorrectiveActionMedia.getmIsOnluNameUpdate());
                                                        remotePutMedia.setFileContainer(remoteCorrectiveActionMedia.getFileContainer());
                                                        remotePutMedia.setFileType(remoteCorrectiveActionMedia.getFileType());
                                                        remotePutMedia.setUrl(remoteCorrectiveActionMedia.getUrl());
                                                        remotePutMedia.setName(remoteCorrectiveActionMedia.getName());


                                                        // Sends the full media under the corrective action's
                                                        // server path, passing the local name with the
                                                        // request body.
                                                        updateMediaClient.updateMedia(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(), remoteCorrectiveAction.getmCAItemId(),remoteCorrectiveActionMedia.getMediaId(), new MediaRequestPutContainer(remotePutMedia,url));


                                                    } else {

                                                        LoggingUtils.updateLog("Offline Delete  Media for corrective Action sync from database", "Delete offline sync", OfflineSyncRunnable.class.getCanonicalName());

                                                        // An uploaded media flagged deleted is deleted on
                                                        // the server, and its row is then updated rather
                                                        // than removed.
                                                        deleteMediaClient.deleteMedia(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(), remoteCorrectiveAction.getmCAItemId(),remoteCorrectiveActionMedia.getMediaId());
                                                        remoteCorrectiveActionMedia.setIsDeleted(true);
                                                    }

                                                }

                                                // Restores the local name on the object before it is
                                                // stored.
                                                remoteCorrectiveActionMedia.setName(url);





                                            }



                                            // Relinks the corrective action, since the object may
                                            // have been replaced by the server's response.
                                            remoteCorrectiveActionMedia.setmCorrectiveAction(remoteCorrectiveAction);

                                            // Null flags become explicit false values in the
                                            // stored row.
                                            if (remoteCorrectiveActionMedia.getIsDeleted()==null){

                                                remoteCorrectiveActionMedia.setIsDeleted(false);
                                            }

                                            if (remoteCorrectiveActionMedia.getmIsOnluNameUpdate()==null){

                                                remoteCorrectiveActionMedia.setmIsOnluNameUpdate(false);
                                            }

                                            // Update the row with the id returned by the server and mark it as synced.
                                            remoteCorrectiveActionMedia.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                                            // The media writes its fields into the shared values
                                            // for the update below.
                                            remoteCorrectiveActionMedia.populateContentValues(values);


                                            // Updates the corrective action media row by its local
                                            // key.
                                            operation = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI).withSelection("camedia__id=?", new String[]{localId + ""}).withValues(values).build();
                                        } else {

                                            // A server delete is made only for media that were
                                            // uploaded; the local row is removed either way.
                                            if (mediaCorrectiveActionID != null) {

                                                LoggingUtils.updateLog("Offline Delete  Media CorrectiveAction  sync from database", "Delete offline sync", OfflineSyncRunnable.class.getCanonicalName());

                                                deleteMediaClient.deleteMedia(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(), remoteCorrectiveAction.getmCAItemId(), remoteCorrectiveActionMedia.getMediaId());



                                            }

                                            operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI).withSelection("camedia__id=?", new String[]{localId + ""}).build();

                                        }


                                        // Rows skipped for missing parent server ids stay queued.
                                        operations.add(operation);

                                    }

                                } catch (RetrofitError e) {

                                    // A network failure ends the run and leaves these media
                                    // queued.
                                    if (e.getKind() == RetrofitError.Kind.NETWORK) {
                                        throw e;
                                    }

                                    final Response response = e.getResponse();
                                    if (response == null) {
                                        // Unknown error.
                                        throw e;
                                    }

                                    // Only a 404 lets this media loop continue; every other status
                                    // ends the run.
                                    switch (response.getStatus()) {
                                        case 401: {
                                            throw e;
                                        }
                                        case 403: {
                                            throw e;
                                        }
                                        // The delete flag decides whether a 404 removes the local
                                        // media row.
                                        case 404: {
                                            if (mCanDeleteWhenNotFound) {
                                                shouldBeDeleted = true;
                                            }
                                            break;
                                        }
                                        case 422: {
                                            throw e;
                                        }
                                        default: {
                                            throw e;
                                        }
                                    }

                                } finally {
                                    // Clears the shared values before the next media row.
                                    values.clear();
                                }

                                // Queues the local delete chosen by the 404 handling.
                                if (shouldBeDeleted) {
                                    operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI).withSelection("camedia__id=?", new String[]{localId + ""}).build();

                                    operations.add(operation);

                                }

                                cursorFacilityCorrectiveActionMedia.moveToNext();
                            }

                            // Stores all corrective action media changes and refreshes their view.
                            if (operations.size() > 0) {
                                mProvider.applyBatch(operations);
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI, null, false);
                            }


                        }

                    }

                      /*
                    Finish sync for media corrective action
                     */

                     /*
                    Start sync for assets media
                     */

                    {

                        // The asset media clients are named with their full package because their
                        // simple names match the audit item media clients.
                        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                        final com.belmenix.audit.retrofit.clients.assets.media.CreateMediaClient createMediaClient = NMKApiClientManager.INSTANCE.getClient(mContext, com.belmenix.audit.retrofit.clients.assets.media.CreateMediaClient.class);
                        final com.belmenix.audit.retrofit.clients.assets.media.UpdateMediaClient updateMediaClient = NMKApiClientManager.INSTANCE.getClient(mContext, com.belmenix.audit.retrofit.clients.assets.media.UpdateMediaClient.class);
                        final com.belmenix.audit.retrofit.clients.assets.media.DeleteMediaClient deleteMediaClient = NMKApiClientManager.INSTANCE.getClient(mContext, com.belmenix.audit.retrofit.clients.assets.media.DeleteMediaClient.class);

                        // The cursor row carries asset, asset media and facility columns, in that
                        // order.
                        String[] columnsFacilityAuditItemCA = ArrayUtils.concatArrays(AssetsTable.ALL_COLUMNS, AssetMediaTable.ALL_COLUMNS);
                        String[] ColumnsCorrectiveFacilityAuditAuditItemMedia = ArrayUtils.concatArrays(columnsFacilityAuditItemCA, FacilityTable.ALL_COLUMNS);


                        // Queued asset media are filtered by the facility's company and by their
                        // own sync status.
                        cursorFacilityAssetsMedia = mProvider.query(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI, ColumnsCorrectiveFacilityAuditAuditItemMedia, "facility_companyId=? AND assetmedia_syncStatus=?", new String[]{companyId+"", RemoteObject.SyncStatus.QUEUED_TO_SYNC.ordinal() + ""}, null);
                        if (cursorFacilityAssetsMedia != null) {
                            cursorFacilityAssetsMedia.moveToFirst();

                            // Refresh the data with the call to the API
                            while (!cursorFacilityAssetsMedia.isAfterLast()) {
                                // Facility, asset and media are rebuilt from the row and linked,
                                // giving the facility and asset server ids for the request path.
                                RemoteFacility remoteFacility = new RemoteFacility(cursorFacilityAssetsMedia);
                                RemoteAsset remoteAssets = new RemoteAsset(cursorFacilityAssetsMedia);
                                remoteAssets.setmFacility(remoteFacility);

                                RemoteMedia remoteAssetsMedia = new RemoteMedia(cursorFacilityAssetsMedia);
                                remoteAssetsMedia.setmAssets(remoteAssets);

                                if (remoteAssets!=null) {
                                    // Sets the media's asset key to the asset's server id before
                                    // any request is built.
                                    remoteAssetsMedia.setmAssetFKId(remoteAssets.getmAssetsId());
                                }

                                // localId is the media row's key; mediaAssetsId is the media's
                                // server id, null until uploaded.
                                Long localId = remoteAssetsMedia.getId();
                                Long mediaAssetsId = remoteAssetsMedia.getMediaId();

                                boolean shouldBeDeleted = false;

                                try {
                                    // Media are sent only when their asset's facility has a server
                                    // id; otherwise the row stays queued.
                                    if (remoteAssets!=null && remoteAssets.getmFacility()!=null && remoteAssets.getmFacility().getFacilityId() != null) {
                                        // A media flagged deleted goes to the delete branch.
                                        if (!remoteAssetsMedia.getIsDeleted()) {


                                            if (mediaAssetsId == null) {

                                                LoggingUtils.updateLog("Offline Create  Media Assets sync from database", "Create  offline sync", OfflineSyncRunnable.class.getCanonicalName());

                                                // Creates the media under the asset's server id,
                                                // sending the name up to the first dot; for example
                                                // "pump.jpg" is sent as "pump".
                                                MediaContainer mediaContainer = createMediaClient.createMedia(remoteFacility.getFacilityId(), remoteAssets.getmAssetsId(), new MediaRequestContainer(remoteAssetsMedia,remoteAssetsMedia.getName().split("\\.")[0]));
                                                // The returned media replaces the local object; the
                                                // local key and the asset link are restored, and the
                                                // asset key is set to the asset's local row id.
                                                remoteAssetsMedia = mediaContainer.getMedia();
                                                remoteAssetsMedia.setId(localId);
                                                remoteAssetsMedia.setmAssetFKId(remoteAssets.getId());
                                                remoteAssetsMedia.setmAssets(remoteAssets);


                                            } else {


                                                // url keeps the local name that the update requests
                                                // send and that the row keeps afterwards.
                                                String url=remoteAssetsMedia.getName();

                                                String imgUrl=remoteAssetsMedia.getFileContainer().getFile().getOriginalUrl();

                                                Pattern p = Pattern.compile("/+([^/]{1,}\\.jpg)");
                                                Matcher m = p.matcher(imgUrl);
                                                // Same extraction as the other media phases:
                                                // "/assets/3/pump.jpg" yields "pump.jpg", and
                                                // anything without a ".jpg" segment keeps the local
                                                // name.
                                                imgUrl = m.find() ? m.group(1) : url;


                                                remoteAssetsMedia.setName(imgUrl);

                                                // An explicit true name-only flag sends just the
                                                // local name and keeps the media not deleted.
                                                if (remoteAssetsMedia.getmIsOnluNameUpdate()!=null && remoteAssetsMedia.getmIsOnluNameUpdate()){

                                                    LoggingUtils.updateLog("Offline Update  Media Assets Name  sync from database", "Update  offline sync", OfflineSyncRunnable.class.getCanonicalName());
                                                    updateMediaClient.updateMedia(remoteFacility.getFacilityId(), remoteAssets.getmAssetsId(), remoteAssetsMedia.getMediaId(), new MediaRequestContainerName(url));
                                                    remoteAssetsMedia.setIsDeleted(false);

                                                } else {
                                                    // Past the name-only case, the deleted flag chooses
                                                    // between a full update and a server delete.
                                                    if (!remoteAssetsMedia.getIsDeleted()) {


                                                            // The request body is a RemotePutMedia copied from
                                                            // the media.
                                                            RemotePutMedia remotePutMedia = new RemotePutMedia(remoteAssetsMedia.getFileType());
                                                            remotePutMedia.setId(remoteAssetsMedia.getId());
                                                            remotePutMedia.setAuth(remoteAssetsMedia.getAuth());
                                                            remotePutMedia.setCreatedAt(remoteAssetsMedia.getCreatedAt());
                                                            remotePutMedia.setUpdatedAt(remoteAssetsMedia.getUpdatedAt());

                                                            // The sync status is translated constant by
                                                            // constant; a status outside these three leaves it
                                                            // unset.
                                                            RemoteObject.SyncStatus statussyncs = remoteAssetsMedia.getSyncStatus();

                                                            if (statussyncs.equals(RemoteObject.SyncStatus.NO_CHANGES)) {

                                                                remotePutMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.NO_CHANGES);
                                                            } else if (statussyncs.equals(RemoteObject.SyncStatus.QUEUED_TO_SYNC)) {

                                                                remotePutMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.QUEUED_TO_SYNC);

                                                            } else if (statussyncs.equals(RemoteObject.SyncStatus.TEMP)) {

                                                                remotePutMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.TEMP);

                                                            }

                                                            // Copies the remaining fields so the request carries
                                                            // the full media state.
                                                            remotePutMedia.setIsDeleted(remoteAssetsMedia.getIsDeleted());
                                                            remotePutMedia.setMediaId(remoteAssetsMedia.getMediaId());
                                                            remotePutMedia.setContentType(remoteAssetsMedia.getContentType());
                                                            remotePutMedia.setContent(remoteAssetsMedia.getContent());
                                                            remotePutMedia.setIsDestroy(remoteAssetsMedia.isDestroy());
                                                            remotePutMedia.setmIsOnluNameUpdate(remoteAssetsMedia.getmIsOnluNameUpdate());
                                                            remotePutMedia.setFileContainer(remoteAssetsMedia.getFileContainer());
                                                            remotePutMedia.setFileType(remoteAssetsMedia.getFileType());
                                                            remotePutMedia.setUrl(remoteAssetsMedia.getUrl());
                                                            remotePutMedia.setName(remoteAssetsMedia.getName());


                                                            // Sends the full media under the asset's server
                                                            // path, passing the local name with the request
                                                            // body.
                                                            updateMediaClient.updateMedia(remoteFacility.getFacilityId(), remoteAssets.getmAssetsId(), remoteAssetsMedia.getMediaId(), new MediaRequestPutContainer(remotePutMedia,url));


                                                    } else {

                                                        LoggingUtils.updateLog("Offline Delete  Media Asserts  sync from database", "Delete offline sync", OfflineSyncRunnable.class.getCanonicalName());

                                                        // Deletes the media on the server and keeps its row,
                                                        // flagged deleted, for the update below.
                                                        deleteMediaClient.deleteMedia(remoteFacility.getFacilityId(), remoteAssets.getmAssetsId(),remoteAssetsMedia.getMediaId());
                                                        remoteAssetsMedia.setIsDeleted(true);
                                                    }

                                                }

                                                // Restores the local name on the object before it is
                                                // stored.
                                                remoteAssetsMedia.setName(url);




                                            }


                                            // Null flags become explicit false values in the
                                            // stored row.
                                            if (remoteAssetsMedia.getIsDeleted()==null){

                                                remoteAssetsMedia.setIsDeleted(false);
                                            }

                                            if (remoteAssetsMedia.getmIsOnluNameUpdate()==null){

                                                remoteAssetsMedia.setmIsOnluNameUpdate(false);
                                            }

                                            // Update the row with the id returned by the server and mark it as synced.
                                            remoteAssetsMedia.setSyncStatus(RemoteObject.SyncStatus.NO_CHANGES);
                                            // The media writes its fields into the shared values
                                            // for the update below.
                                            remoteAssetsMedia.populateContentValues(values);


                                            // Updates the asset media row by its local key.
                                            operation = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI).withSelection("assetmedia__id=?", new String[]{localId + ""}).withValues(values).build();
                                        } else {

                                            // A server delete is made only for media that were
                                            // uploaded; the local row is removed either way.
                                            if (mediaAssetsId != null) {

                                                LoggingUtils.updateLog("Offline Delete  Media Assets  sync from database", "Delete offline sync", OfflineSyncRunnable.class.getCanonicalName());

                                                deleteMediaClient.deleteMedia(remoteFacility.getFacilityId(), remoteAssets.getmAssetsId(),mediaAssetsId);




                                            }

                                            operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI).withSelection("assetmedia__id=?", new String[]{localId + ""}).build();

                                        }


                                        // Rows skipped for a missing facility server id stay
                                        // queued.
                                        operations.add(operation);

                                    }

                                } catch (RetrofitError e) {

                                    // A network failure ends the run and leaves these media
                                    // queued.
                                    if (e.getKind() == RetrofitError.Kind.NETWORK) {
                                        throw e;
                                    }

                                    final Response response = e.getResponse();
                                    if (response == null) {
                                        // Unknown error.
                                        throw e;
                                    }

                                    // Only a 404 lets the asset media loop continue; every other
                                    // status ends the run.
                                    switch (response.getStatus()) {
                                        case 401: {
                                            throw e;
                                        }
                                        case 403: {
                                            throw e;
                                        }
                                        // The delete flag decides whether a 404 removes the local
                                        // asset media row.
                                        case 404: {
                                            if (mCanDeleteWhenNotFound) {
                                                shouldBeDeleted = true;
                                            }
                                            break;
                                        }
                                        case 422: {
                                            throw e;
                                        }
                                        default: {
                                            throw e;
                                        }
                                    }

                                } finally {
                                    // Clears the shared values before the next asset media row.
                                    values.clear();
                                }

                                // Queues the local delete chosen by the 404 handling.
                                if (shouldBeDeleted) {
                                    operation = ContentProviderOperation.newDelete(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI).withSelection("assetmedia__id=?", new String[]{localId + ""}).build();

                                    operations.add(operation);

                                }

                                cursorFacilityAssetsMedia.moveToNext();
                            }

                            // Stores all asset media changes and refreshes their view.
                            if (operations.size() > 0) {
                                mProvider.applyBatch(operations);
                                mContentResolver.notifyChange(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI, null, false);
                            }


                        }

                    }


                } catch (final Exception e) {
                    // Every error that ends a phase lands here, including rethrown RetrofitErrors
                    // and failed batches; it is only printed, run() returns normally, and batches
                    // applied by earlier phases stay stored while unprocessed rows keep their
                    // queued status.
                    e.printStackTrace();
                }finally {

                    // Each cursor is closed only if its query ran and returned one; this runs on
                    // success, on early return and after any exception.
                    if (cursorFacility != null)
                            cursorFacility.close();
                    // Closes the audit cursor if it was opened.
                    if (cursorAudit != null){
                        cursorAudit.close();
                    }

                    // Closes the audit item cursor if it was opened.
                    if (cursorFacilityAuditItem != null)
                    cursorFacilityAuditItem.close();

                    // Closes the audit item media cursor if it was opened.
                    if (cursorFacilityAuditItemMedia != null)
                        cursorFacilityAuditItemMedia.close();

                    // Closes the corrective action cursor if it was opened.
                    if (cursorFacilityAuditItemCorrectiveAction != null)
                        cursorFacilityAuditItemCorrectiveAction.close();

                    // Closes the asset cursor if it was opened.
                    if (cursorFacilityAssets != null)
                        cursorFacilityAssets.close();

                    // Closes the asset media cursor if it was opened.
                    if (cursorFacilityAssetsMedia != null)
                        cursorFacilityAssetsMedia.close();

                    // Closes the corrective action media cursor if it was opened.
                    if (cursorFacilityCorrectiveActionMedia != null)
                        cursorFacilityCorrectiveActionMedia.close();



                }

            }

        }

    }

}
