package app.sync;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditCompanyCustomField;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteInternalActionsItems;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemotePutMedia;
import com.belmenix.audit.models.remote.RemoteSaveInternalActionResponse;
import com.belmenix.audit.models.remote.RemoteSignature;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.SaveInternalActionsModel;
import com.belmenix.audit.models.remote.containers.AssetContainer;
import com.belmenix.audit.models.remote.containers.AuditContainer;
import com.belmenix.audit.models.remote.containers.AuditItemContainer;
import com.belmenix.audit.models.remote.containers.CompleteCorrectiveActionContainer;
import com.belmenix.audit.models.remote.containers.CorrectiveActionContainer;
import com.belmenix.audit.models.remote.containers.FacilityContainer;
import com.belmenix.audit.models.remote.containers.FileContainer;
import com.belmenix.audit.models.remote.containers.MediaContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainer;
import com.belmenix.audit.models.remote.containers.MediaRequestContainerName;
import com.belmenix.audit.models.remote.containers.MediaRequestPutContainer;
import com.belmenix.audit.models.remote.containers.SaveInternalActionsContainer;
import com.belmenix.audit.models.remote.containers.SignatureContainer;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.retrofit.clients.assets.CreateAssetsClient;
import com.belmenix.audit.retrofit.clients.assets.DeletesAssetsClient;
import com.belmenix.audit.retrofit.clients.assets.UpdateAssetsClient;
import com.belmenix.audit.retrofit.clients.assets.media.CreateMediaClient;
import com.belmenix.audit.retrofit.clients.assets.media.DeleteMediaClient;
import com.belmenix.audit.retrofit.clients.assets.media.UpdateMediaClient;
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
import com.belmenix.audit.retrofit.clients.files.archived.CreateArchivedMediaClient;
import com.belmenix.audit.retrofit.clients.files.archived.UpdateArchivedMediaClient;
import com.belmenix.audit.retrofit.clients.internalactions.SaveInternalAction;

import app.database.tables.AssetMediaTable;
import app.database.tables.AssetsTable;
import app.database.tables.AuditCompanyCustomFieldTable;
import app.database.tables.AuditItemTable;
import app.database.tables.AuditTable;
import app.database.tables.CaMediaTable;
import app.database.tables.CorrectiveActionTable;
import app.database.tables.FacilityTable;
import app.database.tables.InternalActionTable;
import app.database.tables.MediaContentTable;
import app.database.tables.MediaTable;
import app.logging.LogManager;
import app.network.ApiClient;
import app.session.UserSession;
import app.support.AppUtils;
import app.util.ArrayUtils;
import app.util.ContainerParser;
import app.util.NetworkUtils;
import com.belmenix.audit.utils.TaskQueue;


import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Static sync engine. Each sync method sends one local row to the server and runs as a job on the
 * shared queue. The enqueue methods add those jobs, and start ties the queue to connectivity,
 * settings and sign-in.
 */
@SuppressLint("StaticFieldLeak") public class SyncHelpers {
    public static final int NONE = 0;
    /**
     * A handler used to dispatch to the main thread
     */
    private final static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The object used to access user data
     */
    private final static UserSession userManager = UserSession.INSTANCE;
    /**
     * A local class that implements BroadcastReceiver to receive network connectivity change events
     */
    private final static BroadcastReceiver connectivityChangeReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            onConnectivityChanged(context);
        }
    };
    /**
     * CopyOnWriteArrayList lets notification loops iterate over a snapshot. A listener can add or
     * remove listeners during its callback without a ConcurrentModificationException; the change
     * applies from the next notification.
     */
    private static final CopyOnWriteArrayList<SyncListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The object used to manage the work queue
     */
    private final static TaskQueue queue = new TaskQueue(2, SyncStartTask.INSTANCE, UploadErrorHandler.INSTANCE);
/**
 * Holds server audit ids, not local ids. Only executeWithArchiveFallback reads or changes it. It
 * lives in memory only, so it is empty at each process start.
 */
private static final HashSet<Long> archivedAudits = new HashSet<>();

    /**
     * Synchronizes an asset item from the local database to the remote server
     *
     * @param context
     *         The context of the calling component (used for the content provider)
     * @param id
     *         The internal ID of the asset in the local database
     */
    public static void syncAsset(Context context, long id) {
        // Pattern shared by the sync methods: claim the row, read it joined with its parents, then
        // create, update or delete it on the server, and finally mark it synced or delete it
        // locally. Rows move from 1 (queued) to 2 (started) to 0 (no changes).
        if (!markSyncStarted(context, ProviderUris.ASSETS_URI, "assets__id", "assets_syncStatus", id)) {
            // The work had already been done
            return;
        }

        RemoteAsset asset = null;

        Cursor cursor = context.getContentResolver().query(ProviderUris.ASSETS_URI, ArrayUtils
                .concatArrays(FacilityTable.ALL_COLUMNS, AssetsTable.ALL_COLUMNS),
                "assets__id=?", new String[]{AppUtils
                        .concatLongString(id, "")}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()){
                    RemoteFacility remoteFacility = new RemoteFacility(cursor);

                    asset = new RemoteAsset(cursor);
                    asset.setmFacility(remoteFacility);
                }
            } finally {
                cursor.close();
            }
        }

        if (asset == null) {
            return;
        }

        CreateAssetsClient createService = ApiClient.INSTANCE.createService(CreateAssetsClient.class);
        UpdateAssetsClient updateService = ApiClient.INSTANCE.createService(UpdateAssetsClient.class);
        DeletesAssetsClient deleteService = ApiClient.INSTANCE.createService(DeletesAssetsClient.class);
        Long assetItemId = asset.getmAssetsId();
        try {

            // Without a facility server id nothing is sent. The row stays at 2 (started), so a
            // later job can claim it again.
            if(asset.getmFacility().getFacilityId()!=null){

                if (!asset.getIsDeleted()) {
                    if (assetItemId == null) {
                        LogManager.logAction("Offline create Asset from database", "Create offline sync", SyncHelpers.class.getCanonicalName());
                        // Creates under the same facility run one at a time, and the new id is
                        // written back while the lock is still held.
                        Lock lock = KeyedLocks
                                .assetListLock(asset.getmFacility().getFacilityId());

                        lock.lock();
                        try {
                            long newAssetId = createService.creataAsset( asset.getmFacility().getFacilityId(),
                                    new AssetContainer(asset)).getmAssets().getmAssetsId();

                            // Get the new ID from the server and put it in the db

                            ContentValues values = new ContentValues();
                            // The server id is written back before the row is marked synced.
                            // Without it, a later run would still see no server id and create the
                            // asset a second time.
                            values.put("assets_assetsID", newAssetId);
                            context.getContentResolver().update(ProviderUris.ASSETS_URI, values,
                                    "assets__id=?", new String[]{id + ""});

                            // the items that keep the asset's device id are sent again, now with its server id
                            Cursor items = context.getContentResolver().query(ProviderUris.AUDIT_ITEMS_URI,
                                    new String[]{"auditItem__id"}, "',' || auditItem_assets || ',' LIKE ?",
                                    new String[]{"%," + id + ",%"}, null);
                            ContentValues queued = new ContentValues();
                            // Status 1 is not 0, so markSyncStarted can claim these items when the
                            // jobs queued below run. They are sent again now that the asset has a
                            // server id.
                            queued.put("auditItem_syncStatus", 1); // RemoteObject.SyncStatus.QUEUED_TO_SYNC
                            while (items != null && items.moveToNext()) {
                                context.getContentResolver().update(ProviderUris.AUDIT_ITEMS_URI, queued,
                                        "auditItem__id=?", new String[]{items.getLong(0) + ""});
                                enqueueAuditItemSync(context, items.getLong(0));
                            }
                            if (items != null) items.close();
                        } finally {
                            lock.unlock();
                        }
                    } else {

                        updateService.updateAssets(
                                asset.getmFacility().getFacilityId(),
                                assetItemId, new AssetContainer(asset));
                    }

                    // Mark as synced if there was no error while syncing up to the server
                    markSynced(context, ProviderUris.ASSETS_URI, "assets__id", "assets_syncStatus", id);
                } else {

                    // The server delete is needed only if the asset was ever created there. The
                    // local row is removed only if that call did not throw.
                    if (assetItemId != null) {
                        deleteService.deleteAsset(asset.getmFacility().getFacilityId(),
                                assetItemId);
                    }
                    context.getContentResolver().delete(ProviderUris.ASSETS_URI, "assets__id=?", new String[]{id + ""});
                }

            }
        } catch (RetrofitError e) {
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                throw e; // network errors are passed on as they are
            }
            Response response = e.getResponse();
            if (response == null) {
                throw e;
            }
            switch (response.getStatus()) {
                case 401:
                    throw e;
                case 422:
                    throw e;
                case 403: // forbidden
                    throw e;
                // The server no longer has the target, so the row is treated as synced. Every
                // other status is rethrown, along with network errors and errors without a
                // response. The job then fails and the row stays at 2 (started) for a later claim.
                // The other sync methods handle errors the same way.
                case 404:
                    // not found - the item is treated as synced
                    markSynced(context, ProviderUris.ASSETS_URI, "assets__id", "assets_syncStatus", id);
                    break;
                default:
                    throw e;
            }
        }

    }

    /**
     * Synchronizes an AssetMedia item from the local database to the remote server
     *
     * @param context
     *         The context of the calling component (used for the content provider)
     * @param id
     *         The internal ID of the AssetMedia in the local database
     */
    public static void syncAssetMedia(Context context, long id) {
        if (!markSyncStarted(context, ProviderUris.ASSETS_MEDIA_TABLE_URI, "assetmedia__id", "assetmedia_syncStatus", id)) {
            // The work had already been done
            return;
        }

        RemoteMedia media = null;

        Cursor c = context.getContentResolver().query(ProviderUris.ASSETS_MEDIA_TABLE_URI, ArrayUtils
                .concatArrays(FacilityTable.ALL_COLUMNS, AssetsTable.ALL_COLUMNS, AssetMediaTable.ALL_COLUMNS, MediaContentTable.ALL_COLUMNS),
                "assetmedia__id=?", new String[]{AppUtils
                        .concatLongString(id, "")}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    RemoteFacility remoteFacility = new RemoteFacility(c);
                    RemoteAsset remoteAsset = new RemoteAsset(c);
                    media = new RemoteMedia(c,1);
                    MediaContent content = new MediaContent(c);

                    remoteAsset.setmFacility(remoteFacility);
                    media.setmAssets(remoteAsset);
                    media.setMediaContent(content);
                }
            } finally {
                c.close();
            }
        }

        if (media == null) {
            return;
        }
        final MediaContent mediaContent = media.getMediaContent();

        final RemoteAsset asset = media.getmAssets();
        final RemoteFacility facility = asset.getmFacility();

        CreateMediaClient createService = ApiClient.INSTANCE.createService(CreateMediaClient.class);
        UpdateMediaClient updateService = ApiClient.INSTANCE.createService(UpdateMediaClient.class);
        DeleteMediaClient deleteService = ApiClient.INSTANCE.createService(DeleteMediaClient.class);
        Long mediaId = media.getMediaId();
        try {

            // The facility and asset must both have server ids. If either is missing, nothing is
            // sent and the row stays at 2 (started) for a later claim.
            if(asset.getmFacility()!=null && asset.getmFacility().getFacilityId()!=null && asset.getmAssetsId()!=null){

                if (!media.getIsDeleted()) {
                    // We only want to send up the base64 if it hasn't been added or
                    // if the caller wants to change the content (denoted by mIsOnluNameUpdate==false)
                    if (mediaId == null || media.getmIsOnluNameUpdate()==null || !media.getmIsOnluNameUpdate()) {
                        media.setContent(encodeFileToBase64(mediaContent.getPath()));
                    }

                    if (mediaId == null) {
                        LogManager.logAction("Offline Create  Media Assets sync from database", "Create  offline sync", SyncHelpers.class.getCanonicalName());
                        Lock auditItemListLock = KeyedLocks.assetListLock(facility.getFacilityId());
                        long assetId = asset.getmAssetsId();
                        // Locks are taken list first, then item, and released in reverse. The
                        // other create paths here use the same order, so two jobs never each hold
                        // one lock while waiting for the other.
                        Lock mediaItemLock = KeyedLocks.INSTANCE.getLock(LockType.ASSET, assetId);

                        auditItemListLock.lock();
                        mediaItemLock.lock();
                        try {
                            MediaContainer mediaResp = createService.createMedia(
                                    facility.getFacilityId(),
                                    asset.getmAssetsId(),
                                    new MediaRequestContainer(media));
                            long id2 = mediaResp.getMedia().getMediaId();
                            String personImageUrlString = mediaResp.getMedia().getFileContainer().getFile().getOriginalUrl();

                            // Get the new ID from the server and put it in the db
                            ContentValues values = new ContentValues();
                            values.put("assetmedia_mediaId", id2);
                            values.put("assetmedia_originalUrl", personImageUrlString);

                            context.getContentResolver().update(ProviderUris.ASSETS_MEDIA_TABLE_URI, values, "assetmedia__id=?", new String[]{id + ""});
                        } finally {
                            mediaItemLock.unlock();
                            auditItemListLock.unlock();
                        }
                    } else {
                        final String mediaName = media.getName();

                        // A name-only update sends just the name. Otherwise the content is sent
                        // with a file name that carries the original extension.
                        if (media.getmIsOnluNameUpdate() != null && media.getmIsOnluNameUpdate()) {
                            LogManager.logAction("Offline Update  Media Assets Name  sync from database", "Update  offline sync", SyncHelpers.class.getCanonicalName());
                            updateService.updateMedia(
                                    facility.getFacilityId(),
                                    asset.getmAssetsId(),
                                    media.getMediaId(),
                                    new MediaRequestContainerName(mediaName));
                            media.setIsDeleted(false);
                        } else {

                            RemotePutMedia remotePutMedia = new RemotePutMedia();
                            remotePutMedia.setContentType(media.getContentType());
                            remotePutMedia.setContent(media.getContent());
                            remotePutMedia.setName(getMediaFileName(media));

                            updateService.updateMedia(
                                    facility.getFacilityId(),
                                    asset.getmAssetsId(),
                                    media.getMediaId(),
                                    new MediaRequestPutContainer(remotePutMedia ,mediaName));

                        }
                    }

                    // Mark as synced if there was no error while syncing up to the server
                    markSynced(context, ProviderUris.ASSETS_MEDIA_TABLE_URI, "assetmedia__id", "assetmedia_syncStatus", id);
                } else {
                    if (mediaId != null) {
                        LogManager.logAction("Offline Delete  Media Assets  sync from database", "Delete offline sync", SyncHelpers.class.getCanonicalName());
                        deleteService.deleteMedia(facility.getFacilityId(), asset.getmAssetsId(), mediaId);
                    }
                    context.getContentResolver().delete(ProviderUris.ASSETS_MEDIA_TABLE_URI, "assetmedia__id=?", new String[]{id + ""});
                }

            }
        } catch (RetrofitError e) {
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                throw e; // network errors are passed on as they are
            }
            Response response = e.getResponse();
            if (response == null) {
                throw e;
            }
            switch (response.getStatus()) {
                case 401:
                    throw e;
                case 422:
                    throw e;
                case 403: // forbidden
                    throw e;
                case 404:
                    markSynced(context, ProviderUris.ASSETS_MEDIA_TABLE_URI, "assetmedia__id", "assetmedia_syncStatus", id);
                    break;
                default:
                    throw e;
            }
        }

    }

    /**
     * Synchronizes an audit from the local database to the remote server
     *
     * @param context
     *         The context of the calling component (used for the content provider)
     * @param id
     *         The internal ID of the audit in the local database
     */
    public static void syncAudit(Context context, long id) {
        if (!markSyncStarted(context, ProviderUris.AUDITS_URI,
                "audit__id", "audit_syncStatus", id)) {

            return;
        }

        // read the audit from the local db
        RemoteAudit audit = null;

        Cursor cursor = context.getContentResolver().query(
                ProviderUris.FACILITY_AUDITS_URI, ArrayUtils
                        .concatArrays(FacilityTable.ALL_COLUMNS,
                                AuditTable.ALL_COLUMNS),
                "audit__id=?", new String[]{AppUtils
                        .concatLongString(id, "")}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    RemoteFacility remoteFacility = new RemoteFacility(cursor);

                    audit = new RemoteAudit(cursor);
                    audit.setFacility(remoteFacility);
                }
            } finally {
                cursor.close();
            }
        }

        if (audit == null) {
            return;
        }

        // get all the tags associated with the audit
        cursor = context.getContentResolver().query(ProviderUris.AUDIT_TAGS_URI, new String[]{"tag_tagId"},
                "auditTag_localAuditId=?",
                new String[]{AppUtils.concatLongString(id, "")}, null);

        // tagIds stays null when the query gives no cursor, and becomes an empty list when the
        // audit has no tags.
        ArrayList<Long> tagIds = null;
        if (cursor != null) {
            try {
                tagIds = new ArrayList<>();
                tagIds.ensureCapacity(cursor.getCount());
                while (cursor.moveToNext()) {
                    tagIds.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }

        audit.setTagIds(tagIds);

        // user model will be used for signature
        RemoteUser remoteUser = UserSession.INSTANCE.getUser();

        CreateAuditClient createService = ApiClient.INSTANCE.createService(CreateAuditClient.class);
        UpdateAuditClient updateOpenAuditService = ApiClient.INSTANCE.createService(UpdateAuditClient.class);
        UpdateArchivedAuditClient updateArchivedAuditClient = ApiClient.INSTANCE.createService(UpdateArchivedAuditClient.class);

        CompleteAuditClient completeOpenAuditService = ApiClient.INSTANCE.createService(CompleteAuditClient.class);
        CompleteArchivedAuditClient completeArchivedAuditClient = ApiClient.INSTANCE.createService(CompleteArchivedAuditClient.class);

        DeleteAuditClient deleteService = ApiClient.INSTANCE.createService(DeleteAuditClient.class);

        // A one-element array lets the anonymous request classes below read the id that the create
        // branch assigns later. A plain local variable would have to be effectively final.
        final Long[] auditId = {audit.getAuditId()}; // null if the audit hasn't been created on the server yet
        Long facilityId = audit.getFacility().getFacilityId();
        try {
            if(audit.getFacility().getFacilityId()!=null){

                // The server delete is sent only if the audit was ever created there. The local
                // row is removed only if that call did not throw.
                if (audit.getIsDeleted()) {
                    if (auditId[0] != null) {
                        deleteService.deleteAudit(audit.getFacility().getFacilityId(), auditId[0]);
                    }

                    // removing the audit from the local database
                    context.getContentResolver().delete(ProviderUris.AUDITS_URI,
                            "audit__id=?", new String[]{id + ""});

                } else {
                    if (auditId[0] == null) {
                        LogManager.logAction("Offline create Audit sync from database", "Create offline sync", SyncHelpers.class.getCanonicalName());
                        final long facilityListLockId = audit.getFacility().getFacilityId();
                        // Audit creates are serialized per facility server id, and the new id is
                        // written back under the lock.
                        Lock lock = KeyedLocks.INSTANCE.getLock(LockType.AUDIT_LIST, facilityListLockId);

                        // If the object is new, call create, then update the audit id
                        lock.lock();
                        try {

                            //Loading the company fields before creating the audit.
                            audit.setAuditCompanyCustomFields(loadCustomFields(context, id));

                            AuditContainer auditContainer = createService.createAudit(facilityId, new AuditContainer(audit));
                            auditId[0] = auditContainer.getAudit().getAuditId(); // Get the new ID

                            List<RemoteAuditCompanyCustomField> mAuditCompanyCustomFieldList = auditContainer.getAudit().getAuditCompanyCustomFields();

                            // Store the new ID from the server in the db
                            ContentValues values = new ContentValues();
                            values.put("audit_auditId", auditId[0]);
                            context.getContentResolver().update(
                                    ProviderUris.AUDITS_URI, values,
                                    "audit__id=?",
                                    new String[]{id + ""});

                            // Loop to set the company custom field Id in the audit local custom field items.
                            if (mAuditCompanyCustomFieldList != null) {
                                // Server custom field ids are copied onto the local rows matched
                                // by local audit id and template field id. Entries returned
                                // without a template field id cannot be matched and are skipped.
                                for (RemoteAuditCompanyCustomField remoteAuditCompanyCustomField : mAuditCompanyCustomFieldList) {
                                    if (remoteAuditCompanyCustomField.getCheckListCompanyFieldId() == null) {
                                        continue;
                                    }

                                    values.clear();
                                    values.put("auditCompanyCustomField_customFieldID",
                                            remoteAuditCompanyCustomField.getId());

                                    context.getContentResolver().update(
                                            ProviderUris.AUDIT_COMPANY_CUSTOM_FIELDS_URI, values,
                                            "auditCompanyCustomField_auditID=? AND auditCompanyCustomField_templateCustomFieldID=?",
                                            new String[]{id + "", remoteAuditCompanyCustomField.getCheckListCompanyFieldId() + ""});
                                }
                            }
                        } finally {
                            lock.unlock();
                        }
                    } else {
                        // Else, just update the item
                        final RemoteAudit patchedAudit = audit;
                        final long finalFacilityId = facilityId;
                        executeWithArchiveFallback(auditId[0], new ArchivableRequest<Object>() {
                            @Override public Object live() {
                                //Loading the company fields before updating the audit.
                                patchedAudit.setAuditCompanyCustomFields(loadCleanedCustomFields(
                                        context, id));
                                AuditContainer auditContainer = new AuditContainer(patchedAudit);

                                LogManager.logAction("Offline Update Audit sync from database", "Update offline sync", SyncHelpers.class.getCanonicalName());

                                return updateOpenAuditService.updateAudit(finalFacilityId, auditId[0], auditContainer);
                            }

                            @Override public Object archived() {
                                //Loading the company fields before updating the audit.
                                patchedAudit.setAuditCompanyCustomFields(loadCleanedCustomFields(
                                        context, id));
                                AuditContainer auditContainer = new AuditContainer(patchedAudit);

                                LogManager.logAction("Offline Arichved Audit sync from database", "Archived offline sync", SyncHelpers.class.getCanonicalName());

                                return updateArchivedAuditClient.updateAudit(finalFacilityId, auditId[0],auditContainer);
                            }
                        });
                    }

                    // The audit is completed only after the create or update above has succeeded,
                    // so the complete call always has a server id to target.
                    if (audit.getSignatureBase64() != null) {
                        // The file name is the user's first name with spaces removed plus ".png",
                        // e.g. "A B" gives "AB.png". Without a first name it is "signature.png".
                        String filename = remoteUser.getFirstName();

                        if (filename != null) {
                            filename = filename.replace(" ", "") + ".png";
                        } else {
                            filename = "signature.png";
                        }

                        final SignatureContainer signatureContainer = new SignatureContainer(
                                new RemoteSignature(audit
                                        .getSignatureBase64(), filename));
                        final long finalFacilityId1 = facilityId;

                        executeWithArchiveFallback(auditId[0], new ArchivableRequest<Object>() {
                            @Override public Object live() {
                                LogManager.logAction("Offline Complete  Audit sync from database", "Complete  offline sync", SyncHelpers.class.getCanonicalName());

                                return completeOpenAuditService.completeAudit(finalFacilityId1,
                                        auditId[0], signatureContainer);
                            }

                            @Override public Object archived() {
                                LogManager.logAction("Offline Complete Archived Audit sync from database", "Complete Archived offline sync", SyncHelpers.class.getCanonicalName());

                                return completeArchivedAuditClient.completeAudit(finalFacilityId1,
                                        auditId[0], signatureContainer);
                            }
                        });

                        // After completion on the server, the state becomes "complete" and the
                        // stored signature is cleared. A later sync of this audit then skips the
                        // complete request.
                        ContentValues values = new ContentValues();
                        values.put("audit_state", "complete");
                        values.putNull("audit_signatureBase64");

                        context.getContentResolver().update(ProviderUris.AUDITS_URI, values,
                                "audit__id=?",
                                new String[]{id + ""});
                    }

                    // Mark as synced if there was no error while syncing up to the server
                    markSynced(context, ProviderUris.AUDITS_URI,
                            "audit__id", "audit_syncStatus", id);
                }

            }
        } catch (RetrofitError e) {
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                throw e; // network errors are passed on as they are
            }
            Response response = e.getResponse();
            if (response == null) {
                throw e;
            }
            switch (response.getStatus()) {
                case 401:
                    throw e;
                case 422:
                    throw e;
                case 403: // forbidden
                    throw e;
                case 404:
                    markSynced(context, ProviderUris.AUDITS_URI,
                            "audit__id", "audit_syncStatus", id);
                    break;
                default:
                    throw e;
            }
        }

    }

    /**
     * Runs the request against the live endpoints, or the archived ones if the audit is known to be
     * archived, and switches to the other kind when the server answers 404
     */
    public static <T> T executeWithArchiveFallback(final long auditId,
                                                    ArchivableRequest<T> callback) {
        // archivedAudits holds server audit ids that last succeeded on the archived endpoints, so
        // later requests for those audits try archived first. Only a 404 triggers a switch. The
        // other endpoint is tried once, and if it also fails, that error propagates and the set is
        // left unchanged.
        boolean wasArchived = archivedAudits.contains(auditId);

        try {
            return wasArchived ? callback.archived() : callback.live();
        } catch (RetrofitError e) {
            final Response response = e.getResponse();
            // A status other than 404, or a failure with no response at all such as a network
            // error, is passed on without trying the other endpoint.
            if (response == null || response.getStatus() != 404) {
                throw e;
            }

            if (!wasArchived) {
                // not found on the live endpoint; retry the archived endpoint
                T result = callback.archived();
                // The set changes only after the retry has succeeded. A failed retry leaves the
                // audit on the side it was on.
                archivedAudits.add(auditId);
                return result;
            } else {
                // likely unarchived remotely; retry live endpoint
                T result = callback.live();
                archivedAudits.remove(auditId);
                return result;
            }
        }
    }
    /**
     * Synchronizes an audit item from the local database to the remote server
     *
     * @param context
     *         The context of the calling component (used for the content provider)
     * @param id
     *         The internal ID of the audit item in the local database
     */
    public static void syncAuditItem(Context context, long id) {
        if (!markSyncStarted(context, ProviderUris.AUDIT_ITEMS_URI, "auditItem__id", "auditItem_syncStatus", id)) {
            // The work had already been done
            return;
        }

        // read the item from the local db
        RemoteAuditItem item = null;


        Cursor c = context.getContentResolver().query(ProviderUris.FACILITY_AUDIT_ITEMS_URI, ArrayUtils
                .concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS, AuditItemTable.ALL_COLUMNS),
                "auditItem__id=?", new String[]{AppUtils
                        .concatLongString(id, "")}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    RemoteFacility remoteFacility = new RemoteFacility(c);

                    item = new RemoteAuditItem(c);
                    RemoteAudit remoteAudit = new RemoteAudit(c);
                    remoteAudit.setFacility(remoteFacility);

                    item.setAudit(remoteAudit);
                }
            } finally {
                c.close();
            }
        }

        if (item == null) {
            return;
        }

        CreateAuditItemClient createService = ApiClient.INSTANCE.createService(CreateAuditItemClient.class);
        CreateArchivedAuditItemClient createArchivedService = ApiClient.INSTANCE.createService(CreateArchivedAuditItemClient.class);
        UpdateAuditItemClient updateService = ApiClient.INSTANCE.createService(UpdateAuditItemClient.class);
        UpdateArchivedAuditItemClient updateArchivedAuditItemClient = ApiClient.INSTANCE.createService(UpdateArchivedAuditItemClient.class);


        DeleteAuditItemClient deleteClient = ApiClient.INSTANCE.createService(DeleteAuditItemClient.class);
        Long auditItemId = item.getAuditItemId();
        final Long auditId = item.getAudit().getAuditId();
        final Long facilityId = item.getAudit().getFacility().getFacilityId();
        try {
            // Both the facility and the audit need server ids. Otherwise nothing is sent and the
            // row stays at 2 (started).
            if(item.getAudit().getFacility().getFacilityId()!=null&&item.getAudit().getAuditId()!=null){
                if (!item.getIsDeleted()) {
                    final AuditItemContainer itemContainer = new AuditItemContainer(item);
                    if (auditItemId == null) {
                        Lock lock = KeyedLocks.auditItemListLock(auditId);

                        lock.lock();
                        try {
                            // If the object is new, call create, then update the audit item id
                            AuditItemContainer container = executeWithArchiveFallback(auditId, new ArchivableRequest<AuditItemContainer>() {
                                @Override public AuditItemContainer live() {
                                    LogManager.logAction("Offline Create Audit item  Audit sync from database", "Create  offline sync", SyncHelpers.class.getCanonicalName());

                                    return createService.createAuditItem(facilityId, auditId, itemContainer);
                                }

                                @Override public AuditItemContainer archived() {
                                    LogManager.logAction("Offline Create Audit item Archived Audit sync from database", "Create Archived offline sync", SyncHelpers.class.getCanonicalName());

                                    return createArchivedService.createAuditItem(facilityId, auditId, itemContainer);
                                }
                            });
                            long newAuditItemId = container.getAuditItem().getAuditItemId();


                            // Get the new ID from the server and put it in the db
                            ContentValues values = new ContentValues();
                            // This column holds the item's server id, as read back by
                            // getAuditItemId for later updates and deletes.
                            values.put("auditItem_checklistItemId", newAuditItemId);
                            context.getContentResolver().update(ProviderUris.AUDIT_ITEMS_URI, values, "auditItem__id=?", new String[]{id + ""});
                        } finally {
                            lock.unlock();
                        }
                    } else {
                        // Else, just update the item
                        final long auditItemIdFinal = auditItemId;
                        executeWithArchiveFallback(auditId, new ArchivableRequest<Object>() {
                            @Override public Object live() {
                                LogManager.logAction("Offline Update Audit item  Audit sync from database", "Update offline sync", SyncHelpers.class.getCanonicalName());

                                return updateService.updateAuditItem(facilityId, auditId,
                                        auditItemIdFinal, itemContainer);
                            }

                            @Override public Object archived() {
                                LogManager.logAction("Offline Update Archived Audit item  Audit sync from database", "Update Archived offline sync", SyncHelpers.class.getCanonicalName());

                                return updateArchivedAuditItemClient.updateAuditItem(facilityId,
                                        auditId, auditItemIdFinal, itemContainer);
                            }
                        });
                    }

                    // Mark as synced if there was no error while syncing up to the server
                    markSynced(context, ProviderUris.AUDIT_ITEMS_URI, "auditItem__id", "auditItem_syncStatus", id);
                } else {
                    if (auditItemId != null) {
                        deleteClient.deleteAuditItem(item.getAudit().getFacility().getFacilityId(), item.getAudit().getAuditId(), auditItemId);
                    }
                    context.getContentResolver().delete(ProviderUris.AUDIT_ITEMS_URI, "auditItem__id=?", new String[]{id + ""});
                }

            }
        } catch (RetrofitError e) {
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                throw e; // network errors are passed on as they are
            }
            Response response = e.getResponse();
            if (response == null) {
                throw e;
            }
            switch (response.getStatus()) {
                case 401:
                    throw e;
                case 422:
                    throw e;
                case 403: // forbidden
                    throw e;
                case 404:
                    markSynced(context, ProviderUris.AUDIT_ITEMS_URI, "auditItem__id", "auditItem_syncStatus", id);
                    break;
                default:
                    throw e;
            }
        }

    }

    /**
     * Synchronizes an corrective action from the local database to the remote server
     *
     * @param context
     *         The context of the calling component (used for the content provider)
     * @param id
     *         The internal ID of the corrective action in the local database
     */
    public static void syncCorrectiveAction(Context context, long id) {
        if (!markSyncStarted(context, ProviderUris.CORRECTIVE_ACTION_URI, "corrective_action__id", "corrective_action_syncStatus", id)) {
            // The work had already been done
            return;
        }

        // read the item from the local db
        RemoteCorrectiveAction correctiveAction = null;


        Cursor c = context.getContentResolver().query(ProviderUris.CORRECTIVE_ACTION_URI, ArrayUtils
                        .concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS, AuditItemTable.ALL_COLUMNS, CorrectiveActionTable.ALL_COLUMNS),
                "corrective_action__id=?", new String[]{AppUtils
                        .concatLongString(id, "")}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    RemoteFacility remoteFacility = new RemoteFacility(c);
                    RemoteAudit remoteAudit = new RemoteAudit(c);

                    RemoteAuditItem remoteAuditItem = new RemoteAuditItem(c);
                    correctiveAction = new RemoteCorrectiveAction(c);
                    remoteAudit.setFacility(remoteFacility);
                    remoteAuditItem.setAudit(remoteAudit);

                    correctiveAction.setmItemsAudit(remoteAuditItem);
                }
            } finally {
                c.close();
            }
        }

        if (correctiveAction == null) {
            return;
        }

        RemoteAuditItem remoteAuditItem = correctiveAction.getmItemsAudit();
        RemoteAudit remoteAudit = remoteAuditItem.getAudit();
        RemoteFacility remoteFacility = remoteAudit.getFacility();

        CreateCorrectiveActionClient createService = ApiClient.INSTANCE.createService(CreateCorrectiveActionClient.class);
        UpdateCorrectiveActionClient updateService = ApiClient.INSTANCE.createService(UpdateCorrectiveActionClient.class);
        DeleteCorrectiveActionClient deleteService = ApiClient.INSTANCE.createService(DeleteCorrectiveActionClient.class);

        CompleteCorrectivActionClient completeCorrectivActionClient = ApiClient.INSTANCE.createService(CompleteCorrectivActionClient.class);
        ReOpenCorrectivActionClient reOpenCorrectivActionClient = ApiClient.INSTANCE.createService(ReOpenCorrectivActionClient.class);

        Long caId = correctiveAction.getmCAItemId();

        try {

            // All three parents need server ids. Otherwise nothing is sent and the row stays at 2
            // (started).
            if(remoteFacility.getFacilityId()!=null && remoteAudit.getAuditId()!=null && remoteAuditItem.getAuditItemId()!=null){

                if (!correctiveAction.getIsDeleted()) {
                    if (caId == null) {
                        // If the object is new, call create, then update the corrective action id
                        boolean completed = correctiveAction.getmCompleted() != null && correctiveAction.getmCompleted();
                        String completionNode = correctiveAction.getmCompletionNote() != null ? correctiveAction.getmCompletionNote() : "";

                        LogManager.logAction("Offline Create  Corrective action  sync from database", "Create  offline sync", SyncHelpers.class.getCanonicalName());

                        final Lock auditItemListLock = KeyedLocks.auditItemListLock(remoteAudit.getAuditId());
                        final Lock auditItemLock = KeyedLocks.auditItemLock(remoteAuditItem.getAuditItemId());
                        auditItemListLock.lock();
                        auditItemLock.lock();


                        try {
                            CorrectiveActionContainer container = createService.createCorrectiveAction(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(), new CorrectiveActionContainer(correctiveAction));
                            long ccaItemId = container.getmCorrectiveAction().getmCAItemId();
                            // Get the new ID from the server and put it in the db
                            ContentValues values = new ContentValues();
                            values.put("corrective_action_correctiveActionItemId", ccaItemId);
                            context.getContentResolver().update(ProviderUris.CORRECTIVE_ACTION_URI, values, "corrective_action__id=?", new String[]{id + ""});
                            // Observers re-read the row and see the new server id before the
                            // completion request is sent.
                            context.getContentResolver().notifyChange(ProviderUris.CORRECTIVE_ACTION_URI, null);

                            if (completed) {
                                completeCorrectivActionClient.completeCorrectiveAction(
                                        remoteFacility.getFacilityId(),
                                        remoteAudit.getAuditId(),
                                        remoteAuditItem.getAuditItemId(),
                                        ccaItemId, new CompleteCorrectiveActionContainer(completionNode));
                            }
                        }
                        finally {
                            auditItemLock.unlock();
                            auditItemListLock.unlock();
                        }

                    } else {
                        // Else, just update the item
                        updateService.updateCorrectiveAction(remoteFacility.getFacilityId(),
                                remoteAudit.getAuditId(),
                                remoteAuditItem.getAuditItemId(),
                                caId,
                                new CorrectiveActionContainer(correctiveAction));
                        try {

                             // A null completed flag counts as not completed, so the action is
                             // reopened.
                             if (Boolean.TRUE.equals(correctiveAction.getmCompleted())) {
                                completeCorrectivActionClient.completeCorrectiveAction(
                                        remoteFacility.getFacilityId(),
                                        remoteAudit.getAuditId(),
                                        remoteAuditItem.getAuditItemId(),
                                        correctiveAction.getmCAItemId(),
                                        new CompleteCorrectiveActionContainer(correctiveAction.getmCompletionNote()));
                            } else {
                                reOpenCorrectivActionClient.reopenCorrectiveAction(
                                        remoteFacility.getFacilityId(),
                                        remoteAudit.getAuditId(),
                                        remoteAuditItem.getAuditItemId(),
                                        correctiveAction.getmCAItemId(),
                                        new CompleteCorrectiveActionContainer(correctiveAction.getmCompletionNote()));
                            }
                        } catch (RetrofitError e) {
                            // A RetrofitError from complete or reopen reaches the outer handler,
                            // so the 404 rule and the rethrown statuses apply to it as well. Any
                            // other exception is swallowed, and the row is still marked synced
                            // below.
                            throw e;
                        } catch (Exception e) {
                            // other failures of the complete/reopen call are ignored
                            e.getMessage();
                        }
                    }


                    // Mark as synced if there was no error while syncing up to the server
                    markSynced(context, ProviderUris.CORRECTIVE_ACTION_URI, "corrective_action__id", "corrective_action_syncStatus", id);
                } else {
                    if (caId != null) {
                        deleteService.detletCorrectiveAction(remoteFacility.getFacilityId(), remoteAudit.getAuditId(), remoteAuditItem.getAuditItemId(),
                                correctiveAction.getmCAItemId());
                    }

                    // A deleted corrective action is only marked synced here and its local row is
                    // kept. The other entity types delete their row after the server delete.
                    markSynced(context, ProviderUris.CORRECTIVE_ACTION_URI, "corrective_action__id", "corrective_action_syncStatus", id);

                }

            }
        } catch (RetrofitError e) {
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                throw e; // network errors are passed on as they are
            }
            Response response = e.getResponse();
            if (response == null) {
                throw e;
            }
            switch (response.getStatus()) {
                case 401:
                    throw e;
                case 422:
                    throw e;
                case 403: // forbidden
                    throw e;
                case 404:
                    markSynced(context, ProviderUris.CORRECTIVE_ACTION_URI, "corrective_action__id", "corrective_action_syncStatus", id);
                    break;
                default:
                    throw e;
            }
        }

    }

    /**
     * Synchronizes an CorrectiveActionMedia item from the local database to the remote server
     *
     * @param context
     *         The context of the calling component (used for the content provider)
     * @param id
     *         The internal ID of the CorrectiveActionMedia in the local database
     */
    public static void syncCorrectiveActionMedia(Context context, long id) {
        if (!markSyncStarted(context, ProviderUris.CA_MEDIA_TABLE_URI, "camedia__id", "camedia_syncStatus", id)) {
            // The work had already been done
            return;
        }

        RemoteMedia media = null;

        Cursor c = context.getContentResolver().query(ProviderUris.CA_MEDIA_TABLE_URI, ArrayUtils
                        .concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS, AuditItemTable.ALL_COLUMNS, CorrectiveActionTable.ALL_COLUMNS, CaMediaTable.ALL_COLUMNS, MediaContentTable.ALL_COLUMNS),
                "camedia__id=?", new String[]{AppUtils
                        .concatLongString(id, "")}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    RemoteFacility remoteFacility = new RemoteFacility(c);
                    RemoteAudit remoteAudit = new RemoteAudit(c);
                    RemoteAuditItem remoteAuditItem = new RemoteAuditItem(c);
                    RemoteCorrectiveAction remoteCorrectiveAction = new RemoteCorrectiveAction(c);
                    media = new RemoteMedia(c,2);
                    MediaContent content = new MediaContent(c);

                    remoteAudit.setFacility(remoteFacility);
                    remoteAuditItem.setAudit(remoteAudit);
                    remoteCorrectiveAction.setmItemsAudit(remoteAuditItem);

                    media.setmCorrectiveAction(remoteCorrectiveAction);

                    media.setMediaContent(content);
                }
            } finally {
                c.close();
            }
        }

        if (media == null) {
            return;
        }
        final MediaContent mediaContent = media.getMediaContent();

        final RemoteCorrectiveAction correctiveAction = media.getmCorrectiveAction();

        final RemoteAuditItem auditItem = correctiveAction.getmItemsAudit();
        final RemoteAudit audit = auditItem.getAudit();
        final RemoteFacility facility = audit.getFacility();

        com.belmenix.audit.retrofit.clients.correctiveaction.media.CreateMediaClient createService = ApiClient.INSTANCE.createService(com.belmenix.audit.retrofit.clients.correctiveaction.media.CreateMediaClient.class);
        com.belmenix.audit.retrofit.clients.correctiveaction.media.UpdateMediaClient updateService = ApiClient.INSTANCE.createService(com.belmenix.audit.retrofit.clients.correctiveaction.media.UpdateMediaClient.class);
        com.belmenix.audit.retrofit.clients.correctiveaction.media.DeleteMediaClient deleteService = ApiClient.INSTANCE.createService(com.belmenix.audit.retrofit.clients.correctiveaction.media.DeleteMediaClient.class);
        Long mediaId = media.getMediaId();
        try {
            // The facility, audit, item and corrective action must all have server ids. Otherwise
            // nothing is sent and the row stays at 2 (started).
            if(facility.getFacilityId()!=null && audit.getAuditId()!=null && auditItem.getAuditItemId()!=null && correctiveAction.getmCAItemId()!=null){
                if (!media.getIsDeleted()) {
                    // We only want to send up the base64 if it hasn't been added or
                    // if the caller wants to change the content (denoted by mIsOnluNameUpdate==false)
                    if (mediaId == null || media.getmIsOnluNameUpdate()==null || !media.getmIsOnluNameUpdate()) {
                        media.setContent(encodeFileToBase64(mediaContent.getPath()));
                    }

                    if (mediaId == null) {
                        LogManager.logAction("Offline Create  Media Corrective Action sync from database", "Create  offline sync", SyncHelpers.class.getCanonicalName());
                        Lock auditItemListLock = KeyedLocks.auditItemListLock(audit.getAuditId());
                        // Same order as the other create paths: list lock first, then item lock,
                        // released in reverse.
                        Lock auditItemLock = KeyedLocks.auditItemLock(auditItem.getAuditItemId());

                        auditItemListLock.lock();
                        auditItemLock.lock();
                        try {
                            MediaContainer mediaResp = createService.createMedia(
                                    facility.getFacilityId(),
                                    audit.getAuditId(),
                                    auditItem.getAuditItemId(),
                                    media.getmCorrectiveAction().getmCAItemId(),
                                    new MediaRequestContainer(media));
                            long id2 = mediaResp.getMedia().getMediaId();

                            String personImageUrlString = mediaResp.getMedia().getFileContainer().getFile().getOriginalUrl();

                            // Get the new ID from the server and put it in the db
                            ContentValues values = new ContentValues();
                            values.put("camedia_mediaId", id2);
                            values.put("camedia_originalUrl", personImageUrlString);

                            context.getContentResolver().update(ProviderUris.CA_MEDIA_TABLE_URI, values, "camedia__id=?", new String[]{id + ""});
                            // Observers re-read the row and see the new server id and URL.
                            context.getContentResolver().notifyChange(ProviderUris.CA_MEDIA_TABLE_URI, null);

                        } finally {
                            auditItemLock.unlock();
                            auditItemListLock.unlock();
                        }
                    } else {
                        final String mediaName = media.getName();

                        if (media.getmIsOnluNameUpdate() != null && media.getmIsOnluNameUpdate()) {
                            LogManager.logAction("Offline Update  Media Name for CorrectiveAction sync from database", "Update  offline sync", SyncHelpers.class.getCanonicalName());
                            updateService.updateMedia(
                                    facility.getFacilityId(),
                                    audit.getAuditId(),
                                    auditItem.getAuditItemId(),
                                    correctiveAction.getmCAItemId(),
                                    media.getMediaId(),
                                    new MediaRequestContainerName(mediaName));


                        } else {
                            RemotePutMedia remotePutMedia = new RemotePutMedia();
                            remotePutMedia.setContentType(media.getContentType());
                            remotePutMedia.setContent(media.getContent());
                            remotePutMedia.setName(getMediaFileName(media));
                            updateService.updateMedia(
                                    facility.getFacilityId(),
                                    audit.getAuditId(),
                                    auditItem.getAuditItemId(),
                                    correctiveAction.getmCAItemId(),
                                    media.getMediaId(),
                                    new MediaRequestPutContainer(remotePutMedia, mediaName));

                        }
                    }

                    // Mark as synced if there was no error while syncing up to the server
                    markSynced(context, ProviderUris.CA_MEDIA_TABLE_URI, "camedia__id", "camedia_syncStatus", id);

                } else {
                    if (mediaId != null) {
                        LogManager.logAction("Offline Delete  Media CorrectiveAction  sync from database", "Delete offline sync", SyncHelpers.class.getCanonicalName());
                        deleteService.deleteMedia(facility.getFacilityId(), audit.getAuditId(), auditItem.getAuditItemId(), correctiveAction.getmCAItemId(), media.getMediaId());
                    }
                    context.getContentResolver().delete(ProviderUris.CA_MEDIA_TABLE_URI, "camedia__id=?", new String[]{id + ""});
                }

            }
        } catch (RetrofitError e) {
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                throw e; // network errors are passed on as they are
            }
            Response response = e.getResponse();
            if (response == null) {
                throw e;
            }
            switch (response.getStatus()) {
                case 401:
                    throw e;
                case 422:
                    throw e;
                case 403: // forbidden
                    throw e;
                case 404:
                    markSynced(context, ProviderUris.CA_MEDIA_TABLE_URI, "camedia__id", "camedia_syncStatus", id);
                    break;
                default:
                    throw e;
            }
        }

    }

    /**
     * Synchronizes an facilites item from the local database to the remote server
     *
     * @param context
     *         The context of the calling component (used for the content provider)
     * @param id
     *         The internal ID of the facility item in the local database
     */
    public static void syncFacility(Context context, long id) {
        if (!markSyncStarted(context, ProviderUris.FACILITIES_URI, "facility__id", "facility_syncStatus", id)) {
            // The work had already been done
            return;
        }

        // read the item from the local db
        RemoteFacility facility = null;


        Cursor c = context.getContentResolver().query(ProviderUris.FACILITIES_URI, FacilityTable.ALL_COLUMNS, "facility__id=?", new String[]{AppUtils
                .concatLongString(id, "")}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {

                    facility = new RemoteFacility(c);
                }
            } finally {
                c.close();
            }
        }

        if (facility == null) {
            return;
        }

        CreateFacilityClient createService = ApiClient.INSTANCE.createService(CreateFacilityClient.class);
        UpdateFacilityClient updateService = ApiClient.INSTANCE.createService(UpdateFacilityClient.class);
        DeleteFacilityClient deleteService = ApiClient.INSTANCE.createService(DeleteFacilityClient.class);

        // The facility has no parent, so whether its server id is null alone decides between
        // create and update.
        Long facilityId = facility.getFacilityId();
        try {
            // sync up the object
            if (!facility.getIsDeleted()) {
                Long facilityItemId = facility.getFacilityId();
                if (facilityItemId == null) {
                    // If the object is new, call create, then update the facility id
                    LogManager.logAction("Offline create Facility sync from database", "Create offline sync", SyncHelpers.class.getCanonicalName());

                    // Key 0 is one lock shared by all facility creates, since a new facility has
                    // no parent id to key on.
                    Lock lock = KeyedLocks.INSTANCE.getLock(LockType.FACILITY_LIST, 0L);
                    lock.lock();
                    try {
                        long newFacilityId = createService.createFacility(new FacilityContainer(facility)).getFacility().getFacilityId();
                        // Get the new ID from the server and put it in the db
                        ContentValues values = new ContentValues();
                        values.put("facility_facilityId", newFacilityId);
                        context.getContentResolver().update(ProviderUris.FACILITIES_URI, values, "facility__id=?", new String[]{id + ""});
                    } finally {
                        lock.unlock();
                    }
                } else {
                    LogManager.logAction("Offline Update Facility sync from database", "Update offline sync", SyncHelpers.class.getCanonicalName());

                    updateService.updateFacility(facilityItemId, new FacilityContainer(facility));
                }

                // Mark as synced if there was no error while syncing up to the server
                markSynced(context, ProviderUris.FACILITIES_URI, "facility__id", "facility_syncStatus", id);
            } else {
                if (facilityId != null) {
                    LogManager.logAction("Offline Delete Facility sync from database", "Delete offline sync", SyncHelpers.class.getCanonicalName());
                    deleteService.deleteFacility(facilityId);
                }
                context.getContentResolver().delete(ProviderUris.FACILITIES_URI, "facility__id=?", new String[]{id + ""});
            }
        } catch (RetrofitError e) {
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                throw e; // network errors are passed on as they are
            }
            Response response = e.getResponse();
            if (response == null) {
                throw e;
            }
            switch (response.getStatus()) {
                case 401:
                    throw e;
                case 422: {

                    // The body is read as JSON with an "errors" object holding
                    // "existing_facility_id". An empty or unreadable body, invalid JSON or a
                    // missing key rethrows the original error.
                    String errorBody = readErrorBody(e);
                    if (errorBody == null) {
                        throw e;
                    }
                    try {
                        JSONObject errorJson = new JSONObject(errorBody);
                        JSONObject errorsJson = errorJson.getJSONObject("errors");
                        long existingFacilityId = errorsJson.getLong("existing_facility_id");

                        // A non-zero id means the facility already exists on the server. The row
                        // adopts that id, so the requeued job sends an update instead of a create.
                        // Zero means it is created again under a new name: "Depot" becomes
                        // "Depot_duplicate", and a second conflict gives
                        // "Depot_duplicate_duplicate".
                        if (existingFacilityId != 0) {
                            facility.setFacilityId(existingFacilityId);
                        } else {
                            facility.setName(facility.getName() + "_duplicate");
                        }
                    } catch (JSONException je) {
                        throw e;
                    }


                    // duplicate facilty
                    ContentValues values = new ContentValues();
                    // Status 1 (queued) is not 0, so the job added below can claim the row again.
                    // The row is not marked synced here; the requeued job does that after its own
                    // request succeeds.
                    facility.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                    facility.populateContentValues(values);

                    context.getContentResolver().update(ProviderUris.FACILITIES_URI, values,
                            "facility__id=?", new String[]{AppUtils
                                    .concatLongString(id, "")});


                    Context ctx = context.getApplicationContext();
                    // The job keeps only the application context, like the enqueue methods.
                    queue.add(() -> syncFacility(ctx, id));

                    // Audit rows are read together with facility columns, so their observers are
                    // told about the changed facility too.
                    context.getContentResolver().notifyChange(ProviderUris.AUDITS_URI, null, true);
                    context.getContentResolver().notifyChange(ProviderUris.FACILITY_AUDITS_URI, null, true);
                    context.getContentResolver().notifyChange(ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, true);
                }
                break;

                case 403: // forbidden
                    throw e;
                case 404:
                    markSynced(context, ProviderUris.FACILITIES_URI, "facility__id", "facility_syncStatus", id);
                    break;


                default:
                    throw e;
            }
        }

    }

public static String readErrorBody(RetrofitError e) {
        try {
            InputStream in = e.getResponse().getBody().in();
            // "\\A" matches only at the start of the input, so the scanner returns the whole body
            // as one token. An empty body gives "". Any failure, including a missing response or
            // body, gives null.
            Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * Synchronizes an InternalAction from the local database to the remote server
     *
     * @param context
     *         The context of the calling component (used for the content provider)
     * @param id
     *         The internal ID of the internal action in the local database
     */
    public static void syncInternalAction(Context context, long id) {
        // Rows of this table are matched by internalaction_actionId, both for the claim and for
        // the read below.
        if (!markSyncStarted(context, ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI, "internalaction_actionId", "internalaction_syncStatus", id)) {
            // The work had already been done
            return;
        }

        // read the item from the local db
        RemoteInternalActionsItems remoteInternalActionsItems = null;

        Cursor c = context.getContentResolver().query(ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI, InternalActionTable.ALL_COLUMNS,
                "internalaction_actionId=?", new String[]{AppUtils
                        .concatLongString(id, "")}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    remoteInternalActionsItems = new RemoteInternalActionsItems(c);
                }
            } finally {
                c.close();
            }
        }

        if (remoteInternalActionsItems == null) {
            return;
        }

        final SaveInternalActionsContainer saveInternalActionsContainer = new SaveInternalActionsContainer();
        final SaveInternalActionsModel model = new SaveInternalActionsModel();
        model.setNote(remoteInternalActionsItems.getmCompleteNote());
        saveInternalActionsContainer.setCompletion(model);


        final Long internalActionId = remoteInternalActionsItems.getmActionId();


     try {
            try {
                SaveInternalAction saveInternalCaCompleteAction = ApiClient.INSTANCE.createService(SaveInternalAction.class);
                Response url = saveInternalCaCompleteAction.saveInternalAction(internalActionId, saveInternalActionsContainer);
                RemoteSaveInternalActionResponse remoteSaveInternalActionResponse = ContainerParser.parse(url, RemoteSaveInternalActionResponse.class);
                url.getUrl();
                remoteSaveInternalActionResponse.getmCreatedAt();

            } catch (RetrofitError e) {
                // Only Retrofit errors reach the status handling below. Any other failure, such as
                // the response not parsing, is swallowed and the row is still marked synced.
                throw e;
            } catch (Exception e) {
                // other failures of the request are ignored
                e.getMessage();
            }

            markSynced(context, ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI, "internalaction_actionId",
                    "internalaction_syncStatus", id);

        } catch (RetrofitError e) {
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                throw e; // network errors are passed on as they are
            }
            Response response = e.getResponse();
            if (response == null) {
                throw e;
            }
            switch (response.getStatus()) {
                case 401:
                    throw e;
                case 422:
                    throw e;
                case 403: // forbidden
                    throw e;
                case 404:
                    markSynced(context, ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI, "internalaction_actionId", "internalaction_syncStatus", id);
                    break;
                default:
                    throw e;
            }
        }

    }


    /**
     * Synchronizes an AuditItemMedia item from the local database to the remote server
     *
     * @param context
     *         The context of the calling component (used for the content provider)
     * @param id
     *         The internal ID of the AuditItemMedia in the local database
     */
    public static void syncAuditItemMedia(Context context, long id) {
        if (!markSyncStarted(context, ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, "media__id", "media_syncStatus", id)) {
            // The work had already been done
            return;
        }

        RemoteMedia media = null;

        Cursor c = context.getContentResolver().query(ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, ArrayUtils
                        .concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS, AuditItemTable.ALL_COLUMNS, MediaTable.ALL_COLUMNS,MediaContentTable.ALL_COLUMNS),
                "media__id=?", new String[]{AppUtils
                        .concatLongString(id, "")}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    RemoteFacility remoteFacility = new RemoteFacility(c);
                    RemoteAudit remoteAudit = new RemoteAudit(c);
                    RemoteAuditItem remoteAuditItem = new RemoteAuditItem(c);
                    media = new RemoteMedia(c);
                    MediaContent content = new MediaContent(c);

                    remoteAudit.setFacility(remoteFacility);
                    remoteAuditItem.setAudit(remoteAudit);

                    media.setAuditItem(remoteAuditItem);
                    media.setMediaContent(content);

                }
            } finally {
                c.close();
            }
        }

        if (media == null) {
            return;
        }

        final MediaContent mediaContent = media.getMediaContent();


        final RemoteAuditItem auditItem = media.getAuditItem();
        final RemoteAudit audit = auditItem.getAudit();
        final RemoteFacility facility = audit.getFacility();

        com.belmenix.audit.retrofit.clients.files.CreateMediaClient createService = ApiClient.INSTANCE.createService(com.belmenix.audit.retrofit.clients.files.CreateMediaClient.class);
        CreateArchivedMediaClient createArchivedService = ApiClient.INSTANCE
                .createService(CreateArchivedMediaClient.class);
        com.belmenix.audit.retrofit.clients.files.UpdateMediaClient updateService = ApiClient.INSTANCE.createService(com.belmenix.audit.retrofit.clients.files.UpdateMediaClient.class);
        UpdateArchivedMediaClient updateArchiveService = ApiClient.INSTANCE
                .createService(UpdateArchivedMediaClient.class);
        com.belmenix.audit.retrofit.clients.files.DeleteMediaClient deleteService = ApiClient.INSTANCE.createService(com.belmenix.audit.retrofit.clients.files.DeleteMediaClient.class);
        // Final locals so the anonymous requests below can use them.
        final Long mediaId = media.getMediaId();
        final Long auditItemId = auditItem.getAuditItemId();
        final Long auditId = audit.getAuditId();
        final Long facilityId = facility.getFacilityId();
        try {
            // The facility, audit and item need server ids. Otherwise nothing is sent and the row
            // stays at 2 (started).
            if(facility.getFacilityId()!=null && audit.getAuditId()!=null && auditItem.getAuditItemId()!=null) {
                if (!media.getIsDeleted()) {
                    // We only want to send up the base64 if it hasn't been added or
                    // if the caller wants to change the content (denoted by mIsOnluNameUpdate==false)
                    if (mediaId == null || media.getmIsOnluNameUpdate()==null || !media.getmIsOnluNameUpdate()) {
                        media.setContent(encodeFileToBase64(mediaContent.getPath()));
                    }

                    if (mediaId == null) {

                        final Lock auditItemListLock = KeyedLocks.auditItemListLock(auditId);
                        final Lock auditItemLock = KeyedLocks.auditItemLock(auditItemId);

                        auditItemListLock.lock();
                        auditItemLock.lock();
                        try {

                            MediaRequestContainer mediaRequestContainer = new MediaRequestContainer(
                                    media);
                            // Media is created through the archive fallback, keyed by the audit's
                            // server id, like the audit item requests.
                            MediaContainer mediaResp = executeWithArchiveFallback(auditId, new ArchivableRequest<MediaContainer>() {
                                @Override public MediaContainer live() {
                                    LogManager
                                            .logAction("Offline Create  Media  sync from database", "Create  offline sync", SyncHelpers.class.getCanonicalName());

                                    return createService.createMedia(facilityId, auditId,
                                            auditItemId, mediaRequestContainer);
                                }

                                @Override public MediaContainer archived() {
                                    LogManager.logAction("Offline Create Archived Media  sync from database", "Create Archived offline sync", SyncHelpers.class.getCanonicalName());

                                    return createArchivedService.createMedia(facilityId, auditId,
                                            auditItemId, mediaRequestContainer);
                                }
                            });


                             long id2 = mediaResp.getMedia().getMediaId();

                             String personImageUrlString = mediaResp.getMedia().getFileContainer().getFile().getOriginalUrl();

                            // Get the new ID from the server and put it in the db
                            ContentValues values = new ContentValues();
                            values.put("media_mediaId", id2);
                            values.put("media_originalUrl", personImageUrlString);

                            context.getContentResolver().update(ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, values, "media__id=?", new String[]{id + ""});

                        } finally {
                            auditItemLock.unlock();
                            auditItemListLock.unlock();
                        }
                    } else {
                        final String mediaName = media.getName();
                        if (media.getmIsOnluNameUpdate() != null && media.getmIsOnluNameUpdate()) {
                            final MediaRequestContainerName patchedMedia = new MediaRequestContainerName(mediaName);

                            executeWithArchiveFallback(auditId, new ArchivableRequest<Object>() {
                                @Override public Object live() {
                                    LogManager
                                            .logAction("Offline Update  Media Name  sync from database", "Update  offline sync", SyncHelpers.class.getCanonicalName());
                                    return updateService.updateMedia(facilityId, auditId, auditItemId, mediaId, patchedMedia);
                                }

                                @Override public Object archived() {
                                    LogManager
                                            .logAction("Offline Update Archived Media Name  sync from database", "Update Archived offline sync", SyncHelpers.class.getCanonicalName());
                                    return updateArchiveService.updateMedia(facilityId, auditId, auditItemId, mediaId,
                                            patchedMedia);
                                }
                            });
                        } else {
                            RemotePutMedia remotePutMedia = new RemotePutMedia();
                            remotePutMedia.setContentType(media.getContentType());
                            remotePutMedia.setContent(media.getContent());
                            remotePutMedia.setName(getMediaFileName(media));

                           final MediaRequestPutContainer mediaRequestPutContainer = new MediaRequestPutContainer(remotePutMedia, mediaName);
                            executeWithArchiveFallback(auditId, new ArchivableRequest<Object>() {
                                @Override public Object live() {

                                    return updateService.updateMedia(facilityId, auditId, auditItemId, mediaId, mediaRequestPutContainer);
                                }

                                @Override public Object archived() {
                                    return updateArchiveService.updateMedia(facilityId, auditId, auditItemId, mediaId, mediaRequestPutContainer);
                                }
                            });
                        }
                    }

                    // Mark as synced if there was no error while syncing up to the server
                    markSynced(context, ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, "media__id", "media_syncStatus", id);
                } else {
                    if (mediaId != null) {
                        LogManager.logAction("Offline Delete  Media  sync from database", "Delete offline sync", SyncHelpers.class.getCanonicalName());
                        deleteService.deleteMedia(facility.getFacilityId(), audit.getAuditId(), auditItem.getAuditItemId(), media.getMediaId());
                    }
                    context.getContentResolver().delete(ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, "media__id=?", new String[]{id + ""});
                }

            }
        } catch (RetrofitError e) {
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                throw e; // network errors are passed on as they are
            }
            Response response = e.getResponse();
            if (response == null) {
                throw e;
            }
            switch (response.getStatus()) {
                case 401:
                    throw e;
                case 422:
                    throw e;
                case 403: // forbidden
                    throw e;
                case 404:
                    markSynced(context, ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, "media__id", "media_syncStatus", id);
                    break;
                default:
                    throw e;
            }
        }

    }

    /**
     * Loads the custom fields of an audit, stripped down for a create request
     */
    public static List<RemoteAuditCompanyCustomField> loadCustomFields(Context context, long auditLocalId) {
        // Returns null when the query gives no cursor, and an empty list when the audit has no
        // custom fields.
        ArrayList<RemoteAuditCompanyCustomField> mRemoteAuditCompanyCustomFields = null;

        Cursor customFieldCursor = context.getContentResolver()
                .query(ProviderUris.AUDIT_COMPANY_CUSTOM_FIELDS_URI,
                        AuditCompanyCustomFieldTable.ALL_COLUMNS,
                        "auditCompanyCustomField_auditID=?",
                        new String[]{AppUtils.concatLongString(auditLocalId, "")},
                        null);
        if (customFieldCursor != null) {
            try {
                mRemoteAuditCompanyCustomFields = new ArrayList<RemoteAuditCompanyCustomField>();
                mRemoteAuditCompanyCustomFields.ensureCapacity(customFieldCursor.getCount());
                while (customFieldCursor.moveToNext()) {
                    RemoteAuditCompanyCustomField remoteAuditCompanyCustomField = new RemoteAuditCompanyCustomField(
                            customFieldCursor);
                    mRemoteAuditCompanyCustomFields.add(remoteAuditCompanyCustomField);
                }

                // For a create request, textarea and input_date fields lose their id and name. A
                // textarea also loses its date and an input_date its value, so only the part that
                // fits the type is sent; the type itself is then cleared. Fields of any other type
                // stay exactly as read. The template field id is kept because the create response
                // is matched back by it.
                for (int i = 0; i < mRemoteAuditCompanyCustomFields.size(); i++) {
                    RemoteAuditCompanyCustomField singleCompanyCustomField = mRemoteAuditCompanyCustomFields
                            .get(i);
                    String fieldType = singleCompanyCustomField.getFieldType();
                    if (fieldType.equalsIgnoreCase("textarea")) {
                        singleCompanyCustomField.setId(null);
                        singleCompanyCustomField.setName(null);
                        singleCompanyCustomField.setDate(null);
                    } else if (fieldType.equalsIgnoreCase("input_date")) {
                        singleCompanyCustomField.setId(null);
                        singleCompanyCustomField.setName(null);
                        singleCompanyCustomField.setValue(null);
                    } else {
                        continue;
                    }
                    singleCompanyCustomField.setFieldType(null);
                }
            } finally {
                customFieldCursor.close();
            }

        }

        return mRemoteAuditCompanyCustomFields;
    }

    /**
     * Loads the custom fields of an audit, stripped down for an update request
     */
    public static List loadCleanedCustomFields(Context context, long auditId) {
        ArrayList customFields = null;

        Cursor customFieldCursor = context.getContentResolver()
                .query(ProviderUris.AUDIT_COMPANY_CUSTOM_FIELDS_URI,
                        AuditCompanyCustomFieldTable.ALL_COLUMNS,
                        "auditCompanyCustomField_auditID=?",
                        new String[]{AppUtils.concatLongString(auditId, "")},
                        null);
        if (customFieldCursor != null) {
            try {

                customFields = new ArrayList< RemoteAuditCompanyCustomField >();
                customFields.ensureCapacity(customFieldCursor.getCount());
                while (customFieldCursor.moveToNext()) {

                    RemoteAuditCompanyCustomField companyCustomField = new RemoteAuditCompanyCustomField(
                            customFieldCursor);
                    customFields.add(companyCustomField);
                }

                // Same stripping as in loadCustomFields, except the id is kept and the template
                // field id is cleared. The update then refers to each field by the id stored after
                // the create.
                for (int i = 0; i < customFields.size(); i++) {
                    RemoteAuditCompanyCustomField customField = ( RemoteAuditCompanyCustomField ) customFields.get(i);
                    String fieldType = customField.getFieldType();
                    if (fieldType.equalsIgnoreCase("textarea")) {
                        customField.setName(null);
                        customField.setDate(null);
                        customField.setFieldType(null);
                    } else if (fieldType.equalsIgnoreCase("input_date")) {
                        customField.setName(null);
                        customField.setValue(null);
                        customField.setFieldType(null);
                    } else {
                        continue;
                    }
                    customField.setCheckListCompanyFieldId(null);
                }
            } finally {
                customFieldCursor.close();
            }
        }

        return customFields;
    }

    /**
     * Returns the name of the given media, with the extension of its original file appended if it is missing
     */
    public static String getMediaFileName(RemoteMedia media) {
        // With no file container, no original URL or no path, the name is returned unchanged.
        String fileName = media.getName();
        FileContainer fileContainer = media.getFileContainer();
        if (fileContainer != null) {
            String urlString = fileContainer.getFile().getOriginalUrl();
            if (urlString != null) {
                Uri uri = Uri.parse(urlString);
                String path = uri.getPath();
                if (path != null) {
                    String ext = null;
                    // Only a dot after the last slash starts an extension. "/files/photo.jpg"
                    // gives ".jpg", while "/v1.2/photo" gives none.
                    int slash = path.lastIndexOf('/');
                    int dot = path.lastIndexOf('.');
                    if (dot > slash) {
                        ext = path.substring(dot);
                    }
                    // A name that already ends with the extension stays as it is. "photo.jpg" is
                    // unchanged, and "Front door" becomes "Front door.jpg".
                    if (ext != null && !fileName.endsWith(ext)) {
                        fileName = AppUtils.concatStrings(fileName, ext);
                    }
                }
            }
        }
        return fileName;
    }

    /**
     * Notifies all registered listeners that the state of the sync engine changed to ready
     */
    public static void notifyListenersReady() {
        // Iterates over a snapshot of the list, so listeners added during this loop are not called
        // until the next notification.
        for (SyncListener listener : listeners) {
            listener.onReady();
        }
    }

    /**
     * Notifies all registered listeners that the state of the sync engine changed to error
     *
     * @param error
     *         An exception which describes the error
     */
    public static void notifyListenersError(final Exception error) {
        for (SyncListener listener : listeners) {
            listener.onError(error);
        }
    }

    /**
     * Subscribes to network change events
     */
    public static void start(Context context) {
        // Queue jobs and listeners outlive the caller, so they keep only the application context.
        final Context ctx = context.getApplicationContext();

        // watch for network connectivity changes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each connectivity broadcast re-runs canSync and starts or stops the queue.
            context.registerReceiver(
                    connectivityChangeReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                    Context.RECEIVER_EXPORTED
            );
        } else {
            context.registerReceiver(
                    connectivityChangeReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            );
        }

        // watch for synchronization setting changes
        SyncSettings.addListener(() -> onConnectivityChanged(ctx));

        // watch for sign in and sign out
        userManager.addUserListener(() -> onConnectivityChanged(ctx));

        // Start the queue with its initial state
        queue.init(ctx, canSync(context), new PendingUploadsLoader(ctx));
    }

    /**
     * Determines whether or not synchronization can currently work: the user is online, synchronization is
     * enabled, and the user is signed in.
     *
     * @param context
     *          The context of the calling component
     * @return {@code true} if the synchronization engine can work
     */
    public static boolean canSync(Context context) {
        // The queue runs only while all three hold. The receiver and the listeners registered in
        // start re-check this whenever one of them may have changed.
        return SyncSettings.isSyncEnabled() && userManager.isLoggedIn() && NetworkUtils.isOnline(context);
    }

    /**
     * Marks a row as synced if its sync was started
     *
     * @return {@code true} if a row was updated
     */
    public static boolean markSynced(Context context, Uri uri, String idColumn, String statusColumn, long id) {
        ContentValues values = new ContentValues();
        values.put(statusColumn, 0); // RemoteObject.SyncStatus.NO_CHANGES
        ContentResolver contentResolver = context.getContentResolver();
        // Only a row still at 2 (started) is reset to 0. Another write may move the status away
        // from 2 while the request is in flight, for example back to 1 (queued). That status is
        // then kept, so the newer change is sent on a later run instead of being dropped.
        String selection = idColumn + "=? AND " + statusColumn + "=?";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = AppUtils.concatLongString(id, "");
        selectionArgs[1] = "2"; // RemoteObject.SyncStatus.STARTED
        return contentResolver.update(uri, values, selection, selectionArgs) > 0;
    }

    /**
     * Marks a row as started if it has changes to sync
     *
     * @return {@code true} if a row was updated
     */
    public static boolean markSyncStarted(Context context, Uri uri, String idColumn, String statusColumn, long id) {
        ContentValues values = new ContentValues();
        values.put(statusColumn, 2); // RemoteObject.SyncStatus.STARTED
        ContentResolver contentResolver = context.getContentResolver();
        // Claims the row for this run. Only rows whose status is not 0 (no changes) are moved to 2
        // (started). A job for a row with nothing to send, or for a row that no longer exists,
        // gets false and does nothing. A row already at 2, for example one left by a run that
        // threw, also matches and is claimed again.
        String selection = idColumn + "=? AND " + statusColumn + "<>?";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = AppUtils.concatLongString(id, "");
        selectionArgs[1] = "0"; // RemoteObject.SyncStatus.NO_CHANGES
        return contentResolver.update(uri, values, selection, selectionArgs) > 0;
    }

    /**
     * Executed when something changes that might make the ability to sync be changed. Such events are a user
     * signing in or out, synchronization being enabled or disabled, or network connectivity changing.
     *
     * @param context
     *          The context of the calling component
     */
    public static void onConnectivityChanged(Context context) {
        // Only starts or stops the queue; no data is sent from here.
        if (canSync(context)) {
            queue.start();
        } else {
            queue.stop();
        }
    }

    /**
     * Retrieves the synchronization engine's current state
     * 
     * @return The current state
     */
    public static SyncState getSyncState() {
        switch (queue.status()) {
            case STOPPED:
                return SyncState.STOPPED;
            case IDLE:
                return SyncState.IDLE;
            case BUSY:
                return SyncState.BUSY;
            default:
                // Reached only for a queue status this switch does not map.
                throw new IllegalStateException();
        }
    }

    /**
     * Dispatches an asset item to be synchronized to the remote server
     *
     * @param context
     *          The context of the calling client
     * @param id
     *          The internal ID of the asset item in the local database
     */
    public static void enqueueAssetSync(Context context, long id) {
        // Always use the application context for the queue jobs
        final Context ctx = context.getApplicationContext();
        // A component context captured here would be kept alive until the job runs, so only the
        // application context is captured.
        queue.add(() -> syncAsset(ctx, id));
    }

    /**
     * Dispatches assets media item to be synchronized to the remote server
     *
     * @param context
     *          The context of the calling client
     * @param id
     *          The internal ID of the assets media item in the local database
     */
    public static void enqueueAssetMediaSync(Context context, long id) {
        // Always use the application context for the queue jobs
        final Context ctx = context.getApplicationContext();
        queue.add(() -> syncAssetMedia(ctx, id));
    }

    /**
     * Dispatches an audit to be synchronized to the remote server
     *
     * @param context
     *          The context of the calling client
     * @param id
     *          The internal ID of the audit in the local database
     */
    public static void enqueueAuditSync(Context context, long id) {
        // Always use the application context for the queue jobs
        final Context ctx = context.getApplicationContext();
        queue.add(() -> syncAudit(ctx, id));
    }

    /**
     * Dispatches an audit item to be synchronized to the remote server
     *
     * @param context
     *          The context of the calling client
     * @param id
     *          The internal ID of the audit item in the local database
     */
    public static void enqueueAuditItemSync(Context context, long id) {
        // Always use the application context for the queue jobs
        final Context ctx = context.getApplicationContext();
        queue.add(() -> syncAuditItem(ctx, id));
    }

    /**
     * Dispatches an corrective action item to be synchronized to the remote server
     *
     * @param context
     *          The context of the calling client
     * @param id
     *          The internal ID of the corrective action item in the local database
     */
    public static void enqueueCorrectiveActionSync(Context context, long id) {
        // Always use the application context for the queue jobs
        final Context ctx = context.getApplicationContext();
        queue.add(() -> syncCorrectiveAction(ctx, id));
    }

    /**
     * Dispatches a corrective action media item to be synchronized to the remote server
     *
     * @param context
     *          The context of the calling client
     * @param id
     *          The internal ID of the corrective action media item in the local database
     */
    public static void enqueueCorrectiveActionMediaSync(Context context, long id) {
        // Always use the application context for the queue jobs
        final Context ctx = context.getApplicationContext();
        queue.add(() -> syncCorrectiveActionMedia(ctx, id));
    }

    /**
     * Dispatches a facility item to be synchronized to the remote server
     *
     * @param context
     *          The context of the calling client
     * @param id
     *          The internal ID of the facility item in the local database
     */
    public static void enqueueFacilitySync(Context context, long id) {
        // Always use the application context for the queue jobs
        final Context ctx = context.getApplicationContext();
        queue.add(() -> syncFacility(ctx, id));
    }

    /**
     * Dispatches an internal action to be synchronized to the remote server
     *
     * @param context
     *          The context of the calling client
     * @param id
     *          The internal ID of the internal action in the local database
     */
    public static void enqueueInternalActionSync(Context context, long id) {
        // Always use the application context for the queue jobs
        final Context ctx = context.getApplicationContext();
        queue.add(() -> syncInternalAction(ctx, id));
    }

    /**
     * Dispatches an audit item media item to be synchronized to the remote server
     *
     * @param context
     *          The context of the calling client
     * @param id
     *          The internal ID of the audit item media item in the local database
     */
    public static void enqueueAuditItemMediaSync(Context context, long id) {
        // Always use the application context for the queue jobs
        final Context ctx = context.getApplicationContext();
        queue.add(() -> syncAuditItemMedia(ctx, id));
    }

    /**
     * Adds a new sync listener to the list
     *
     * @param listener
     *         The listener to add
     */
    public static void addListener(SyncListener listener) {
        synchronized (listeners) {
            // we synchronize around the list so that adds/removes appear in an orderly fashion
            listeners.add(listener);
        }
    }

    /**
     * Returns the last error reported by syncing
     */
    public static Exception getLastError() {
        return queue.exception();
    }

    /**
     * Encodes a file to a base64 string
     *
     * @param path
     *         The path of the file to encode
     *
     * @return The encoded contents of the file; an I/O error is rethrown as a RuntimeException.
     */
    public static String encodeFileToBase64(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            // Capacity is the exact length of unwrapped, padded base64: 4 characters per started
            // group of 3 bytes. For example, 10 bytes gives (10 + 2) / 3 * 4 = 16, and an empty
            // file gives 0. The min keeps the int cast from overflowing on very large files.
            int capacity = (int) Math
                    .min((in.getChannel().size() + 2) / 3 * 4, Integer.MAX_VALUE);
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(capacity)) {
                // the base64 stream is closed before reading the result so that its last block is written
                try (Base64OutputStream b64Out = new Base64OutputStream(byteArrayOutputStream,
                        Base64.NO_WRAP)) {
                    byte buf[] = new byte[8192];
                    int len;
                    // read returns -1 only at end of file. With an 8192-byte buffer it never
                    // returns 0, so the loop always moves forward.
                    while ((len = in.read(buf)) >= 0) {
                        b64Out.write(buf, 0, len);
                    }
                }
                // Base64 output is plain ASCII, so the default charset decodes it unchanged.
                return byteArrayOutputStream.toString();
            }
        } catch (IOException e) {
            // An I/O error fails the whole sync job. The row was already claimed, so it stays at 2
            // (started) and can be claimed again.
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits for the sync queue to become idle.
     */
    public static boolean awaitQueueIdle() {
        return queue.finish();
    }

    /**
     * Removes a listener from the list
     *
     * @param listener
     *         The listener to remove
     */
    public static void removeListener(SyncListener listener) {
        synchronized (listeners) {
            // we synchronize around the list so that adds/removes appear in an orderly fashion
            listeners.remove(listener);
        }
    }

    /**
     * Runs a Runnable inline if the current thread is the main thread, or enqueues it onto the
     * handler's thread otherwise
     *
     * @param r
     *         The Runnable to run
     */
    public static void runOnMainThread(Runnable r) {
        // On the main thread the runnable finishes before this call returns. From any other thread
        // it is posted and runs later, after this call has returned.
        if (Thread.currentThread() == handler.getLooper().getThread()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /**
     * The state of the synchronization engine
     */
    public enum SyncState {
        /**
         * The synchronization engine isn't running because either the network is unavailable, the
         * current user isn't signed in, or sync settings are disabled
         */
        STOPPED,
        /**
         * The synchronization engine is running but currently has no work to process
         */
        IDLE,
        /**
         * The synchronization engine is running and is currently performing work
         */
        BUSY
    }

    /**
     * Listens for events from the synchronization engine.
     */
    public interface SyncListener {
        /**
         * The engine reported that it is ready
         */
        void onReady();

        /**
         * An error occurred while the engine was working
         *
         * @param e The exception which indicates the error
         */
        void onError(Exception e);
    }

    public abstract static class ArchivableRequest<T> {
        /**
         * The private constructor allows subclasses only inside SyncHelpers, such as the anonymous
         * requests in the sync methods.
         */
        private ArchivableRequest() {}

        /**
         * live uses the regular endpoints and archived the ones for archived audits. Both must
         * send the same change, since either may run, and after a 404 both run within one call.
         */
        public abstract T live();

        public abstract T archived();
    }
}
