/*
 * Pushes locally edited facilities, audits, audit items, assets, corrective actions and their
 * media from the content provider to the REST API, one row per queued task. Work enters the
 * TaskQueue either through the add methods or through loadTasks, which rescans the tables for rows
 * whose sync status differs from NO_CHANGES. Each upload method marks its row STARTED, rebuilds
 * the remote model from a joined cursor row, creates, updates or deletes it remotely, writes back
 * any server ids and then marks the row NO_CHANGES. The queue runs only while sync is enabled, a
 * user exists and the network is connected, and listeners hear of status changes and errors on the
 * main thread.
 */
package com.belmenix.audit.sync;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belmenix.audit.database.AssetMediaTable;
import com.belmenix.audit.database.AssetsTable;
import com.belmenix.audit.database.AuditCustomFieldTable;
import com.belmenix.audit.database.AuditItemTable;
import com.belmenix.audit.database.AuditTable;
import com.belmenix.audit.database.CAMediaTable;
import com.belmenix.audit.database.CorrectiveActionTable;
import com.belmenix.audit.database.FacilityTable;
import com.belmenix.audit.database.MediaContentTable;
import com.belmenix.audit.database.MediaTable;
import com.belmenix.audit.logging.LoggingUtils;
import com.belmenix.audit.managers.UserManager;
import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditCustomField;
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
import com.belmenix.audit.utils.NetworkUtil;
import com.belmenix.audit.utils.Task;
import com.belmenix.audit.utils.TaskQueue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.ASSETS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDITS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.FACILITIES_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI;

/**
 * All state lives in static fields, so there is one upload queue per process; the lint suppression
 * covers the static fields that hold Android objects such as the handler and the broadcast
 * receiver.
 */
@SuppressLint("StaticFieldLeak")
public class UploadQueue {

    // Listeners are notified on this handler's thread
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared user singleton; isEnabled asks it whether a user exists and init subscribes to its
     * user changes so the queue is started or stopped when the user changes.
     */
    private static UserManager userManager = UserManager.INSTANCE;

    /**
     * Runs the upload tasks; its two callbacks are the only bridge from the queue to listeners,
     * one for status changes and one for an exception thrown by a task. init later hands it the
     * context, the initial enabled state and loadTasks as the way to rebuild its task list.
     */
    private static TaskQueue queue = new TaskQueue(2, UploadQueue::onTaskQueueStatusChanged, UploadQueue::onTaskQueueException);
    /**
     * Copy-on-write list, so notifyStatusChanged and notifyException iterate a snapshot without
     * locking while other threads add or remove listeners.
     */
    private static CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * Created once in the static block and registered by init for connectivity broadcasts.
     */
    private static BroadcastReceiver connectivityChangeReceiver;
    /**
     * Remote audit ids that the server has shown to be archived, learned by sendAuditRequest from
     * a 404 on the unarchived endpoint and dropped again on the reverse fallback. The set lives
     * only in memory, so after a process restart every audit starts out as unarchived and the
     * first request for an archived one costs an extra 404.
     */
    private static HashSet<Long> archivedAudits = new HashSet<>();

    static {
        // The intent's contents are ignored; every connectivity change simply re-evaluates
        // isEnabled with the context the broadcast delivers.
        connectivityChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startOrStop(context);
            }
        };
    }

    /**
     * Connects the three triggers that can change isEnabled (connectivity broadcasts, sync
     * preference changes and user changes) to startOrStop and then initializes the queue. The
     * preference and user listeners capture the application context rather than the one passed in.
     */
    public static void init(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        context.registerReceiver(connectivityChangeReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        SyncPreferences.addListener(() -> startOrStop(applicationContext));
        userManager.addUserListener(() -> startOrStop(applicationContext));
        // The queue starts enabled or stopped according to the conditions at this moment, and
        // receives loadTasks so it can rebuild its tasks from the database.
        queue.init(applicationContext, isEnabled(context), () -> loadTasks(applicationContext));
    }

    /**
     * Delegates to the queue; what reloading does is decided by TaskQueue, which was given
     * loadTasks as its loader.
     */
    public static void reload() {
        queue.reload();
    }

    /**
     * Returns whatever TaskQueue.finish reports; this class adds no logic of its own.
     */
    public static boolean finish() {
        return queue.finish();
    }

    /**
     * Every add method has this shape: the application context replaces the caller's so the queued
     * lambda holds no Activity, and it is copied into a final local because the reassigned
     * parameter is not effectively final and could not be captured. The task carries only the
     * local row id; the row itself is read fresh when the task runs.
     */
    public static void addFacility(Context context, long facilityId) {
        context = context.getApplicationContext();
        final Context finalContext = context;
        queue.add(() -> uploadFacility(finalContext, facilityId));
    }

    /**
     * Queues one audit by its local _id; its custom fields and any pending signature are read when
     * the task runs, not now.
     */
    public static void addAudit(Context context, long auditId) {
        context = context.getApplicationContext();
        final Context finalContext = context;
        queue.add(() -> uploadAudit(finalContext, auditId));
    }

    /**
     * Queues one audit item by local id; when it runs it sends nothing until the parent audit and
     * facility already have remote ids.
     */
    public static void addAuditItem(Context context, long auditItemId) {
        context = context.getApplicationContext();
        final Context finalContext = context;
        queue.add(() -> uploadAuditItem(finalContext, auditItemId));
    }

    /**
     * Queues one audit item media row; the file at its stored path is read and base64 encoded only
     * when the task runs, so the file must still exist at that point.
     */
    public static void addMedia(Context context, long mediaId) {
        context = context.getApplicationContext();
        final Context finalContext = context;
        queue.add(() -> uploadMedia(finalContext, mediaId));
    }

    /**
     * Queues one asset by local id; the facility must have a remote id by the time the task runs
     * for anything to be sent.
     */
    public static void addAsset(Context context, long assetId) {
        context = context.getApplicationContext();
        final Context finalContext = context;
        queue.add(() -> uploadAsset(finalContext, assetId));
    }

    /**
     * Queues one corrective action by local id; on upload an existing one is also completed or
     * reopened to match its local completion flag.
     */
    public static void addCorrectiveAction(Context context, long correctiveActionId) {
        context = context.getApplicationContext();
        final Context finalContext = context;
        queue.add(() -> uploadCorrectiveAction(finalContext, correctiveActionId));
    }

    /**
     * Queues one corrective action media row by local id; its endpoints are nested under facility,
     * audit, audit item and corrective action.
     */
    public static void addCorrectiveActionMedia(Context context, long correctiveActionMediaId) {
        context = context.getApplicationContext();
        final Context finalContext = context;
        queue.add(() -> uploadCorrectiveActionMedia(finalContext, correctiveActionMediaId));
    }

    /**
     * Queues one asset media row by local id; its endpoints are addressed by the facility and
     * asset remote ids.
     */
    public static void addAssetMedia(Context context, long assetMediaId) {
        context = context.getApplicationContext();
        final Context finalContext = context;
        queue.add(() -> uploadAssetMedia(finalContext, assetMediaId));
    }

    /**
     * Translates the queue's own status enum into the public Status so callers never depend on
     * TaskQueue's type.
     */
    public static Status status() {
        switch (queue.status()) {
            case STOPPED:
                return Status.STOPPED;
            case IDLE:
                return Status.IDLE;
            case BUSY:
                return Status.BUSY;
            default:
                // impossible case
                throw new IllegalStateException();
        }
    }

    /**
     * Passes through TaskQueue.exception(); what it holds and when it is cleared are decided by
     * TaskQueue.
     */
    public static Exception exception() {
        return queue.exception();
    }

    /**
     * Adds are synchronized on the list itself; duplicates are not filtered, so registering the
     * same listener twice means it is called twice per event.
     */
    public static void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes one occurrence of the listener; a listener that was never added is ignored.
     */
    public static void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * All three conditions must hold at once: sync switched on in SyncPreferences, a user present
     * in UserManager, and a live connection. Losing any one of them makes startOrStop stop the
     * queue.
     */
    private static boolean isEnabled(Context context) {
        return SyncPreferences.isSyncEnabled()
                && userManager.userExists()
                && NetworkUtil.isCurrentlyConnected(context);
    }

    /**
     * Keeps no record of the previous state; start or stop is sent to TaskQueue on every trigger,
     * so repeated calls rely on TaskQueue to tolerate a start on a running queue or a stop on a
     * stopped one.
     */
    private static void startOrStop(final Context context) {
        if (isEnabled(context)) {
            queue.start();
        }
        else {
            queue.stop();
        }
    }

    /**
     * Queue callback, typed as a Kotlin function, hence the Unit return; the actual notification
     * always happens on the main thread.
     */
    private static Unit onTaskQueueStatusChanged() {
        runOnMainThread(() -> notifyStatusChanged());
        return Unit.INSTANCE;
    }

    /**
     * Every task exception is logged locally, but only those not classed as network failures go to
     * Crashlytics, with the HTTP error body logged first so it sits beside the report. For example
     * a 503 counts as a network failure and is only logged, while a 500 or 422 is reported.
     * Listeners are notified on the main thread in both cases.
     */
    private static Unit onTaskQueueException(Exception e) {
        logException(e);
        if (!isNetworkFailure(e)) {
            if (e instanceof RetrofitError) {
                RetrofitError retrofitError = (RetrofitError) e;
                // getBodyAsString yields null when the body cannot be read, and string
                // concatenation then logs the text null.
                Crashlytics.log("HTTP error body: " + getBodyAsString(retrofitError));
            }
            Crashlytics.logException(e);
        }
        runOnMainThread(() -> notifyException(e));
        return Unit.INSTANCE;
    }

    /**
     * Reads the whole error body as one string: the \A delimiter matches only at the start of
     * input, so the Scanner's single token is the entire stream. An empty body gives an empty
     * string, and any failure, including a missing response or body, gives null.
     */
    private static String getBodyAsString(RetrofitError error) {
        try {
            InputStream stream = error.getResponse().getBody().in();
            Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs inline when already on the main looper's thread, keeping listener calls synchronous
     * there, and otherwise posts to the main handler; either way listeners are only called on the
     * main thread.
     */
    private static void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() == handler.getLooper().getThread()) {
            runnable.run();
        }
        else {
            handler.post(runnable);
        }
    }

    /**
     * Iterates a snapshot of the copy-on-write list, so a listener that removes itself inside the
     * callback does not disturb the loop.
     */
    private static void notifyStatusChanged() {
        for (Listener listener : listeners) {
            listener.onUploadQueueStatusChanged();
        }
    }

    private static void notifyException(Exception e) {
        for (Listener listener : listeners) {
            listener.onUploadQueueException(e);
        }
    }

    /**
     * Writes the full stack trace both to logcat under the UploadQueue tag and through
     * LoggingUtils.appendLog, whether or not the error is later sent to Crashlytics.
     */
    private static void logException(Exception e) {
        String stackTrace = getStackTrace(e);
        Log.e("UploadQueue", stackTrace);
        LoggingUtils.appendLog("UploadQueue: " + stackTrace);
    }

    private static String getStackTrace(Throwable e) {
        //The way to print exceptions out to stack trace.
        StringWriter sw = new StringWriter();
        // printStackTrace renders the exception with its cause chain into the StringWriter.
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Classes transport-level failures as network failures: a RetrofitError of kind NETWORK, or
     * any HTTP response from 501 to 599. A 500 falls outside the range and counts as a real error,
     * while 501 or 503 count as network failures. Exceptions that are not RetrofitError are never
     * network failures.
     */
    private static boolean isNetworkFailure(Exception e) {
        if (e instanceof RetrofitError) {
            RetrofitError retrofitError = (RetrofitError) e;
            return retrofitError.getKind() == RetrofitError.Kind.NETWORK
                    || (retrofitError.getResponse() != null
                        && retrofitError.getResponse().getStatus() >= 501
                        && retrofitError.getResponse().getStatus() < 600);
        }
        else {
            return false;
        }
    }

    /**
     * Rebuilds the full task list from the database for TaskQueue: every row whose sync status
     * differs from NO_CHANGES becomes one upload task. Rows left in STARTED by an interrupted or
     * skipped upload are therefore picked up again on the next load. With no current user the list
     * is empty.
     */
    private static ArrayList<Task> loadTasks(Context context) {
        ArrayList<Task> tasks = new ArrayList<>();
        RemoteUser user = UserManager.INSTANCE.getUser();
        if (user != null) {
            // Most queries below are scoped to the current user's company through the joined
            // facility_companyId column; the corrective action and corrective action media queries
            // have no company condition.
            Long companyId = user.getCompany().getCompanyId();
            // The provider client is acquired once for all eight queries and released by
            // try-with-resources; a RemoteException from any query aborts the whole load.
            try (ContentProviderClient client = context.getContentResolver()
                    .acquireContentProviderClient(Uri.parse("content://com.belmenix.audit.providers.NMKContentProvider"))) {
                // Facilities are queried first, then audits, audit items, audit item media,
                // assets, corrective actions, corrective action media and asset media, so the list
                // is built with parent types ahead of the rows that need their remote ids.
                try (Cursor cursor = client.query(FACILITIES_URI,
                        new String[]{"facility__id"},
                        "facility_companyId=? AND facility_syncStatus<>?",
                        new String[]{"" + companyId, "" + RemoteObject.SyncStatus.NO_CHANGES.ordinal()},
                        null)) {
                    // A null cursor means this table contributes no tasks; the other queries still
                    // run.
                    if (cursor != null) {
                        // On an empty cursor moveToFirst leaves the position after the last row,
                        // so isAfterLast is already true and the loop body never runs.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            final long facilityId = cursor.getLong(0);
                            // Each lambda captures its own final id copy and the context given to
                            // loadTasks, which init supplies as the application context.
                            tasks.add(() -> UploadQueue.uploadFacility(context, facilityId));
                            cursor.moveToNext();
                        }
                    }
                }

                // Audits are selected through the facility join so the company filter applies to
                // them as well.
                try (Cursor cursor = client.query(FACILITY_AUDITS_URI,
                        new String[]{"audit__id"},
                        "facility_companyId=? AND audit_syncStatus<>?",
                        new String[]{"" + companyId, "" + RemoteObject.SyncStatus.NO_CHANGES.ordinal()},
                        null)) {
                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            final long auditId = cursor.getLong(0);
                            tasks.add(() -> UploadQueue.uploadAudit(context, auditId));
                            cursor.moveToNext();
                        }
                    }
                }

                // Audit items are read through the facility-audit-item join, again filtered by the
                // facility's company.
                try (Cursor cursor = client.query(FACILITY_AUDIT_ITEMS_URI,
                        new String[]{"auditItem__id"},
                        "facility_companyId=? AND auditItem_syncStatus<>?",
                        new String[]{"" + companyId, "" + RemoteObject.SyncStatus.NO_CHANGES.ordinal()},
                        null)) {
                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            final long auditItemId = cursor.getLong(0);
                            tasks.add(() -> UploadQueue.uploadAuditItem(context, auditItemId));
                            cursor.moveToNext();
                        }
                    }
                }

                // Audit item media are read through the join reaching up to the facility, so media
                // of other companies stay out of the list.
                try (Cursor cursor = client.query(FACILITY_AUDIT_ITEM_MEDIA_URI,
                        new String[]{"media__id"},
                        "facility_companyId=? AND media_syncStatus<>?",
                        new String[]{"" + companyId, "" + RemoteObject.SyncStatus.NO_CHANGES.ordinal()},
                        null)) {
                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            final long mediaId = cursor.getLong(0);
                            tasks.add(() -> UploadQueue.uploadMedia(context, mediaId));
                            cursor.moveToNext();
                        }
                    }
                }

                // Assets are filtered by the joined facility's company like the audit rows above.
                try (Cursor cursor = client.query(NMKContentProvider.ProviderUris.ASSETS_URI,
                        new String[]{"assets__id"},
                        "facility_companyId=? AND assets_syncStatus<>?",
                        new String[]{"" + companyId, "" + RemoteObject.SyncStatus.NO_CHANGES.ordinal()},
                        null)) {
                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            final long assetId = cursor.getLong(0);
                            tasks.add(() -> UploadQueue.uploadAsset(context, assetId));
                            cursor.moveToNext();
                        }
                    }
                }

                // No company condition here, so every pending corrective action in the local
                // database is queued; the upload itself still requires all parent remote ids
                // before sending.
                try (Cursor cursor = client.query(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI,
                        new String[]{"corrective_action__id"},
                        "corrective_action_syncStatus<>?",
                        new String[]{"" + RemoteObject.SyncStatus.NO_CHANGES.ordinal()},
                        null)) {
                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            final long correctiveActionId = cursor.getLong(0);
                            tasks.add(() -> UploadQueue.uploadCorrectiveAction(context, correctiveActionId));
                            cursor.moveToNext();
                        }
                    }
                }

                // Corrective action media are likewise selected only by sync status, without a
                // company filter.
                try (Cursor cursor = client.query(NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI,
                        new String[]{"camedia__id"},
                        "camedia_syncStatus<>?",
                        new String[]{"" + RemoteObject.SyncStatus.NO_CHANGES.ordinal()},
                        null)) {
                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            final long correctiveActionMediaId = cursor.getLong(0);
                            tasks.add(() -> UploadQueue.uploadCorrectiveActionMedia(context, correctiveActionMediaId));
                            cursor.moveToNext();
                        }
                    }
                }

                // Asset media are filtered by the facility's company through the asset join.
                try (Cursor cursor = client.query(NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI,
                        new String[]{"assetmedia__id"},
                        "facility_companyId=? AND assetmedia_syncStatus<>?",
                        new String[]{"" + companyId, "" + RemoteObject.SyncStatus.NO_CHANGES.ordinal()},
                        null)) {
                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            final long assetMediaId = cursor.getLong(0);
                            tasks.add(() -> UploadQueue.uploadAssetMedia(context, assetMediaId));
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (RemoteException e) {
                // Wrapped as an unchecked exception so it can leave the loader lambda handed to
                // the queue, which cannot throw checked exceptions.
                throw new RuntimeException(e);
            }
        }

        // Tasks are only built here, not run; TaskQueue decides when and how they execute.
        return tasks;
    }

    /**
     * Syncs one facility row. markSyncStarted both claims the row and filters out work that is no
     * longer needed: it returns false when the row is gone or already NO_CHANGES, for example when
     * the same facility was queued twice and the first task finished. A create stores the server's
     * id in facility_facilityId so later edits become updates; a deleted facility is removed
     * remotely only if it ever reached the server, then removed locally.
     */
    private static void uploadFacility(Context context, long facilityId) {
        if (!markSyncStarted(context, FACILITIES_URI, "facility__id",
                "facility_syncStatus", facilityId)) {
            return;
        }
        // A null result means the row disappeared between the two queries; the task then ends
        // without error.
        RemoteFacility facility = getFacility(context, facilityId);
        if (facility == null) {
            return;
        }

        CreateFacilityClient createClient =
                NMKApiClientManager.INSTANCE.getClient(context, CreateFacilityClient.class);
        UpdateFacilityClient updateClient =
                NMKApiClientManager.INSTANCE.getClient(context, UpdateFacilityClient.class);
        DeleteFacilityClient deleteClient =
                NMKApiClientManager.INSTANCE.getClient(context, DeleteFacilityClient.class);

        // Read before the branch; null means the facility was never created on the server.
        Long remoteId = facility.getFacilityId();

        try {
            if (!facility.getIsDeleted()) {
                remoteId = facility.getFacilityId();
                if (remoteId == null) {
                    LoggingUtils.updateLog("Offline create Facility sync from database", "Create offline sync",
                            UploadQueue.class.getCanonicalName());
                    // The returned id must be written back before markSyncCompleted, otherwise the
                    // next sync of this row would create a second facility on the server.
                    long resultFacilityId = createClient.createFacility(new FacilityContainer(facility)).getFacility()
                            .getFacilityId();
                    // insert remoteId
                    ContentValues values = new ContentValues();
                    values.put("facility_facilityId", resultFacilityId);
                    // Only the remote id column is written, so other columns edited locally while
                    // the request was in flight are left as they are.
                    context.getContentResolver().update(FACILITIES_URI, values, "facility__id=?",
                            new String[]{"" + facilityId});
                } else {
                    LoggingUtils.updateLog("Offline Update Facility sync from database", "Update offline sync",
                            UploadQueue.class.getCanonicalName());
                    updateClient.updateFacility(remoteId, new FacilityContainer(facility));
                }
                // Completion only applies while the row is still STARTED (see markSyncCompleted),
                // so an edit that re-queued it meanwhile keeps it pending.
                markSyncCompleted(context, FACILITIES_URI, "facility__id",
                        "facility_syncStatus", facilityId);
            } else {
                // A facility that never got a remote id has nothing to delete on the server and is
                // only removed locally.
                if (remoteId != null) {
                    LoggingUtils.updateLog("Offline Delete Facility sync from database", "Delete offline sync",
                            UploadQueue.class.getCanonicalName());
                    deleteClient.deleteFacility(remoteId);
                }
                // The local row is deleted outright rather than marked, so nothing remains for
                // loadTasks to select.
                context.getContentResolver().delete(FACILITIES_URI, "facility__id=?",
                        new String[]{"" + facilityId});
            }
        } catch (RetrofitError error) {
            // Network errors and errors without a response are rethrown unchanged so the queue's
            // exception callback sees them and isNetworkFailure can class them.
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                throw error;
            }
            Response response = error.getResponse();
            if (response == null) {
                throw error;
            }
            switch (response.getStatus()) {
                // A 404 ends the task as done: marking the row NO_CHANGES keeps loadTasks from
                // selecting it again.
                case 404:
                    markSyncCompleted(context, FACILITIES_URI, "facility__id",
                            "facility_syncStatus", facilityId);
                    break;
                case 422:
                    // 422: The request was well-formed but was unable to be followed due to semantic errors.
                    ContentValues values = new ContentValues();
                    // A 422 is answered by renaming and retrying: the name gets a _duplicate
                    // suffix, so Main Plant becomes Main Plant_duplicate, and a second 422 would
                    // make it Main Plant_duplicate_duplicate. Setting QUEUED_TO_SYNC before
                    // writing back lets the re-queued task's markSyncStarted match the row again.
                    facility.setName(facility.getName() + "_duplicate");
                    facility.setSyncStatus(RemoteObject.SyncStatus.QUEUED_TO_SYNC);
                    // populateContentValues writes every column of the in-memory facility,
                    // including the new name and status, back to the row.
                    facility.populateContentValues(values);
                    context.getContentResolver().update(FACILITIES_URI, values, "facility__id"
                            + "=?", new String[]{"" + facilityId});

                    // retry with "_duplicate" appended to the name
                    addFacility(context, facilityId);
                    // The audit and audit item URIs are read through joins with the facility row,
                    // so their observers are told to reload after the rename.
                    context.getContentResolver().notifyChange(AUDITS_URI, null, true);
                    context.getContentResolver().notifyChange(FACILITY_AUDITS_URI, null, true);
                    context.getContentResolver().notifyChange(FACILITY_AUDIT_ITEMS_URI, null, true);
                    break;
                // 401, 403 and every other status propagate to the queue's exception callback,
                // where isNetworkFailure decides whether Crashlytics hears of them.
                case 401:
                    throw error;
                case 403:
                    throw error;
                default:
                    throw error;
            }

        }
    }

    /**
     * Syncs one audit and, when present, its completion signature. The audit is read joined with
     * its facility because every audit endpoint is addressed by the facility's remote id; until
     * the facility has one, nothing is sent and the row stays STARTED, which loadTasks still
     * selects on a later run. Updates and completion go through sendAuditRequest so they reach the
     * archived endpoints when the server has archived the audit.
     */
    private static void uploadAudit(Context context, long auditId) {
        if (!markSyncStarted(context, AUDITS_URI, "audit__id",
                "audit_syncStatus", auditId)) {
            return;
        }
        // Null when the row vanished after markSyncStarted; nothing else happens then.
        RemoteAudit audit = getAudit(context, auditId);
        if (audit == null) {
            return;
        }

        // Custom fields travel inside the audit body; the list is empty when there are none and
        // null only when the query returned no cursor.
        List<RemoteAuditCustomField> customFields = getAuditCustomFields(context, auditId);
        audit.setCustomFields(customFields);

        // The current user is read once here and is used only for the signature file name.
        RemoteUser user = UserManager.INSTANCE.getUser();
        CreateAuditClient createAuditClient = NMKApiClientManager.INSTANCE.getClient(context, CreateAuditClient.class);
        UpdateAuditClient updateAuditClient = NMKApiClientManager.INSTANCE.getClient(context, UpdateAuditClient.class);
        UpdateArchivedAuditClient updateArchivedAuditClient = NMKApiClientManager.INSTANCE.getClient(context, UpdateArchivedAuditClient.class);
        CompleteAuditClient completeAuditClient = NMKApiClientManager.INSTANCE.getClient(context, CompleteAuditClient.class);
        CompleteArchivedAuditClient completeArchivedAuditClient = NMKApiClientManager.INSTANCE.getClient(context, CompleteArchivedAuditClient.class);
        DeleteAuditClient deleteAuditClient = NMKApiClientManager.INSTANCE.getClient(context, DeleteAuditClient.class);

        // A one-element array so the anonymous AuditRequest classes can read the remote id
        // assigned after creation; a plain local would have to be effectively final.
        final Long remoteId[] = {audit.getAuditId()};
        // The facility's remote id, used as the first path part of every audit request.
        final Long facilityId = audit.getFacility().getFacilityId();
        // Built once and reused by both the unarchived and archived update variants.
        final AuditContainer auditContainer = new AuditContainer(audit);


        try {

            // Without a remote facility id the whole upload is skipped, including a pending
            // delete.
            if (audit.getFacility().getFacilityId() != null) {

                if (!audit.getIsDeleted()) {

                    // A null remote id means the audit has never reached the server, so it is
                    // created instead of updated.
                    if (remoteId[0] == null) {
                        LoggingUtils.updateLog("Offline create Audit sync from database", "Create offline sync",
                                UploadQueue.class.getCanonicalName());
                        // Creation always uses the unarchived endpoint, with no archived fallback.
                        AuditContainer createdContainer = createAuditClient.createAudit(facilityId, auditContainer);
                        remoteId[0] = createdContainer.getAudit().getAuditId();

                        // The created audit's custom fields come back with server ids that the
                        // local rows need for later updates.
                        List<RemoteAuditCustomField> createdCustomFields = createdContainer.getAudit().getCustomFields();

                        ContentValues values = new ContentValues();
                        // The audit's remote id is stored before the custom-field ids and the
                        // signature step, so if a later step fails the retry updates instead of
                        // creating the audit again.
                        values.put("audit_auditId", remoteId[0]);
                        context.getContentResolver().update(AUDITS_URI, values, "audit__id=?",
                                new String[]{"" + auditId});

                        // Returned fields are matched to local rows by local audit id and field
                        // name, so two local fields with the same name on one audit would both
                        // receive the same remote id; fields without a remote id are skipped.
                        if (createdCustomFields != null) {
                            for (RemoteAuditCustomField createdCustomField : createdCustomFields) {
                                if (createdCustomField.getRemoteId() == null)
                                    continue;

                                // values still holds audit_auditId from the audit update, so it is
                                // cleared before being reused for the custom field table.
                                values.clear();
                                values.put("auditCustomField_remoteId",
                                        createdCustomField.getRemoteId());
                                context.getContentResolver().update(NMKContentProvider.ProviderUris.AUDIT_CUSTOM_FIELDS_URI, values,
                                        "auditCustomField_localAuditId=? AND "
                                                + "auditCustomField_name=?",
                                        new String[]{"" + auditId, createdCustomField.getName()}
                                );
                            }
                        }
                    } else {
                        // Existing audit: the update goes to the endpoint matching the archive
                        // state learned so far, switching over on a 404.
                        sendAuditRequest(remoteId[0], new AuditRequest<AuditContainer>() {
                            @Override
                            protected AuditContainer unarchivedRequest() {
                                LoggingUtils.updateLog("Offline Update Audit sync from database", "Update offline sync",
                                        UploadQueue.class.getCanonicalName());
                                return updateAuditClient.updateAudit(facilityId, remoteId[0], auditContainer);
                            }

                            @Override
                            protected AuditContainer archivedRequest() {
                                LoggingUtils.updateLog("Offline Arichved Audit sync from database", "Archived offline sync",
                                        UploadQueue.class.getCanonicalName());
                                return updateArchivedAuditClient.updateAudit(facilityId, remoteId[0], auditContainer);
                            }

                        });
                    }
                    // send signature only in case of complete
                    if (audit.getSignatureBase64() != null) {
                        // The signature file name is the current user's first name with spaces
                        // removed, so a first name A B gives AB.png; a null first name falls back
                        // to signature.png.
                        String imageName = user.getFirstName();
                        if (imageName != null) {
                            imageName = imageName.replace(" ", "") + ".png";
                        } else {
                            imageName = "signature.png";
                        }

                        final SignatureContainer signatureContainer = new SignatureContainer(new RemoteSignature(audit.getSignatureBase64(), imageName));

                        // Completion is sent after the create or update so it always targets an
                        // audit that exists remotely, with remoteId[0] already filled in.
                        sendAuditRequest(remoteId[0], new AuditRequest<Void>() {

                            @Override
                            protected Void unarchivedRequest() {
                                LoggingUtils.updateLog("Offline Complete  Audit sync from database", "Complete  offline sync",
                                        UploadQueue.class.getCanonicalName());
                                return completeAuditClient.completeAudit(facilityId, remoteId[0], signatureContainer);
                            }

                            @Override
                            protected Void archivedRequest() {
                                LoggingUtils.updateLog("Offline Complete Archived Audit sync from database", "Complete Archived offline sync",
                                        UploadQueue.class.getCanonicalName());
                                return completeArchivedAuditClient.completeAudit(facilityId, remoteId[0], signatureContainer);
                            }

                        });

                        // After completion succeeds the audit is marked complete locally and the
                        // stored signature is cleared, so a later sync of this audit sends only an
                        // update and no second completion.
                        ContentValues values = new ContentValues();
                        values.put("audit_state", "complete");
                        values.putNull("audit_signatureBase64");
                        context.getContentResolver().update(AUDITS_URI, values, "audit__id"
                                + "=?", new String[]{"" + auditId});
                    }
                    // Reached after the create or update and any completion; like the other
                    // uploads it leaves a row that was re-queued meanwhile pending.
                    markSyncCompleted(context, AUDITS_URI, "audit__id",
                            "audit_syncStatus", auditId);
                } else {
                    if (remoteId[0] != null) {
                        // Deletion uses the facility's remote id from the joined row and goes
                        // straight to the unarchived endpoint, without the archived fallback.
                        deleteAuditClient.deleteAudit(audit.getFacility().getFacilityId(), remoteId[0]);
                    }
                    // The local row is removed whether or not the audit ever reached the server.
                    context.getContentResolver().delete(AUDITS_URI, "audit__id=?",
                            new String[]{"" + auditId});
                }
            }
        } catch (RetrofitError error) {
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                throw error;
            }
            Response response = error.getResponse();
            if (response == null) {
                throw error;
            }
            switch (response.getStatus()) {
                // A 404 here also covers the case where both archived and unarchived variants
                // answered 404 inside sendAuditRequest; the row is then treated as done.
                case 404:
                    markSyncCompleted(context, AUDITS_URI, "audit__id",
                            "audit_syncStatus", auditId);
                    break;
                case 422:
                    // 422: The request was well-formed but was unable to be followed due to semantic errors.
                    throw error;
                case 401:
                    throw error;
                case 403:
                    throw error;
                default:
                    throw error;
            }

        }

    }

    /**
     * Syncs one audit item, read with its audit and facility joined in. It needs both parent
     * remote ids because the item endpoints are nested under facility and audit; otherwise it
     * sends nothing and stays STARTED for a later load. Creation of an item also goes through
     * sendAuditRequest, keyed by the parent audit's remote id, so items of archived audits are
     * created on the archived endpoint.
     */
    private static void uploadAuditItem(Context context, long auditItemId) {
        if (!markSyncStarted(context, AUDIT_ITEMS_URI, "auditItem__id",
                "auditItem_syncStatus", auditItemId)) {
            return;
        }

        // Null when the row was removed after markSyncStarted; the task then ends without a
        // request.
        RemoteAuditItem auditItem = getAuditItem(context, auditItemId);
        if (auditItem == null) {
            return;
        }


        CreateAuditItemClient createAuditItemClient = NMKApiClientManager.INSTANCE.getClient(context, CreateAuditItemClient.class);
        CreateArchivedAuditItemClient createArchivedAuditItemClient = NMKApiClientManager.INSTANCE.getClient(context, CreateArchivedAuditItemClient.class);
        UpdateAuditItemClient updateAuditItemClient = NMKApiClientManager.INSTANCE.getClient(context, UpdateAuditItemClient.class);
        UpdateArchivedAuditItemClient updateArchivedAuditItemClient = NMKApiClientManager.INSTANCE.getClient(context, UpdateArchivedAuditItemClient.class);
        DeleteAuditItemClient deleteAuditItemClient = NMKApiClientManager.INSTANCE.getClient(context, DeleteAuditItemClient.class);

        // These ids are final locals because the anonymous request classes below capture them.
        final Long remoteId = auditItem.getAuditItemId();
        final Long auditId = auditItem.getAudit().getAuditId();
        final Long facilityId = auditItem.getAudit().getFacility().getFacilityId();
        try {
            // Both parent ids must be known; the facility id is checked first although the audit
            // id alone already implies an earlier successful audit create.
            if ((auditItem.getAudit().getFacility().getFacilityId() != null) && (auditItem.getAudit().getAuditId() != null)) {

                if (!auditItem.getIsDeleted()) {
                    final AuditItemContainer auditItemContainer = new AuditItemContainer(auditItem);

                    // A null item id means a create; the server's id comes from whichever variant
                    // succeeded.
                    if (remoteId == null) {
                        long resultAuditItemId = sendAuditRequest(auditId, new AuditRequest<AuditItemContainer>() {
                            @Override
                            protected AuditItemContainer unarchivedRequest() {
                                LoggingUtils.updateLog("Offline Create Audit item  Audit sync from database", "Create  offline sync",
                                        UploadQueue.class.getCanonicalName());
                                return createAuditItemClient.createAuditItem(facilityId, auditId, auditItemContainer);
                            }

                            @Override
                            protected AuditItemContainer archivedRequest() {
                                LoggingUtils.updateLog("Offline Create Audit item Archived Audit sync from database", "Create Archived offline sync",
                                        UploadQueue.class.getCanonicalName());
                                return createArchivedAuditItemClient.createAuditItem(facilityId, auditId, auditItemContainer);
                            }

                        }).getAuditItem().getAuditItemId();

                        // insert remoteId
                        ContentValues values = new ContentValues();
                        // The item's remote id is kept in auditItem_checklistItemId; once written,
                        // the next sync of this item becomes an update.
                        values.put("auditItem_checklistItemId", resultAuditItemId);
                        context.getContentResolver().update(AUDIT_ITEMS_URI, values, "auditItem__id"
                                + "=?", new String[]{"" + auditItemId});
                    } else {
                        // Existing item: the update target switches between archived and
                        // unarchived endpoints through sendAuditRequest.
                        sendAuditRequest(auditId, new AuditRequest<AuditItemContainer>() {
                            @Override
                            protected AuditItemContainer unarchivedRequest() {
                                LoggingUtils.updateLog("Offline Update Audit item  Audit sync from database", "Update offline sync",
                                        UploadQueue.class.getCanonicalName());
                                return updateAuditItemClient.updateAuditItem(facilityId, auditId, remoteId, auditItemContainer);
                            }

                            @Override
                            protected AuditItemContainer archivedRequest() {
                                LoggingUtils.updateLog("Offline Update Archived Audit item  Audit sync from database", "Update Archived offline sync",
                                        UploadQueue.class.getCanonicalName());
                                return updateArchivedAuditItemClient.updateAuditItem(facilityId, auditId, remoteId, auditItemContainer);
                            }

                        });
                    }
                    // Marks completion only after the create or update call returned without
                    // error.
                    markSyncCompleted(context, AUDIT_ITEMS_URI, "auditItem__id",
                            "auditItem_syncStatus", auditItemId);
                } else {
                    if (remoteId != null) {
                        // Deletion calls the unarchived endpoint directly, without the archived
                        // fallback, and only for items that reached the server.
                        deleteAuditItemClient.deleteAuditItem(auditItem.getAudit().getFacility().getFacilityId()
                                , auditItem.getAudit().getAuditId(), remoteId);
                    }
                    // The local row is deleted after the remote delete, or directly when the item
                    // was never uploaded.
                    context.getContentResolver().delete(AUDIT_ITEMS_URI, "auditItem__id=?",
                            new String[]{"" + auditItemId});
                }
            }
        } catch (RetrofitError error) {
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                throw error;
            }
            Response response = error.getResponse();
            if (response == null) {
                throw error;
            }
            switch (response.getStatus()) {
                case 404:
                    markSyncCompleted(context, AUDIT_ITEMS_URI, "auditItem__id",
                            "auditItem_syncStatus", auditItemId);
                    break;
                case 422:
                    // 422: The request was well-formed but was unable to be followed due to semantic errors.
                    throw error;
                case 401:
                    throw error;
                case 403:
                    throw error;
                default:
                    throw error;
            }

        }


    }

    /**
     * Syncs one file attached to an audit item, read with item, audit, facility and file-content
     * rows joined. A new media is uploaded with its file as base64; an existing one is either
     * renamed only or fully re-sent, chosen by the getmIsOnluNameUpdate flag. Audit-scoped calls
     * go through sendAuditRequest keyed by the audit's remote id, and nothing is sent until
     * facility, audit and item all have remote ids.
     */
    private static void uploadMedia(Context context, long mediaId) {
        if (!markSyncStarted(context, FACILITY_AUDIT_ITEM_MEDIA_URI, "media__id",
                "media_syncStatus", mediaId)) {
            return;
        }
        RemoteMedia media = getMedia(context, mediaId);
        if (media == null) {
            return;
        }


        // The parent chain and file path come from the joined models built by getMedia.
        MediaContent mediaContent = media.getMediaContent();
        RemoteAuditItem auditItem = media.getAuditItem();
        RemoteAudit audit = auditItem.getAudit();
        RemoteFacility facility = audit.getFacility();

        CreateMediaClient createMediaClient = NMKApiClientManager.INSTANCE.getClient(context, CreateMediaClient.class);
        CreateArchivedMediaClient createArchivedMediaClient = NMKApiClientManager.INSTANCE.getClient(context, CreateArchivedMediaClient.class);
        UpdateMediaClient updateMediaClient = NMKApiClientManager.INSTANCE.getClient(context, UpdateMediaClient.class);
        UpdateArchivedMediaClient updateArchivedMediaClient = NMKApiClientManager.INSTANCE.getClient(context, UpdateArchivedMediaClient.class);
        DeleteMediaClient deleteMediaClient = NMKApiClientManager.INSTANCE.getClient(context, DeleteMediaClient.class);

        // Final locals so the anonymous request classes below can capture them.
        final Long remoteId = media.getMediaId();
        final Long auditItemId = auditItem.getAuditItemId();
        final Long auditId = audit.getAuditId();
        final Long facilityId = facility.getFacilityId();

        try {

            // All three parent remote ids are required, as the media endpoints are nested under
            // facility, audit and audit item.
            if ((facility.getFacilityId() != null) && (audit.getAuditId() != null) && (auditItem.getAuditItemId() != null)) {

                if (!media.getIsDeleted()) {

                    // The file is read unless this is a name-only update of an existing media: a
                    // null remote id, a null flag or a false flag all mean the content must be
                    // sent. A read failure leaves fileToBase64 as a RuntimeException, which the
                    // RetrofitError catch below does not handle.
                    if (remoteId == null || media.getmIsOnluNameUpdate() == null
                            || (!media.getmIsOnluNameUpdate())) {
                        media.setContent(fileToBase64(mediaContent.getPath()));
                    }

                    if (remoteId == null) {
                        // The display name sent on create is the part before the first dot, so
                        // site.photo.jpg gives site and IMG_1.jpg gives IMG_1.
                        MediaRequestContainer mMediaRequestContainer = new MediaRequestContainer(media, media.getName().split("\\.")[0]);

                        // Creation is routed through sendAuditRequest so a media added to an
                        // archived audit lands on the archived endpoint.
                        MediaContainer createdMedia = sendAuditRequest(auditId, new AuditRequest<MediaContainer>() {

                            @Override
                            protected MediaContainer unarchivedRequest() {
                                LoggingUtils.updateLog("Offline Create  Media  sync from database", "Create  offline sync",
                                        UploadQueue.class.getCanonicalName());
                                return createMediaClient.createMedia(facilityId, auditId, auditItemId, mMediaRequestContainer);
                            }

                            @Override
                            protected MediaContainer archivedRequest() {
                                LoggingUtils.updateLog("Offline Create Archived Media  sync from database", "Create Archived offline sync",
                                        UploadQueue.class.getCanonicalName());
                                return createArchivedMediaClient.createMedia(facilityId, auditId, auditItemId, mMediaRequestContainer);
                            }

                        });
                        // The new server id and the stored file's original URL are written back;
                        // the URL is what the update path later parses for the file name.
                        long resultMediaId = createdMedia.getMedia().getMediaId();
                        String resultOriginalUrl = createdMedia.getMedia().getFileContainer().getFile().getOriginalUrl();
                        // update content
                        ContentValues values = new ContentValues();
                        values.put("media_mediaId", resultMediaId);
                        values.put("media_originalUrl", resultOriginalUrl);
                        context.getContentResolver().update(FACILITY_AUDIT_ITEM_MEDIA_URI, values, "media__id"
                                + "=?", new String[]{"" + mediaId});

                    } else {

                        // imageName keeps the local name, which the server receives as the new
                        // name in both update variants, while the media's own name field is
                        // overwritten below.
                        String imageName = media.getName();

                        // If any link of the file container chain is null the NullPointerException
                        // is swallowed and the URL stays empty, which leaves the group name empty
                        // below.
                        String fileUrl = "";
                        try {
                            fileUrl = media.getFileContainer().getFile().getOriginalUrl();
                        } catch (NullPointerException e) {

                        }

                        // The pattern finds a path segment ending in .jpg: one or more slashes, at
                        // least one non-slash character, then .jpg. For the path
                        // /uploads/7/IMG_1.jpg it captures IMG_1.jpg; a path with no .jpg has no
                        // match, so group(1) throws IllegalStateException, which is swallowed and
                        // leaves the name empty.
                        Pattern myPattern = Pattern.compile("/+([^/]{1,}\\.jpg)");
                        Matcher myMatcher = myPattern.matcher(fileUrl);
                        myMatcher.find();
                        String groupName = "";
                        try {
                            groupName = myMatcher.group(1);

                        } catch (Exception e) {

                        }

                        // The URL-derived file name replaces the media's name, so the full-update
                        // body below carries the server-side file name.
                        media.setName(groupName);

                        // Name-only update: only imageName is sent inside
                        // MediaRequestContainerName, so no file content travels.
                        if (media.getmIsOnluNameUpdate() != null
                                && media.getmIsOnluNameUpdate()) {
                            final MediaRequestContainerName mMediaRequestContainerName = new MediaRequestContainerName(imageName);
                            sendAuditRequest(auditId, new AuditRequest<MediaContainer>() {

                                @Override
                                protected MediaContainer unarchivedRequest() {
                                    LoggingUtils.updateLog("Offline Update  Media Name  sync from database", "Update  offline sync",
                                            UploadQueue.class.getCanonicalName());
                                    return updateMediaClient.updateMedia(facilityId, auditId, auditItemId, remoteId, mMediaRequestContainerName);
                                }

                                @Override
                                protected MediaContainer archivedRequest() {
                                    LoggingUtils.updateLog("Offline Update Archived Media Name  sync from database", "Update Archived offline sync",
                                            UploadQueue.class.getCanonicalName());
                                    return updateArchivedMediaClient.updateMedia(facilityId, auditId, auditItemId, remoteId, mMediaRequestContainerName);
                                }

                            });
                        } else {
                            // Full update: the media is copied field by field into a
                            // RemotePutMedia, whose sync status uses the separate
                            // RemoteWithoutExposeObject enum. The three known statuses are mapped
                            // by name; any other status is not copied.
                            final RemotePutMedia putMedia = new RemotePutMedia(media.getFileType());

                            putMedia.setId(media.getId());
                            putMedia.setAuth(media.getAuth());
                            putMedia.setCreatedAt(media.getCreatedAt());
                            putMedia.setUpdatedAt(media.getUpdatedAt());
                            RemoteObject.SyncStatus status = media.getSyncStatus();
                            if (status.equals(RemoteObject.SyncStatus.NO_CHANGES)) {
                                putMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.NO_CHANGES);
                            } else if (status.equals(RemoteObject.SyncStatus.QUEUED_TO_SYNC)) {
                                putMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.QUEUED_TO_SYNC);
                            } else if (status.equals(RemoteObject.SyncStatus.STARTED)) {
                                putMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.STARTED);
                            }

                            putMedia.setIsDeleted(media.getIsDeleted());
                            putMedia.setFkAuditItemId(media.getFkAuditItemId());
                            putMedia.setMediaId(media.getMediaId());
                            putMedia.setContentType(media.getContentType());
                            putMedia.setContent(media.getContent());
                            putMedia.setIsDestroy(media.isDestroy());
                            putMedia.setmIsOnluNameUpdate(media.getmIsOnluNameUpdate());
                            putMedia.setFileContainer(media.getFileContainer());
                            putMedia.setFileType(media.getFileType());
                            putMedia.setUrl(media.getUrl());
                            putMedia.setName(media.getName());
                            // The put container pairs the copied media with imageName, the local
                            // name captured before the rename above.
                            final MediaRequestPutContainer mMediaRequestContainerPut = new MediaRequestPutContainer(putMedia, imageName);


                            // The full update switches between archived and unarchived endpoints
                            // like the other audit-scoped calls.
                            sendAuditRequest(auditId, new AuditRequest<MediaContainer>() {

                                @Override
                                protected MediaContainer unarchivedRequest() {
                                    return updateMediaClient.updateMedia(facilityId, auditId, auditItemId, remoteId, mMediaRequestContainerPut);
                                }

                                @Override
                                protected MediaContainer archivedRequest() {
                                    return updateArchivedMediaClient.updateMedia(facilityId, auditId, auditItemId, remoteId, mMediaRequestContainerPut);
                                }

                            });
                        }
                    }
                    // Reached after a create, rename or full update; a 404 from every variant is
                    // handled in the catch instead.
                    markSyncCompleted(context, FACILITY_AUDIT_ITEM_MEDIA_URI, "media__id",
                            "media_syncStatus", mediaId);
                } else {
                    // Remote delete happens only for media that reached the server and uses the
                    // unarchived endpoint; the local row is deleted in both cases.
                    if (remoteId != null) {
                        LoggingUtils.updateLog("Offline Delete  Media  sync from database", "Delete offline sync",
                                UploadQueue.class.getCanonicalName());
                        deleteMediaClient.deleteMedia(facility.getFacilityId(), audit.getAuditId(), auditItem.getAuditItemId(), media.getMediaId());
                    }

                    context.getContentResolver().delete(FACILITY_AUDIT_ITEM_MEDIA_URI, "media__id"
                            + "=?", new String[]{"" + mediaId});
                }
            }
        } catch (RetrofitError error) {
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                throw error;
            }
            Response response = error.getResponse();
            if (response == null) {
                throw error;
            }
            switch (response.getStatus()) {
                // A 404 marks the row done so loadTasks stops selecting it.
                case 404:
                    markSyncCompleted(context, FACILITY_AUDIT_ITEM_MEDIA_URI, "media__id",
                            "media_syncStatus", mediaId);
                    break;
                case 422:
                    // 422: The request was well-formed but was unable to be followed due to semantic errors.
                    throw error;
                case 401:
                    throw error;
                case 403:
                    throw error;
                default:
                    throw error;
            }

        }



    }

    /**
     * Syncs one asset row read with its facility joined. Assets are nested under the facility, so
     * nothing is sent until the facility has a remote id. A new asset is created and its server id
     * stored in assets_assetsID; an existing one is updated in place. No archive handling applies,
     * since assets are not audit-scoped.
     */
    private static void uploadAsset(Context context, long assetId) {
        if (!markSyncStarted(context, ASSETS_URI, "assets__id",
                "assets_syncStatus", assetId)) {
            return;
        }
        // Null when the row is gone after markSyncStarted; the task then ends quietly.
        RemoteAsset asset = getAsset(context, assetId);
        if (asset == null) {
            return;
        }


        CreateAssetsClient createAssetClient = NMKApiClientManager.INSTANCE.getClient(context, CreateAssetsClient.class);
        UpdateAssetsClient updateAssetClient = NMKApiClientManager.INSTANCE.getClient(context, UpdateAssetsClient.class);

        // Null means the asset was never created on the server.
        final Long remoteId = asset.getmAssetsId();

        try {
            if (asset.getmFacility().getFacilityId() != null) {

                if (!asset.getIsDeleted()) {
                    if (remoteId == null) {
                        LoggingUtils.updateLog("Offline create Asset from database", "Create offline sync",
                                UploadQueue.class.getCanonicalName());
                        // creataAsset returns an AssetContainer; the new id is read from
                        // getmAssets().getmAssetsId().
                        long resultAssetId = createAssetClient.creataAsset(asset.getmFacility().getFacilityId(),
                                new AssetContainer(asset)).getmAssets().getmAssetsId();

                        // insert remoteId
                        ContentValues values = new ContentValues();
                        // Written back before completion, so a retry after a failure updates
                        // rather than creating a second asset.
                        values.put("assets_assetsID", resultAssetId);
                        context.getContentResolver().update(ASSETS_URI, values, "assets__id=?",
                                new String[]{"" + assetId});
                    } else {
                        // The update is addressed by facility and asset remote ids and sends the
                        // whole asset.
                        updateAssetClient.updateAssets(asset.getmFacility().getFacilityId(),
                                remoteId, new AssetContainer(asset));
                    }
                    markSyncCompleted(context, ASSETS_URI, "assets__id",
                            "assets_syncStatus", assetId);
                }

            }
        } catch (RetrofitError error) {
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                throw error;
            }
            Response response = error.getResponse();
            if (response == null) {
                throw error;
            }
            switch (response.getStatus()) {
                // A 404 ends the task as done, like the other uploads.
                case 404:
                    markSyncCompleted(context, ASSETS_URI, "assets__id",
                            "assets_syncStatus", assetId);
                    break;
                case 422:
                    // 422: The request was well-formed but was unable to be followed due to semantic errors.
                    throw error;
                case 401:
                    throw error;
                case 403:
                    throw error;
                default:
                    throw error;
            }

        }

    }

    /**
     * Syncs one corrective action, read with its audit item, audit and facility joined. It needs
     * all three parent remote ids. An action that already has its own remote id is updated and
     * then always followed by a complete or reopen call, so the server's completion state ends up
     * matching the local flag. Only the unarchived endpoints are used.
     */
    private static void uploadCorrectiveAction(Context context, long correctivActionId) {
        if (!markSyncStarted(context, CORRECTIVE_ACTION_URI, "corrective_action__id",
                "corrective_action_syncStatus", correctivActionId)) {
            return;
        }
        RemoteCorrectiveAction corrective_action = getCorrectiveAction(context, correctivActionId);
        if (corrective_action == null) {
            return;
        }


        // The parent chain comes from the joined models built by getCorrectiveAction.
        RemoteAuditItem itemsAudit = corrective_action.getmItemsAudit();
        RemoteAudit audit = itemsAudit.getAudit();
        RemoteFacility facility = audit.getFacility();

        CreateCorrectiveActionClient createCorrectiveActionClient = NMKApiClientManager.INSTANCE.getClient(context, CreateCorrectiveActionClient.class);
        UpdateCorrectiveActionClient updateCorrectiveActionClient = NMKApiClientManager.INSTANCE.getClient(context, UpdateCorrectiveActionClient.class);
        DeleteCorrectiveActionClient deleteCorrectiveActionClient = NMKApiClientManager.INSTANCE.getClient(context, DeleteCorrectiveActionClient.class);
        CompleteCorrectivActionClient completeCorrectivActionClient = NMKApiClientManager.INSTANCE.getClient(context, CompleteCorrectivActionClient.class);
        ReOpenCorrectivActionClient reOpenCorrectivActionClient = NMKApiClientManager.INSTANCE.getClient(context, ReOpenCorrectivActionClient.class);

        // caItemId is the corrective action's remote id; null means it was never created on the
        // server.
        final Long caItemId = corrective_action.getmCAItemId();


        try {
            // Without all three parent remote ids nothing is sent and the row stays STARTED for a
            // later load.
            if (facility.getFacilityId() != null && audit.getAuditId() != null && itemsAudit.getAuditItemId() != null) {

                if (!corrective_action.getIsDeleted()) {
                    if (caItemId != null) {
                        updateCorrectiveActionClient.updateCorrectiveAction(facility.getFacilityId(),
                                audit.getAuditId(),
                                itemsAudit.getAuditItemId(),
                                caItemId,
                                new CorrectiveActionContainer(corrective_action)
                        );
                        // Only an explicit TRUE counts as completed; a null or FALSE completion
                        // flag reopens the action.
                        if (Boolean.TRUE.equals(corrective_action.getmCompleted())) {
                            completeCorrectivActionClient.completeCorrectiveAction(facility.getFacilityId(), audit.getAuditId(),
                                    itemsAudit.getAuditItemId(), corrective_action.getmCAItemId(),
                                    new CompleteCorrectiveActionContainer(corrective_action.getmCompletionNote()));
                        } else {
                            // The reopen request also carries the completion note in a
                            // CompleteCorrectiveActionContainer.
                            reOpenCorrectivActionClient.reopenCorrectiveAction(facility.getFacilityId(), audit.getAuditId(),
                                    itemsAudit.getAuditItemId(), corrective_action.getmCAItemId(), new CompleteCorrectiveActionContainer(corrective_action.getmCompletionNote()));
                        }

                    } else {
                        // it means it is not created
                        String completionNote = "";
                        // A null completion flag and a null note default to not complete and an
                        // empty note, so a null flag never triggers the completion call after
                        // create.
                        boolean complete = false;
                        if (corrective_action.getmCompleted() != null){
                            complete = corrective_action.getmCompleted();
                        }
                        if (corrective_action.getmCompletionNote() != null){
                            completionNote = corrective_action.getmCompletionNote();
                        }
                        LoggingUtils.updateLog("Offline Create  Corrective action  sync from database", "Create  offline sync",
                                UploadQueue.class.getCanonicalName());
                        // The server's item id is taken from the create response and written back
                        // before the completion call, so if completion fails the action stays
                        // created but pending, and the retry takes the update branch, which
                        // completes it again.
                        long correctiveActionItemId = createCorrectiveActionClient.createCorrectiveAction(
                                facility.getFacilityId(), audit.getAuditId(), itemsAudit.getAuditItemId(), new CorrectiveActionContainer(corrective_action))
                                .getmCorrectiveAction().getmCAItemId();
                        // insert correctiveActionItemId
                        ContentValues values = new ContentValues();
                        values.put("corrective_action_correctiveActionItemId", correctiveActionItemId);
                        context.getContentResolver().update(CORRECTIVE_ACTION_URI, values, "corrective_action__id"
                                + "=?", new String[]{"" + correctivActionId});

                        if (complete) {
                            // Completion uses the freshly returned id because caItemId was still
                            // null.
                            completeCorrectivActionClient.completeCorrectiveAction(facility.getFacilityId(), audit.getAuditId(), itemsAudit.getAuditItemId(), correctiveActionItemId, new CompleteCorrectiveActionContainer(completionNote));
                        }
                    }
                    // Marks completion after the create or update and its complete or reopen call.
                    markSyncCompleted(context, CORRECTIVE_ACTION_URI, "corrective_action__id",
                            "corrective_action_syncStatus", correctivActionId);
                } else {
                    // A deleted corrective action is removed remotely only if it had a remote id;
                    // locally the row is kept and only marked NO_CHANGES, while facilities,
                    // audits, items and media have their local rows deleted.
                    if (caItemId != null) {
                        deleteCorrectiveActionClient.detletCorrectiveAction(
                                facility.getFacilityId(), audit.getAuditId(),
                                itemsAudit.getAuditItemId(), corrective_action.getmCAItemId()
                        );
                    }
                    markSyncCompleted(context, CORRECTIVE_ACTION_URI, "corrective_action__id",
                            "corrective_action_syncStatus", correctivActionId);
                }

            }
        } catch (RetrofitError error) {
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                throw error;
            }
            Response response = error.getResponse();
            if (response == null) {
                throw error;
            }
            switch (response.getStatus()) {
                // A 404 ends the task as done, like the other uploads.
                case 404:
                    markSyncCompleted(context, CORRECTIVE_ACTION_URI, "corrective_action__id",
                            "corrective_action_syncStatus", correctivActionId);
                    break;
                case 422:
                    // 422: The request was well-formed but was unable to be followed due to semantic errors.
                    throw error;
                case 401:
                    throw error;
                case 403:
                    throw error;
                default:
                    throw error;
            }

        }


    }

    /**
     * Syncs one media attached to a corrective action, read through a six-table join ending in the
     * media content row. The flow mirrors uploadMedia, but the endpoints are nested one level
     * deeper under the corrective action's remote id and are called directly, with no archived
     * fallback. The same three parent ids are checked before anything is sent.
     */
    private static void uploadCorrectiveActionMedia(Context context, long correctiveActionMediaId) {
        if (!markSyncStarted(context, CA_MEDIA_TABLE_URI, "camedia__id",
                "camedia_syncStatus", correctiveActionMediaId)) {
            return;
        }
        RemoteMedia media = getCorrectiveActionMedia(context, correctiveActionMediaId);
        if (media == null) {
            return;
        }


        // The chain from corrective action up to facility comes from the joined models built by
        // getCorrectiveActionMedia.
        MediaContent mediaContent = media.getMediaContent();
        RemoteCorrectiveAction correctiveAction = media.getmCorrectiveAction();
        RemoteAuditItem auditItem = correctiveAction.getmItemsAudit();
        RemoteAudit audit = auditItem.getAudit();
        RemoteFacility facility = audit.getFacility();

        // Fully qualified names are needed because these clients share their simple names with the
        // imported audit item media clients.
        com.belmenix.audit.retrofit.clients.correctiveaction.media.CreateMediaClient createMediaClient =
                NMKApiClientManager.INSTANCE.getClient(context, com.belmenix.audit.retrofit.clients.correctiveaction.media.CreateMediaClient.class);
        com.belmenix.audit.retrofit.clients.correctiveaction.media.UpdateMediaClient updateMediaClient =
                NMKApiClientManager.INSTANCE.getClient(context, com.belmenix.audit.retrofit.clients.correctiveaction.media.UpdateMediaClient.class);
        com.belmenix.audit.retrofit.clients.correctiveaction.media.DeleteMediaClient deleteMediaClient =
                NMKApiClientManager.INSTANCE.getClient(context, com.belmenix.audit.retrofit.clients.correctiveaction.media.DeleteMediaClient.class);

        // Null means the media has never been uploaded.
        final Long remoteId = media.getMediaId();


        try {

            if ((facility.getFacilityId() != null) && (audit.getAuditId() != null) && (auditItem.getAuditItemId() != null)) {

                if (!media.getIsDeleted()) {

                    // Same rule as uploadMedia: file content is read for a create and for any
                    // update that is not name-only.
                    if ((remoteId == null) || media.getmIsOnluNameUpdate() == null
                            || (!media.getmIsOnluNameUpdate())) {
                        media.setContent(fileToBase64(mediaContent.getPath()));
                    }

                    if (remoteId == null) {
                        LoggingUtils.updateLog("Offline Create  Media Corrective Action sync from database", "Create  offline sync",
                                UploadQueue.class.getCanonicalName());
                        // The create path includes the corrective action's remote id, and the
                        // display name is the part before the first dot, as for audit item media.
                        MediaContainer createdMedia = createMediaClient.createMedia(facility.getFacilityId(),
                                audit.getAuditId(), auditItem.getAuditItemId(),
                                media.getmCorrectiveAction().getmCAItemId(), new MediaRequestContainer(media, media.getName().split("\\.")[0]));
                        // Server id and original URL are written back so later syncs take the
                        // update path and can parse the file name from the URL.
                        long resultMediaId = createdMedia.getMedia().getMediaId();
                        String resultOriginalUrl = createdMedia.getMedia().getFileContainer().getFile().getOriginalUrl();
                        // update content
                        ContentValues values = new ContentValues();
                        values.put("camedia_mediaId", resultMediaId);
                        values.put("camedia_originalUrl", resultOriginalUrl);
                        context.getContentResolver().update(CA_MEDIA_TABLE_URI, values, "camedia__id"
                                + "=?", new String[]{"" + correctiveActionMediaId});

                    } else {
                        // The local name is kept for the request while the media's name field is
                        // replaced by the URL-derived one.
                        String imageName = media.getName();

                        String fileUrl = "";
                        try {
                            fileUrl = media.getFileContainer().getFile().getOriginalUrl();
                        } catch (NullPointerException e) {

                        }
                        // Same file-name extraction as uploadMedia: the first segment ending in
                        // .jpg in the original URL, or an empty name when nothing matches.
                        Pattern myPattern = Pattern.compile("/+([^/]{1,}\\.jpg)");
                        Matcher myMatcher = myPattern.matcher(fileUrl);
                        myMatcher.find();
                        String groupName = "";
                        try {
                            groupName = myMatcher.group(1);

                        } catch (Exception e) {

                        }
                        media.setName(groupName);


                        // Name-only update sends only imageName, without file content.
                        if ((media.getmIsOnluNameUpdate() != null)
                                && media.getmIsOnluNameUpdate()) {
                            LoggingUtils.updateLog("Offline Update  Media Name for CorrectiveAction sync from database", "Update  offline sync",
                                    UploadQueue.class.getCanonicalName());
                            updateMediaClient.updateMedia(facility.getFacilityId(),
                                    audit.getAuditId(), auditItem.getAuditItemId(),
                                    correctiveAction.getmCAItemId(), media.getMediaId(), new MediaRequestContainerName(imageName));
                        } else {
                            // Full update copies the media into a RemotePutMedia with the same
                            // status mapping as uploadMedia.
                            final RemotePutMedia putMedia = new RemotePutMedia(media.getFileType());

                            putMedia.setId(media.getId());
                            putMedia.setAuth(media.getAuth());
                            putMedia.setCreatedAt(media.getCreatedAt());
                            putMedia.setUpdatedAt(media.getUpdatedAt());
                            RemoteObject.SyncStatus status = media.getSyncStatus();
                            if (status.equals(RemoteObject.SyncStatus.NO_CHANGES)) {
                                putMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.NO_CHANGES);
                            } else if (status.equals(RemoteObject.SyncStatus.QUEUED_TO_SYNC)) {
                                putMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.QUEUED_TO_SYNC);
                            } else if (status.equals(RemoteObject.SyncStatus.STARTED)) {
                                putMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.STARTED);
                            }

                            putMedia.setIsDeleted(media.getIsDeleted());
                            putMedia.setFkAuditItemId(media.getFkAuditItemId());
                            putMedia.setMediaId(media.getMediaId());
                            putMedia.setContentType(media.getContentType());
                            putMedia.setContent(media.getContent());
                            putMedia.setIsDestroy(media.isDestroy());
                            putMedia.setmIsOnluNameUpdate(media.getmIsOnluNameUpdate());
                            putMedia.setFileContainer(media.getFileContainer());
                            putMedia.setFileType(media.getFileType());
                            putMedia.setUrl(media.getUrl());
                            putMedia.setName(media.getName());
                            // upload the updated media
                            updateMediaClient.updateMedia(facility.getFacilityId(),
                                    audit.getAuditId(), auditItem.getAuditItemId(),
                                    correctiveAction.getmCAItemId(), media.getMediaId(), new MediaRequestPutContainer(putMedia, imageName));
                        }
                    }
                    // Reached after create or update; marks the row done only if it is still
                    // STARTED.
                    markSyncCompleted(context, CA_MEDIA_TABLE_URI, "camedia__id",
                            "camedia_syncStatus", correctiveActionMediaId);
                } else {
                    // Remote delete only for media that reached the server; the local row is
                    // deleted afterwards in both cases.
                    if (remoteId != null) {
                        LoggingUtils.updateLog("Offline Delete  Media CorrectiveAction  sync from database", "Delete offline sync",
                                UploadQueue.class.getCanonicalName());
                        deleteMediaClient.deleteMedia(facility.getFacilityId(),
                                audit.getAuditId(), auditItem.getAuditItemId(),
                                correctiveAction.getmCAItemId(), media.getMediaId());
                    }
                    context.getContentResolver().delete(CA_MEDIA_TABLE_URI, "camedia__id"
                            + "=?", new String[]{"" + correctiveActionMediaId});
                }
            }
        } catch (RetrofitError error) {
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                throw error;
            }
            Response response = error.getResponse();
            if (response == null) {
                throw error;
            }
            switch (response.getStatus()) {
                case 404:
                    // A 404 ends the task as done, like the other uploads.
                    markSyncCompleted(context, CA_MEDIA_TABLE_URI, "camedia__id",
                            "camedia_syncStatus", correctiveActionMediaId);
                    break;
                case 422:
                    // 422: The request was well-formed but was unable to be followed due to semantic errors.
                    throw error;
                case 401:
                    throw error;
                case 403:
                    throw error;
                default:
                    throw error;
            }

        }


    }

    /**
     * Syncs one media attached to an asset, with asset and facility joined in. The endpoints are
     * addressed by facility and asset remote ids, and the check before sending covers the facility
     * id. Otherwise the flow follows uploadMedia: base64 content unless name-only, create with
     * write-back of id and URL, rename or full put for existing media, and remote plus local
     * delete.
     */
    private static void uploadAssetMedia(Context context, long assetMediaId) {
        if (!markSyncStarted(context, ASSETS_MEDIA_TABLE_URI, "assetmedia__id",
                "assetmedia_syncStatus", assetMediaId)) {
            return;
        }
        RemoteMedia media = getAssetMedia(context, assetMediaId);
        if (media == null) {
            return;
        }


        // The asset and its facility come from the joined models built by getAssetMedia.
        MediaContent mediaContent = media.getMediaContent();
        RemoteAsset asset = media.getmAssets();
        RemoteFacility facility = asset.getmFacility();

        // Fully qualified for the same reason as in uploadCorrectiveActionMedia: the simple names
        // clash with the imported audit item media clients.
        com.belmenix.audit.retrofit.clients.assets.media.CreateMediaClient createMediaClient =
                NMKApiClientManager.INSTANCE.getClient(context, com.belmenix.audit.retrofit.clients.assets.media.CreateMediaClient.class);
        com.belmenix.audit.retrofit.clients.assets.media.UpdateMediaClient updateMediaClient =
                NMKApiClientManager.INSTANCE.getClient(context, com.belmenix.audit.retrofit.clients.assets.media.UpdateMediaClient.class);
        com.belmenix.audit.retrofit.clients.assets.media.DeleteMediaClient deleteMediaClient =
                NMKApiClientManager.INSTANCE.getClient(context, com.belmenix.audit.retrofit.clients.assets.media.DeleteMediaClient.class);

        // Null means the media has never been uploaded.
        final Long remoteId = media.getMediaId();

        if (asset != null && asset.getmFacility() != null && asset.getmFacility().getFacilityId() != null) {

            try {

                if (!media.getIsDeleted()) {

                    // File content is read for a create and for any update that is not name-only.
                    if ((remoteId == null) || media.getmIsOnluNameUpdate() == null
                            || (!media.getmIsOnluNameUpdate())) {
                        media.setContent(fileToBase64(mediaContent.getPath()));
                    }

                    if (remoteId == null) {
                        LoggingUtils.updateLog("Offline Create  Media Assets sync from database", "Create  offline sync",
                                UploadQueue.class.getCanonicalName());
                        // The display name sent on create is the part before the first dot of the
                        // local name.
                        MediaRequestContainer mMediaRequestContainer = new MediaRequestContainer(media, media.getName().split("\\.")[0]);

                        MediaContainer createdMedia = createMediaClient.createMedia(facility.getFacilityId()
                                , asset.getmAssetsId()
                                , mMediaRequestContainer);
                        // Server id and original URL are written back before completion so a retry
                        // takes the update path.
                        long resultMediaId = createdMedia.getMedia().getMediaId();
                        String resultOriginalUrl = createdMedia.getMedia().getFileContainer().getFile().getOriginalUrl();
                        // update content
                        ContentValues values = new ContentValues();
                        values.put("assetmedia_mediaId", resultMediaId);
                        values.put("assetmedia_originalUrl", resultOriginalUrl);
                        context.getContentResolver().update(ASSETS_MEDIA_TABLE_URI, values, "assetmedia__id"
                                + "=?", new String[]{"" + assetMediaId});

                    } else {

                        // The local name is kept for the request while the media's name field is
                        // replaced by the URL-derived one below.
                        String imageName = media.getName();

                        String fileUrl = "";
                        try {
                            fileUrl = media.getFileContainer().getFile().getOriginalUrl();
                        } catch (NullPointerException e) {

                        }
                        // Same .jpg file-name extraction as in uploadMedia; no match leaves the
                        // name empty.
                        Pattern myPattern = Pattern.compile("/+([^/]{1,}\\.jpg)");
                        Matcher myMatcher = myPattern.matcher(fileUrl);
                        myMatcher.find();
                        String groupName = "";
                        try {
                            groupName = myMatcher.group(1);

                        } catch (Exception e) {

                        }

                        media.setName(groupName);

                        // Name-only update sends only imageName, without file content.
                        if (media.getmIsOnluNameUpdate() != null
                                && media.getmIsOnluNameUpdate()) {
                            LoggingUtils.updateLog("Offline Update  Media Assets Name  sync from database", "Update  offline sync",
                                    UploadQueue.class.getCanonicalName());
                            updateMediaClient.updateMedia(facility.getFacilityId(),
                                    asset.getmAssetsId()
                                    , media.getMediaId(), new MediaRequestContainerName(imageName));
                            media.setIsDeleted(false);
                        } else {
                            // Full update copies the media into a RemotePutMedia with the same
                            // status mapping as uploadMedia.
                            final RemotePutMedia putMedia = new RemotePutMedia(media.getFileType());

                            putMedia.setId(media.getId());
                            putMedia.setAuth(media.getAuth());
                            putMedia.setCreatedAt(media.getCreatedAt());
                            putMedia.setUpdatedAt(media.getUpdatedAt());
                            RemoteObject.SyncStatus status = media.getSyncStatus();
                            if (status.equals(RemoteObject.SyncStatus.NO_CHANGES)) {
                                putMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.NO_CHANGES);
                            } else if (status.equals(RemoteObject.SyncStatus.QUEUED_TO_SYNC)) {
                                putMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.QUEUED_TO_SYNC);
                            } else if (status.equals(RemoteObject.SyncStatus.STARTED)) {
                                putMedia.setSyncStatus(RemoteWithoutExposeObject.SyncStatus.STARTED);
                            }

                            putMedia.setIsDeleted(media.getIsDeleted());
                            putMedia.setMediaId(media.getMediaId());
                            putMedia.setContentType(media.getContentType());
                            putMedia.setContent(media.getContent());
                            putMedia.setIsDestroy(media.isDestroy());
                            putMedia.setmIsOnluNameUpdate(media.getmIsOnluNameUpdate());
                            putMedia.setFileContainer(media.getFileContainer());
                            putMedia.setFileType(media.getFileType());
                            putMedia.setUrl(media.getUrl());
                            putMedia.setName(media.getName());
                            // upload the updated media
                            updateMediaClient.updateMedia(facility.getFacilityId(),
                                    asset.getmAssetsId()
                                    , media.getMediaId(), new MediaRequestPutContainer(putMedia, imageName));
                        }
                    }
                    // Reached after create or update; marks the row done only if it is still
                    // STARTED.
                    markSyncCompleted(context, ASSETS_MEDIA_TABLE_URI, "assetmedia__id",
                            "assetmedia_syncStatus", assetMediaId);
                } else {
                    // Remote delete only for media that reached the server; the local row is
                    // deleted in both cases.
                    if (remoteId != null) {
                        LoggingUtils.updateLog("Offline Delete  Media Assets  sync from database", "Delete offline sync",
                                UploadQueue.class.getCanonicalName());
                        deleteMediaClient.deleteMedia(facility.getFacilityId(),
                                asset.getmAssetsId(), remoteId);
                    }
                    context.getContentResolver().delete(ASSETS_MEDIA_TABLE_URI, "assetmedia__id"
                            + "=?", new String[]{"" + assetMediaId});
                }
            } catch (RetrofitError error) {
                // The RetrofitError handling sits inside the facility check here but follows the
                // same rules as the other uploads.
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    throw error;
                }
                Response response = error.getResponse();
                if (response == null) {
                    throw error;
                }
                switch (response.getStatus()) {
                    case 404:
                        markSyncCompleted(context, ASSETS_MEDIA_TABLE_URI, "assetmedia__id",
                                "assetmedia_syncStatus", assetMediaId);
                        break;
                    case 422:
                        // 422: The request was well-formed but was unable to be followed due to semantic errors.
                        throw error;
                    case 401:
                        throw error;
                    case 403:
                        throw error;
                    default:
                        throw error;
                }

            }

        }


    }

    /**
     * Returns the facility row as a RemoteFacility, or null when no row has this local id or the
     * query yields no cursor. The getters below follow the same pattern and close their cursors
     * through try-with-resources.
     */
    private static RemoteFacility getFacility(Context context, long facilityId) {
        try (Cursor cursor = context.getContentResolver().query(FACILITIES_URI,
                FacilityTable.ALL_COLUMNS,
                "facility__id=?", new String[]{"" + facilityId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new RemoteFacility(cursor);
            }
            else {
                return null;
            }
        }
    }

    /**
     * Queries the facility-audit join with facility columns followed by audit columns, then builds
     * both models from the same cursor row and links the facility into the audit, which the upload
     * needs for the facility's remote id.
     */
    private static RemoteAudit getAudit(Context context, long auditId) {
        try (Cursor cursor = context.getContentResolver().query(FACILITY_AUDITS_URI,
                ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS),
                "audit__id=?", new String[]{"" + auditId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                RemoteFacility remoteFacility = new RemoteFacility(cursor);
                RemoteAudit remoteAudit = new RemoteAudit(cursor);
                remoteAudit.setFacility(remoteFacility);
                return remoteAudit;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Unlike the other getters this returns every matching row; moveToNext from the initial
     * position before the first row visits each once. The capacity hint sizes the list to the row
     * count up front.
     */
    private static List<RemoteAuditCustomField> getAuditCustomFields(Context context, long auditId) {
        try (Cursor cursor = context.getContentResolver().query(NMKContentProvider.ProviderUris.AUDIT_CUSTOM_FIELDS_URI,
                AuditCustomFieldTable.ALL_COLUMNS,
                "auditCustomField_localAuditId=?",
                new String[]{"" + auditId}, null)) {
            if (cursor != null) {
                ArrayList<RemoteAuditCustomField> auditCustomFields = new ArrayList<>();
                auditCustomFields.ensureCapacity(cursor.getCount());
                while(cursor.moveToNext()) {
                    RemoteAuditCustomField auditCustomField = new RemoteAuditCustomField(cursor);
                    auditCustomFields.add(auditCustomField);
                }
                return auditCustomFields;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Three models are built from one joined row; the audit gets the facility and the item gets
     * the audit, giving uploadAuditItem the chain from item up to facility.
     */
    private static RemoteAuditItem getAuditItem(Context context, long auditItemId) {
        try (Cursor cursor = context.getContentResolver().query(FACILITY_AUDIT_ITEMS_URI,
                ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS,
                        AuditTable.ALL_COLUMNS,
                        AuditItemTable.ALL_COLUMNS),
                "auditItem__id=?", new String[]{"" + auditItemId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                RemoteFacility remoteFacility = new RemoteFacility(cursor);
                RemoteAuditItem remoteAuditItem = new RemoteAuditItem(cursor);
                RemoteAudit remoteAudit = new RemoteAudit(cursor);
                remoteAudit.setFacility(remoteFacility);
                remoteAuditItem.setAudit(remoteAudit);
                return remoteAuditItem;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Five column groups are joined; besides the parent chain, the MediaContent part supplies the
     * local file path that fileToBase64 reads.
     */
    private static RemoteMedia getMedia(Context context, long mediaId) {
        try (Cursor cursor = context.getContentResolver().query(FACILITY_AUDIT_ITEM_MEDIA_URI,
                ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS,
                        AuditTable.ALL_COLUMNS,
                        AuditItemTable.ALL_COLUMNS,
                        MediaTable.ALL_COLUMNS,
                        MediaContentTable.ALL_COLUMNS),
                "media__id=?", new String[]{"" + mediaId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                RemoteFacility remoteFacility = new RemoteFacility(cursor);
                RemoteAudit remoteAudit = new RemoteAudit(cursor);
                RemoteAuditItem remoteAuditItem = new RemoteAuditItem(cursor);
                RemoteMedia remoteMedia = new RemoteMedia(cursor);
                MediaContent mediaContent = new MediaContent(cursor);
                remoteAudit.setFacility(remoteFacility);
                remoteAuditItem.setAudit(remoteAudit);
                remoteMedia.setAuditItem(remoteAuditItem);
                remoteMedia.setMediaContent(mediaContent);
                return remoteMedia;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Builds the asset with its facility linked in, since asset endpoints need the facility's
     * remote id.
     */
    private static RemoteAsset getAsset(Context context, long assetsId) {
        try (Cursor cursor = context.getContentResolver().query(ASSETS_URI,
                ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS,
                        AssetsTable.ALL_COLUMNS),
                "assets__id=?", new String[]{"" + assetsId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                RemoteFacility remoteFacility = new RemoteFacility(cursor);
                RemoteAsset remoteAsset = new RemoteAsset(cursor);
                remoteAsset.setmFacility(remoteFacility);
                return remoteAsset;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Builds the corrective action with the item, audit and facility chain linked in, all read
     * from one joined row.
     */
    private static RemoteCorrectiveAction getCorrectiveAction(Context context, long correctivId) {
        try (Cursor cursor = context.getContentResolver().query(CORRECTIVE_ACTION_URI,
                ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS,
                        AuditTable.ALL_COLUMNS,
                        AuditItemTable.ALL_COLUMNS,
                        CorrectiveActionTable.ALL_COLUMNS),
                "corrective_action__id=?", new String[]{"" + correctivId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                RemoteFacility remoteFacility = new RemoteFacility(cursor);
                RemoteAudit remoteAudit = new RemoteAudit(cursor);
                RemoteAuditItem remoteAuditItem = new RemoteAuditItem(cursor);
                RemoteCorrectiveAction remoteCorrectiveAction = new RemoteCorrectiveAction(cursor);
                remoteAudit.setFacility(remoteFacility);
                remoteAuditItem.setAudit(remoteAudit);
                remoteCorrectiveAction.setmItemsAudit(remoteAuditItem);
                return remoteCorrectiveAction;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Builds the full chain facility, audit, item, corrective action and media plus its file
     * content from one joined row.
     */
    private static RemoteMedia getCorrectiveActionMedia(Context context, long caMediaId) {
        try (Cursor cursor = context.getContentResolver().query(CA_MEDIA_TABLE_URI,
                ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS,
                        AuditTable.ALL_COLUMNS,
                        AuditItemTable.ALL_COLUMNS,
                        CorrectiveActionTable.ALL_COLUMNS,
                        CAMediaTable.ALL_COLUMNS,
                        MediaContentTable.ALL_COLUMNS),
                "camedia__id=?", new String[]{"" + caMediaId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                RemoteFacility remoteFacility = new RemoteFacility(cursor);
                RemoteAudit remoteAudit = new RemoteAudit(cursor);
                RemoteAuditItem remoteAuditItem = new RemoteAuditItem(cursor);
                RemoteCorrectiveAction remoteCorrectiveAction = new RemoteCorrectiveAction(cursor);
                RemoteMedia remoteMedia = new RemoteMedia(cursor, 2);
                MediaContent mediaContent = new MediaContent(cursor);
                remoteAudit.setFacility(remoteFacility);
                remoteAuditItem.setAudit(remoteAudit);
                remoteCorrectiveAction.setmItemsAudit(remoteAuditItem);
                remoteMedia.setmCorrectiveAction(remoteCorrectiveAction);
                remoteMedia.setMediaContent(mediaContent);
                return remoteMedia;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Builds the asset media with its asset, the asset's facility and the file content from one
     * joined row.
     */
    private static RemoteMedia getAssetMedia(Context context, long assetMediaId) {
        try (Cursor cursor = context.getContentResolver().query(ASSETS_MEDIA_TABLE_URI,
                ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS,
                        AssetsTable.ALL_COLUMNS,
                        AssetMediaTable.ALL_COLUMNS,
                        MediaContentTable.ALL_COLUMNS),
                "assetmedia__id=?", new String[]{"" + assetMediaId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                RemoteFacility remoteFacility = new RemoteFacility(cursor);
                RemoteAsset remoteAsset = new RemoteAsset(cursor);
                RemoteMedia remoteMedia = new RemoteMedia(cursor, 1);
                MediaContent mediaContent = new MediaContent(cursor);
                remoteAsset.setmFacility(remoteFacility);
                remoteMedia.setmAssets(remoteAsset);
                remoteMedia.setMediaContent(mediaContent);
                return remoteMedia;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Claims a row for upload by setting STARTED, but only when the row exists with a status other
     * than NO_CHANGES; the return value says whether a row matched. A row already STARTED matches
     * too, so a task reloaded after an interrupted upload can proceed. A false result means there
     * is nothing to sync, for example the row was deleted or a duplicate task already finished it.
     */
    private static boolean markSyncStarted(Context context, Uri uri,
                                           String idColumnName, String syncStatusColumnName, long id) {
        ContentValues values = new ContentValues();
        values.put(syncStatusColumnName, RemoteObject.SyncStatus.STARTED.ordinal());
        return context.getContentResolver().update(uri, values, idColumnName + "=? AND "
                        + syncStatusColumnName + "<>?",
                new String[]{"" + id, "" + RemoteObject.SyncStatus.NO_CHANGES.ordinal()}) > 0;
    }

    /**
     * Marks the row NO_CHANGES only while it is still STARTED. If the row's status was changed to
     * QUEUED_TO_SYNC while the upload ran, the condition fails and the row stays pending for the
     * next run. Every caller in this class ignores the boolean result.
     */
    private static boolean markSyncCompleted(Context context, Uri uri,
                                             String idColumnName, String syncStatusColumnName, long id) {
        ContentValues values = new ContentValues();
        values.put(syncStatusColumnName, RemoteObject.SyncStatus.NO_CHANGES.ordinal());
        // update local DB
        return context.getContentResolver().update(uri, values, idColumnName + "=? AND "
                        + syncStatusColumnName + "=?",
                new String[]{"" + id, "" + RemoteObject.SyncStatus.STARTED.ordinal()}) > 0;
    }

    /**
     * Reads the whole file into memory as a single base64 string without line breaks (NO_WRAP).
     * The initial capacity is the exact base64 length for the file size: a 10-byte file gives (10
     * + 2) / 3 * 4 = 16 characters. The Math.min cap keeps the int cast from overflowing for very
     * large files. Any IOException, such as a missing file, becomes a RuntimeException.
     */
    private static String fileToBase64(String filePath) {
        try (FileInputStream input = new FileInputStream(filePath)) {
            int initialCapacity = (int) Math.min(
                    (input.getChannel().size() + 2) / 3 * 4,
                    Integer.MAX_VALUE
            );
            try (ByteArrayOutputStream output = new ByteArrayOutputStream(initialCapacity)) {
                // The base64 stream is closed in its own try before output.toString, because
                // closing writes the final partial group and its padding; reading output earlier
                // could miss the last characters.
                try (Base64OutputStream base64 = new Base64OutputStream(output, Base64.NO_WRAP)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1; a zero count simply loops
                    // again.
                    int count = input.read(buffer);
                    while (count >= 0) {
                        base64.write(buffer, 0, count);
                        count = input.read(buffer);
                    }
                }
                return output.toString();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // Runs the request variant matching the audit's known archive state.
    // If that fails with HTTP 404, the other variant is tried and, on
    // success, archivedAudits is updated to match. Any other error, or a
    // failure of the retry, is rethrown.

    private static <T> T sendAuditRequest(long auditId, AuditRequest<T> request)  {
        // For a remote audit id 42 not in the set, the unarchived request runs first; a 404 leads
        // to the archived request, and its success adds 42, so later calls for that audit go
        // straight to the archived endpoint. If the retry also fails, its error propagates and the
        // set is unchanged.
        boolean audited = archivedAudits.contains(auditId);
        try {
            if (!audited) {
                return request.unarchivedRequest();
            }
            else {
                return request.archivedRequest();
            }
        }
        catch (RetrofitError e) {
            Response response = e.getResponse();
            // A missing response, as with network errors, or any status other than 404 is rethrown
            // without trying the other variant.
            if (response == null || response.getStatus() != 404) {
                throw e;
            }
        }

        if (!audited) {
            T result = request.archivedRequest();
            archivedAudits.add(auditId);
            return result;
        }
        else {
            T result = request.unarchivedRequest();
            archivedAudits.remove(auditId);
            return result;
        }
    }

    /**
     * One request in its two endpoint variants; the subclasses are anonymous classes capturing the
     * ids and containers of the upload in progress. Both methods can run within a single
     * sendAuditRequest call, the second only after the first failed with 404.
     */
    private static abstract class AuditRequest<T> {
        protected abstract T unarchivedRequest();
        protected abstract T archivedRequest();
    }

    /**
     * Public mirror of the queue's three states, returned by status(); their meaning is set by
     * TaskQueue.
     */
    public enum Status {
        STOPPED,
        IDLE,
        BUSY
    }

    /**
     * Callbacks always arrive on the main thread through runOnMainThread. An exception is
     * delivered for every task failure, network failures included, even those not sent to
     * Crashlytics.
     */
    public interface Listener {
        void onUploadQueueStatusChanged();
        void onUploadQueueException(Exception e);
    }
}
