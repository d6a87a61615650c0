/*
 * Pulls the signed-in user's company data from the server into the local content provider in fixed
 * stages: users and groups, tasks, facilities, audits and assets for each stored facility, audit
 * items with their media and corrective actions for each open audit, then public and company
 * templates with their items. Each paged stage fetches page 1, reads the X-Records header to learn
 * how many pages exist, and passes every page with a cursor over the matching local rows to
 * SyncUtil.synchronize, along with a synchronizer and a preprocessor for that type. Attached files
 * are queued on one shared download manager. Between stages the auto-sync switch and the stop flag
 * can end the run, and a run that reaches the end hands over to OfflineSyncRunnable.
 */
package com.belmenix.audit.sync;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.database.AssetMediaTable;
import com.belmenix.audit.database.AssetsTable;
import com.belmenix.audit.database.AuditItemTable;
import com.belmenix.audit.database.AuditTable;
import com.belmenix.audit.database.CAMediaTable;
import com.belmenix.audit.database.CorrectiveActionTable;
import com.belmenix.audit.database.FacilityTable;
import com.belmenix.audit.database.GroupTable;
import com.belmenix.audit.database.MediaTable;
import com.belmenix.audit.database.TaskTable;
import com.belmenix.audit.database.TemplateItemTable;
import com.belmenix.audit.database.TemplateTable;
import com.belmenix.audit.database.UserTable;
import com.belmenix.audit.managers.AutoSyncManager;
import com.belmenix.audit.managers.UserManager;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteGroup;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteTemplateItem;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.containers.AssetsContainer;
import com.belmenix.audit.models.remote.containers.AuditItemsContainer;
import com.belmenix.audit.models.remote.containers.AuditsContainer;
import com.belmenix.audit.models.remote.containers.CompanyTemplatesContainer;
import com.belmenix.audit.models.remote.containers.FacilitiesContainer;
import com.belmenix.audit.models.remote.containers.GroupsContainer;
import com.belmenix.audit.models.remote.containers.PublicTemplatesContainer;
import com.belmenix.audit.models.remote.containers.UsersContainer;
import com.belmenix.audit.models.remote.containers.tasks.RemoteNotification;
import com.belmenix.audit.models.remote.containers.tasks.TaskContainer;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.NMKApiConstants;
import com.belmenix.audit.retrofit.clients.assets.GetAssetsClient;
import com.belmenix.audit.retrofit.clients.auditItems.GetAuditItemsClient;
import com.belmenix.audit.retrofit.clients.audits.GetAuditsClient;
import com.belmenix.audit.retrofit.clients.facilities.GetFacilitiesClient;
import com.belmenix.audit.retrofit.clients.groups.GetGroupsClient;
import com.belmenix.audit.retrofit.clients.tasks.GetTasksClient;
import com.belmenix.audit.retrofit.clients.templates.GetCompanyTemplateItemsClient;
import com.belmenix.audit.retrofit.clients.templates.GetCompanyTemplatesClient;
import com.belmenix.audit.retrofit.clients.templates.GetPublicTemplatesClient;
import com.belmenix.audit.retrofit.clients.users.GetUsersClient;
import com.belmenix.audit.sync.preprocessors.AssetPreProcessor;
import com.belmenix.audit.sync.preprocessors.AuditItemPreProcessor;
import com.belmenix.audit.sync.preprocessors.AuditPreProcessor;
import com.belmenix.audit.sync.preprocessors.CorrectiveActionPreProcessor;
import com.belmenix.audit.sync.preprocessors.FacilityPreProcessor;
import com.belmenix.audit.sync.preprocessors.GroupsPreProcessor;
import com.belmenix.audit.sync.preprocessors.MediaPreProcessor;
import com.belmenix.audit.sync.preprocessors.TaskPreProcessor;
import com.belmenix.audit.sync.preprocessors.TemplateItemPreProcessor;
import com.belmenix.audit.sync.preprocessors.TemplatePreProcessor;
import com.belmenix.audit.sync.preprocessors.UserPreProcessor;
import com.belmenix.audit.sync.synchronizers.AssetSynchronizer;
import com.belmenix.audit.sync.synchronizers.AuditItemSynchronizer;
import com.belmenix.audit.sync.synchronizers.AuditSynchronizer;
import com.belmenix.audit.sync.synchronizers.CorrectiveActionSynchronizer;
import com.belmenix.audit.sync.synchronizers.FacilitySynchronizer;
import com.belmenix.audit.sync.synchronizers.GroupsSynchronizer;
import com.belmenix.audit.sync.synchronizers.MediaAssetsSynchronizer;
import com.belmenix.audit.sync.synchronizers.MediaCASynchronizer;
import com.belmenix.audit.sync.synchronizers.MediaSynchronizer;
import com.belmenix.audit.sync.synchronizers.TaskSynchronizer;
import com.belmenix.audit.sync.synchronizers.TemplateItemSynchronizer;
import com.belmenix.audit.sync.synchronizers.TemplateSynchronizer;
import com.belmenix.audit.sync.synchronizers.UserSynchronizer;
import app.util.ArrayUtils;
import app.util.DateUtils;
import com.belmenix.audit.utils.RetrofitUtil;
import com.belmenix.audit.utils.SyncUtil;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Its only state is the three references passed to the constructor, the shared download manager
 * and the stop flag. All of them are read or changed by run().
 */
public class SynchronizeEverythingRunnable  implements Runnable {

    /**
     * Used to build API clients and synchronizers. Downloads and the asset and corrective-action
     * media tables use NMKApplication.getContext() instead.
     */
    private Context mContext;
    /**
     * Every paged local query and the audit and asset batch update go through this client.
     * Template items are the exception: they are queried through mContext's own resolver.
     */
    private ContentProviderClient mProvider;
    /**
     * Used for the change notifications after the audit and asset batch. It is also passed on to
     * OfflineSyncRunnable.
     */
    private ContentResolver mContentResolver;
    /**
     * Number of worker threads the download manager uses, so up to four files can download at the
     * same time.
     */
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
    /**
     * Asset files, audit-item media and corrective-action files are all queued here. Downloads run
     * on the manager's own threads, so their completion callbacks can fire after run() has moved
     * on to later stages. The manager is released in the finally block of run().
     */
    ThinDownloadManager downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
    /**
     * Checked before most network requests from the tasks stage onward. The users and groups stage
     * and the template stages never read it. run() never resets it, so once it is set to true
     * every later call to run() also stops at the first check.
     */
    private boolean mRunnableStopped;
    /**
     * Can be called from another thread while run() is working. The flag only takes effect at the
     * next place run() checks it.
     */
    public void setRunnableStopped(boolean runnableStopped) {
        this.mRunnableStopped = runnableStopped;
    }

    /**
     * Only stores the references. No network or database work happens until run() is called.
     */
    public SynchronizeEverythingRunnable(Context c, ContentProviderClient provider, ContentResolver contentResolver) {
        this.mContext = c;
        this.mProvider = provider;
        this.mContentResolver = contentResolver;
    }

    @Override
    synchronized public void run() {
        if(AutoSyncManager.INSTANCE.isOn()) {
            RemoteUser user = UserManager.INSTANCE.getUser();
            // companyId stays null when there is no user or the user has no company. In that case
            // both the sync stages and the offline hand-off are skipped, and only the finally
            // block runs.
            Long companyId = null;
            if(user != null && user.getCompany() != null) {
                companyId = user.getCompany().getCompanyId();
            }
            // Declared outside the try so that the finally block can close whichever cursor a
            // stage had open when an exception or early return left it.
            Cursor userCursor = null;
            Cursor auditCursor = null;
            Cursor auditItemCursor = null;
            Cursor mediaCursor = null;
            Cursor correctiveActionCursor = null;
            Cursor facilitiesCursor = null;
            Cursor auditItemsCursor = null;
            Cursor publicTemplateCursor = null;
            Cursor companyTemplateCursor = null;
            Cursor taskCursor = null;
            try {
                if (user != null && companyId != null) {
                    // Turning auto sync off or stopping the runnable ends the whole run
                    if (!AutoSyncManager.INSTANCE.isOn()) {
                        // Returning from inside the try still runs the finally block, so the
                        // download manager is released and any open cursors are closed.
                        // OfflineSyncRunnable is not reached.
                        return;
                    }

                    // Page counters start at 1. Each page number goes both to the preprocessor,
                    // which tags stored rows with the page they came from, and to the local query.
                    // This way each server page is compared only with the rows stored from that
                    // same page.
                    int usersPage = 1;
                    int groupPage = 1;
                    GetUsersClient client = NMKApiClientManager.INSTANCE.getClient(mContext, GetUsersClient.class);
                    GetGroupsClient gclient = NMKApiClientManager.INSTANCE.getClient(mContext, GetGroupsClient.class);

                    Integer recordsNbCountUsers = null;
                    Integer recordsNbCountGroups = null;

                    ArrayList<RemoteUser> remoteUsersUpdated = new ArrayList<RemoteUser>();
                    ArrayList<RemoteGroup> remoteGroups = new ArrayList<RemoteGroup>();

                    // Users and groups have their own try block. A failure anywhere in this stage
                    // is printed and the run goes on to tasks, unlike the later stages, whose
                    // unguarded requests fall through to the outer catch.
                    try {
                        //get users and groups
                        Response serverUsersResponse = client.getUsers(usersPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                        Response serverGroupsResponse = gclient.getGroups(groupPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                        List<Header> headers1 = serverUsersResponse.getHeaders();
                        List<Header> headers2 = serverGroupsResponse.getHeaders();

                        // The body is parsed before the headers are scanned. A malformed body
                        // therefore fails the stage before any record count is known.
                        UsersContainer usersContainer = RetrofitUtil.getBodyAs(serverUsersResponse, UsersContainer.class);
                        GroupsContainer groupContainer = RetrofitUtil.getBodyAs(serverGroupsResponse, GroupsContainer.class);
                        ArrayList<RemoteUser> remoteUsers = usersContainer.getUsers();
                        ArrayList<RemoteGroup> remoteGroupServer = groupContainer.getGroups();
                        remoteUsersUpdated.addAll(remoteUsers);
                        remoteGroups.addAll(remoteGroupServer);

//                    FIND NUMBER OF RECORDS
                        for (Header h : headers1) {
                            if (h.getName() != null && h.getName().equals("X-Records")) {
                                recordsNbCountUsers = Integer.valueOf(h.getValue());
                                break;
                            }
                        }

                        for (Header h : headers2) {
                            if (h.getName() != null && h.getName().equals("X-Records")) {
                                recordsNbCountGroups = Integer.valueOf(h.getValue());
                                break;
                            }
                        }

                        // Selects only the local user rows tagged with page 1, matching the page
                        // just downloaded.
                        userCursor = mProvider.query(NMKContentProvider.ProviderUris.USERS_URI, UserTable.ALL_COLUMNS, "user_page = ?", new String[]{"" + usersPage}, null);
                        SyncUtil.synchronize(mContext, remoteUsers, userCursor, RemoteUser.IDENTIFIERS, "user_syncStatus", new UserSynchronizer(mContext), new UserPreProcessor(usersPage));
                        userCursor.close();
                        // Advanced now so that the loop below requests page 2 first.
                        usersPage++;

                        Cursor groupCursor = mProvider.query(NMKContentProvider.ProviderUris.GROUPS_URI, GroupTable.ALL_COLUMNS, "groups_page = ?", new String[]{"" + groupPage}, null);
                        SyncUtil.synchronize(mContext, remoteGroupServer, groupCursor, RemoteGroup.IDENTIFIERS, "groups_syncStatus", new GroupsSynchronizer(mContext), new GroupsPreProcessor(groupPage));
                        groupCursor.close();
                        groupPage++;
                        if (recordsNbCountUsers != null) {
                            // The loop runs ceil(total / pageSize) - 1 times, because page 1 has
                            // already been handled. An Integer divided by a double gives a double,
                            // so nothing is truncated before ceil. For example, 120 records at 50
                            // per page gives ceil(2.4) = 3, so i takes the values 1 and 2 and
                            // pages 2 and 3 are fetched. A count of 0, or one no larger than a
                            // page, skips the loop.
                            for (int i = 1; i < Math.ceil(recordsNbCountUsers / (NMKApiConstants.MAX_DOWNLOADABLE_RECORDS.doubleValue())); i++) {
                                serverUsersResponse = client.getUsers(usersPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                                UsersContainer container = RetrofitUtil.getBodyAs(serverUsersResponse, UsersContainer.class);
                                ArrayList<RemoteUser> remote = container.getUsers();
                                remoteUsersUpdated.addAll(remote);
                                // The query reuses the outer userCursor variable, so the finally
                                // block can still close the cursor if synchronize throws.
                                userCursor = mProvider.query(NMKContentProvider.ProviderUris.USERS_URI, UserTable.ALL_COLUMNS, "user_page = ?", new String[]{"" + usersPage}, null);
                                SyncUtil.synchronize(mContext, remote, userCursor, RemoteUser.IDENTIFIERS, "user_syncStatus", new UserSynchronizer(mContext), new UserPreProcessor(usersPage));
                                userCursor.close();
                                usersPage++;
                            }
                        }

                        if (recordsNbCountGroups != null) {
                            // The same page arithmetic as for users, applied to the groups count.
                            for (int i = 1; i < Math.ceil(recordsNbCountGroups / (NMKApiConstants.MAX_DOWNLOADABLE_RECORDS.doubleValue())); i++) {
                                serverGroupsResponse = gclient.getGroups(groupPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                                GroupsContainer container = RetrofitUtil.getBodyAs(serverGroupsResponse, GroupsContainer.class);
                                ArrayList<RemoteGroup> remote = container.getGroups();
                                remoteGroups.addAll(remote);
                                groupCursor = mProvider.query(NMKContentProvider.ProviderUris.GROUPS_URI, GroupTable.ALL_COLUMNS, "groups_page = ?", new String[]{"" + groupPage}, null);
                                SyncUtil.synchronize(mContext, remote, groupCursor, RemoteGroup.IDENTIFIERS, "groups_syncStatus", new GroupsSynchronizer(mContext), new GroupsPreProcessor(groupPage));
                                groupCursor.close();
                                groupPage++;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // From here until the company-template stage ends, requests are not wrapped in
                    // a local try. An exception jumps to the outer catch and skips every later
                    // stage and the offline hand-off.
                    if (!AutoSyncManager.INSTANCE.isOn()) {
                        return;
                    }
                    int tasksPage = 1;
                    GetTasksClient taskClient = NMKApiClientManager.INSTANCE.getClient(mContext, GetTasksClient.class);

                    Integer recordsNbCountTasks = null;
                    ArrayList<RemoteNotification> remoteNotificationUpdated = new ArrayList<RemoteNotification>();

                    if (mRunnableStopped) {
                        return;
                    }
                    // Notifications are requested sorted or filtered by "date" over a fixed, wide
                    // date range, so the range does not limit which tasks come back.
                    Response serverTaskResponse = taskClient.getNotifications(tasksPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS, "date", "2001-01-01", "2101-01-01");
                    List<Header> taskHeaders = serverTaskResponse.getHeaders();
                    TaskContainer taskContainer = RetrofitUtil.getBodyAs(serverTaskResponse, TaskContainer.class);
                    ArrayList<RemoteNotification> remoteTask = taskContainer.getNotifications();
                    remoteNotificationUpdated.addAll(remoteTask);

                    //    FIND NUMBER OF RECORDS
                    for (Header h : taskHeaders) {
                        if (h.getName() != null && h.getName().equals("X-Records")) {
                            recordsNbCountTasks = Integer.valueOf(h.getValue());
                            break;
                        }
                    }

                    // Rows with no page value are included in the query for every page. As a
                    // result they are compared against each page's server list, not only against
                    // page 1.
                    taskCursor = mProvider.query(NMKContentProvider.ProviderUris.TASK_URI, TaskTable.ALL_COLUMNS, "tasks_page = ? OR tasks_page IS NULL", new String[]{"" + tasksPage}, null);
                    SyncUtil.synchronize(mContext, remoteTask, taskCursor, RemoteNotification.IDENTIFIERS, "tasks_syncStatus", new TaskSynchronizer(mContext), new TaskPreProcessor(tasksPage));
                    taskCursor.close();
                    // Incremented after page 1, so the loop's first request is for page 2.
                    tasksPage++;
                    if (recordsNbCountTasks != null) {
                        // The same ceil-based page count as the users stage. The stop flag is
                        // checked before each extra page, so a stop request takes effect between
                        // pages rather than in the middle of one.
                        for (int i = 1; i < Math.ceil(recordsNbCountTasks / (NMKApiConstants.MAX_DOWNLOADABLE_RECORDS.doubleValue())); i++) {
                            if (mRunnableStopped) {
                                return;
                            }
                            serverTaskResponse = taskClient.getNotifications(tasksPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS, "date", "2001-01-01", "2101-01-01");
                            taskContainer = RetrofitUtil.getBodyAs(serverTaskResponse, TaskContainer.class);
                            remoteTask = taskContainer.getNotifications();
                            remoteNotificationUpdated.addAll(remoteTask);
                            taskCursor = mProvider.query(NMKContentProvider.ProviderUris.TASK_URI, TaskTable.ALL_COLUMNS, "tasks_page = ? OR tasks_page IS NULL", new String[]{"" + tasksPage}, null);
                            SyncUtil.synchronize(mContext, remoteTask, taskCursor, RemoteNotification.IDENTIFIERS, "tasks_syncStatus", new TaskSynchronizer(mContext), new TaskPreProcessor(tasksPage));
                            taskCursor.close();
                            tasksPage++;
                        }
                    }


//           FACILITES
                    if (!AutoSyncManager.INSTANCE.isOn()) {
                        return;
                    }

                    int facilityPage = 1;
                    GetFacilitiesClient fClient = NMKApiClientManager.INSTANCE.getClient(mContext, GetFacilitiesClient.class);

                    Integer TotalRecords = null;

                    // Collects every facility page as it is fetched. The audit stage below reads
                    // facilities back from the local table instead of from this list.
                    ArrayList<RemoteFacility> remoteFacilities = new ArrayList<RemoteFacility>();

                    if (mRunnableStopped) {
                        return;
                    }

                    // Page 1 of facilities is fetched before the company check below.
                    Response facilityResponse = fClient.getFacilities(facilityPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                    List<Header> facilityHeaders = facilityResponse.getHeaders();
                    FacilitiesContainer facilitiesContainer = RetrofitUtil.getBodyAs(facilityResponse, FacilitiesContainer.class);
                    ArrayList<RemoteFacility> remoteFacility = facilitiesContainer.getFacilities();
                    remoteFacilities.addAll(remoteFacility);

                    //    FIND NUMBER OF RECORDS
                    for (Header h : facilityHeaders) {
                        if (h.getName() != null && h.getName().equals("X-Records")) {
                            TotalRecords = Integer.valueOf(h.getValue());
                            break;
                        }
                    }

                    if (companyId != null) {
                        // The preprocessor receives the company id and the page number, and tags
                        // the stored facility rows with both.
                        facilitiesCursor = mProvider.query(NMKContentProvider.ProviderUris.FACILITIES_URI, FacilityTable.ALL_COLUMNS, "facility_companyId=? AND facility_page = ? OR facility_page IS NULL", new String[]{"" + companyId, "" + facilityPage}, null);
                        SyncUtil.synchronize(mContext, remoteFacility, facilitiesCursor, RemoteFacility.IDENTIFIERS, "facility_syncStatus", new FacilitySynchronizer(mContext), new FacilityPreProcessor(companyId, facilityPage));
                        facilitiesCursor.close();
                        facilityPage++;
                        if (TotalRecords != null) {
                            // The same page arithmetic as the earlier stages, with a stop-flag
                            // check before each extra page.
                            for (int i = 1; i < Math.ceil(TotalRecords / (NMKApiConstants.MAX_DOWNLOADABLE_RECORDS.doubleValue())); i++) {
                                if (mRunnableStopped) {
                                    return;
                                }
                                facilityResponse = fClient.getFacilities(facilityPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                                facilitiesContainer = RetrofitUtil.getBodyAs(facilityResponse, FacilitiesContainer.class);
                                ArrayList<RemoteFacility> remotefacility = facilitiesContainer.getFacilities();
                                remoteFacilities.addAll(remotefacility);
                                facilitiesCursor = mProvider.query(NMKContentProvider.ProviderUris.FACILITIES_URI, FacilityTable.ALL_COLUMNS, "facility_page = ? OR facility_page IS NULL", new String[]{"" + facilityPage}, null);
                                SyncUtil.synchronize(mContext, remotefacility, facilitiesCursor, RemoteFacility.IDENTIFIERS, "facility_syncStatus", new FacilitySynchronizer(mContext), new FacilityPreProcessor(companyId, facilityPage));
                                facilitiesCursor.close();
                                facilityPage++;
                            }
                        }
                    }

//                  AUDIT
                    if (!AutoSyncManager.INSTANCE.isOn()) {
                        return;
                    }

                    // Reset to 1 for every facility inside the loop. Audit paging is counted per
                    // facility.
                    int auditPage = 1;

                    GetAuditsClient auditsClient;
                    GetAssetsClient assetsClient;

                    // Reads the stored, non-deleted facilities of the company. This covers the
                    // rows just synchronized plus any other matching local rows, and it is why
                    // facilities must be synchronized before audits.
                    facilitiesCursor = mProvider.query(NMKContentProvider.ProviderUris.FACILITIES_URI, FacilityTable.ALL_COLUMNS, "facility_companyId=? AND facility_isDeleted=?", new String[]{"" + companyId, "0"}, null);
                    // On an empty cursor moveToFirst returns false and isAfterLast is true, so the
                    // loop body never runs.
                    facilitiesCursor.moveToFirst();

                    while (!facilitiesCursor.isAfterLast()) {
                        // The model is built from the current row. Its getFacilityId() value is
                        // what the API calls receive, and its getId() value is what the local
                        // audit and asset selections use.
                        RemoteFacility facility = new RemoteFacility(facilitiesCursor);

                        auditPage = 1;
                        auditsClient = NMKApiClientManager.INSTANCE.getClient(mContext, GetAuditsClient.class);
                        assetsClient = NMKApiClientManager.INSTANCE.getClient(mContext, GetAssetsClient.class);

                        Integer recordsNbCount1 = null;
                        Integer recordsNbCount2 = null;


                        // Each facility has its own try block. A failure for one facility is
                        // printed, and the loop still advances to the next facility.
                        try {

                            if (mRunnableStopped) {
                                return;
                            }
                            // Audits are requested by page. Assets for the facility are requested
                            // in a single call with no page argument.
                            Response auditsResponse = auditsClient.getAudits(facility.getFacilityId(), auditPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                            Response assetsResponse = assetsClient.getAssetsForFacility(facility.getFacilityId());
                            List<Header> headers1 = auditsResponse.getHeaders();
                            List<Header> headers2 = assetsResponse.getHeaders();

                            for (Header h : headers2) {
                                if (h.getName() != null && h.getName().equals("X-Records")) {
                                    recordsNbCount2 = Integer.valueOf(h.getValue());
                                    break;
                                }
                            }

                            for (Header h : headers1) {
                                if (h.getName() != null && h.getName().equals("X-Records")) {
                                    recordsNbCount1 = Integer.valueOf(h.getValue());
                                    break;
                                }

                            }


                            AuditsContainer auditsContainer = RetrofitUtil.getBodyAs(auditsResponse, AuditsContainer.class);
                            AssetsContainer assetsContainer = RetrofitUtil.getBodyAs(assetsResponse, AssetsContainer.class);
                            List<RemoteAudit> remoteAudits = auditsContainer.getAudits();
                            List<RemoteAsset> remoteAssets = assetsContainer.getAssets();

                            // Selects this facility's local audits tagged with page 1 or with no
                            // page. The parentheses keep the page test inside the facility
                            // condition.
                            auditCursor = mProvider.query(NMKContentProvider.ProviderUris.AUDITS_URI, AuditTable.ALL_COLUMNS, "audit_localFacilityId = ? AND (audit_page = ? OR audit_page IS NULL)", new String[]{"" + facility.getId(), "" + auditPage}, null);

                            Cursor assetCursor = mProvider.query(NMKContentProvider.ProviderUris.ASSETS_URI, AssetsTable.ALL_COLUMNS, "assets_localFacilityID = ?", new String[]{"" + facility.getId()}, null);

                            // Both maps are keyed by server id, so server records can be matched
                            // to local rows in constant time.
                            HashMap<Long, RemoteAudit> unArchivedAudits = new HashMap<Long, RemoteAudit>();
                            HashMap<Long, RemoteAsset> assetsHAs = new HashMap<Long, RemoteAsset>();
                            HashMap<Long, RemoteAudit> archivedAudits = new HashMap<Long, RemoteAudit>();
                            List<RemoteAudit> auditstoBeUpdated = new ArrayList<>();
                            List<RemoteAsset> assetstoBeUpdated = new ArrayList<>();

                            assetCursor.moveToFirst();
                            // Local assets without a server id are left out of the map. Such an
                            // asset can never match a server asset here.
                            while (!assetCursor.isAfterLast()) {
                                final RemoteAsset clientAsset = new RemoteAsset(assetCursor);

                                if (clientAsset.getmAssetsId() != null) {
                                    assetsHAs.put(clientAsset.getmAssetsId(), clientAsset);
                                }
                                assetCursor.moveToNext();
                            }

                            auditCursor.moveToFirst();
                            // Splits the local audits by their archived flag. A null flag counts
                            // as unarchived.
                            while (!auditCursor.isAfterLast()) {
                                final RemoteAudit clientAudit = new RemoteAudit(auditCursor);

                                if (clientAudit.getAuditId() != null) {
                                    if (clientAudit.getArchived() != null && clientAudit.getArchived().equals(Boolean.TRUE)) {
                                        archivedAudits.put(clientAudit.getAuditId(), clientAudit);
                                    } else {
                                        unArchivedAudits.put(clientAudit.getAuditId(), clientAudit);
                                    }
                                }
                                auditCursor.moveToNext();
                            }


                            // For every server asset that also exists locally, the server's file
                            // list is copied onto the local model, and the asset is queued for an
                            // update and a media refresh.
                            for (RemoteAsset remoteAssetsExteneded : remoteAssets) {

                                RemoteAsset clientAsset = assetsHAs.get(remoteAssetsExteneded.getmAssetsId());

                                if (clientAsset != null) {
                                    clientAsset.setFiles(remoteAssetsExteneded.getFiles());
                                    assetstoBeUpdated.add(clientAsset);
                                }
                            }

                            // Brings the local archived flag in line with the server. A
                            // server-archived audit found in the unarchived map becomes archived,
                            // and a server-unarchived audit found in the archived map is
                            // unarchived. Audits whose flag already agrees, or that have no local
                            // row, are not touched here; SyncUtil.synchronize below handles them.
                            for (RemoteAudit remoteAudit : remoteAudits) {

                                if (remoteAudit.getArchived() != null && remoteAudit.getArchived().equals(Boolean.TRUE)) {

                                    RemoteAudit clientAudit = unArchivedAudits.get(remoteAudit.getAuditId());

                                    if (clientAudit != null) {
                                        clientAudit.setArchived(true);
                                        auditstoBeUpdated.add(clientAudit);
                                    }
                                } else {
                                    RemoteAudit clientAudit = archivedAudits.get(remoteAudit.getAuditId());
                                    if (clientAudit != null) {
                                        clientAudit.setArchived(false);
                                        auditstoBeUpdated.add(clientAudit);
                                    }
                                }

                            }

                            final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                            // A single ContentValues object is reused for every row. It is cleared
                            // before each populate call so that keys from the previous row cannot
                            // carry over.
                            final ContentValues values = new ContentValues();

                            for (RemoteAudit auditToBeUpdated : auditstoBeUpdated) {

                                values.clear();

                                auditToBeUpdated.populateContentValues(values);
                                // Each update targets the local row id of the audit, not its
                                // server id.
                                final ContentProviderOperation op = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.AUDITS_URI)
                                        .withSelection("audit__id=?", new String[]{"" + auditToBeUpdated.getId()}).withValues(values)
                                        .build();
                                ops.add(op);
                            }

                            for (RemoteAsset assetYoUpdate : assetstoBeUpdated) {

                                values.clear();

                                assetYoUpdate.populateContentValues(values);

                                // Removes every stored media row for this asset, keyed by server
                                // asset id, before the downloads are queued. The media rows are
                                // then rebuilt only from the server's current file list.
                                AssetMediaTable.deletAllContent(NMKApplication.getContext(), String.valueOf(assetYoUpdate.getmAssetsId()));

                                if(assetYoUpdate.getFiles() != null) {
                                    for (int i = 0; i < assetYoUpdate.getFiles().size(); i++) {
                                        Uri downloadUri;
                                        // Each file goes to the external cache directory under the
                                        // file's own name. A later file with the same name
                                        // overwrites an earlier one.
                                        downloadUri = Uri.parse(assetYoUpdate.getFiles().get(i).getFileContainer().getFile().getOriginalUrl());
                                        Uri destinationUri = Uri.parse(NMKApplication.getContext().getExternalCacheDir().toString() + File.separator + assetYoUpdate.getFiles().get(i).getName());
                                        // Copies kept for the anonymous listener, which runs on a
                                        // download thread after this loop iteration has finished.
                                        RemoteAsset finalAssetItem = assetYoUpdate;
                                        final int finalI = i;
                                        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                                                .setDestinationURI(destinationUri)
                                                .setPriority(DownloadRequest.Priority.HIGH)
                                                .setDownloadContext(NMKApplication.getContext())
                                                .setStatusListener(new DownloadStatusListenerV1() {
                                                    @Override
                                                    public void onDownloadComplete(DownloadRequest downloadRequest) {

                                                        // Only the callback for the file at the last index
                                                        // inserts media rows, and it inserts the whole file
                                                        // list at once. For example, with 3 files only the
                                                        // completion at index 2 calls the synchronizer. If
                                                        // that download fails, nothing is inserted for this
                                                        // asset.
                                                        if(finalI == finalAssetItem.getFiles().size() - 1) {
                                                            // The asset id is set on static state before the
                                                            // bulk insert reads it. Two callbacks running at the
                                                            // same time share that state.
                                                            MediaAssetsSynchronizer.setidRemoteAssets(finalAssetItem.getmAssetsId());
                                                            MediaAssetsSynchronizer.doBulkInsertOptimised(finalAssetItem.getFiles());
                                                        }

                                                    }

                                                    @Override
                                                    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {

                                                    }

                                                    @Override
                                                    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {

                                                    }
                                                });
                                        downloadManager.add(downloadRequest);

                                    }
                                }

                                final ContentProviderOperation op = ContentProviderOperation.newUpdate(NMKContentProvider.ProviderUris.ASSETS_URI)
                                        .withSelection("assets__id=?", new String[]{"" + assetYoUpdate.getId()}).withValues(values)
                                        .build();
                                ops.add(op);
                            }
                            // Applies all of the archive and asset updates for this facility as a
                            // single batch call.
                            mProvider.applyBatch(ops);

                            // Notifies the plain audit, asset and item URIs as well as the joined
                            // facility views, so that observers of any of them reload. Passing
                            // false means the change does not request a network sync.
                            mContentResolver.notifyChange(NMKContentProvider.ProviderUris.AUDITS_URI, null, false);

                            mContentResolver.notifyChange(NMKContentProvider.ProviderUris.ASSETS_URI, null, false);
                            mContentResolver.notifyChange(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, null, false);
                            mContentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEMS_URI, null, false);
                            mContentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, null, false);
                            mContentResolver.notifyChange(NMKContentProvider.ProviderUris.FACILITY_AUDIT_USER_URI, null, false);

                            // Runs after the batch so that the synchronizers see the updated
                            // archive flags. Audits are matched page by page, while assets are
                            // matched against every local asset of the facility.
                            SyncUtil.synchronize(mContext, remoteAudits, auditCursor, RemoteAudit.IDENTIFIERS, "audit_syncStatus", new AuditSynchronizer(mContext), new AuditPreProcessor(facility.getId(), auditPage));
                            SyncUtil.synchronize(mContext, remoteAssets, assetCursor, RemoteAsset.IDENTIFIERS, "assets_syncStatus", new AssetSynchronizer(mContext), new AssetPreProcessor(facility.getId()));


                            auditCursor.close();
                            assetCursor.close();
                            auditPage++;

                            if (recordsNbCount1 != null) {
                                // Extra audit pages are only synchronized. The archive
                                // reconciliation and the asset file handling above apply to page 1
                                // only.
                                for (int i = 1; i < Math.ceil(recordsNbCount1 / (NMKApiConstants.MAX_DOWNLOADABLE_RECORDS.doubleValue())); i++) {
                                    if (mRunnableStopped) {
                                        return;
                                    }

                                    auditsResponse = auditsClient.getAudits(facility.getFacilityId(), auditPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                                    auditsContainer = RetrofitUtil.getBodyAs(auditsResponse, AuditsContainer.class);
                                    remoteAudits = auditsContainer.getAudits();


                                    auditCursor = mProvider.query(NMKContentProvider.ProviderUris.AUDITS_URI, AuditTable.ALL_COLUMNS, "audit_localFacilityId = ? AND (audit_page = ? OR audit_page IS NULL)", new String[]{"" + facility.getId(), "" + auditPage}, null);
                                    SyncUtil.synchronize(mContext, remoteAudits, auditCursor, RemoteAudit.IDENTIFIERS, "audit_syncStatus", new AuditSynchronizer(mContext), new AuditPreProcessor(facility.getId(), auditPage));
                                    auditCursor.close();
                                    auditPage++;

                                }

                            }

                            if (recordsNbCount2 != null) {
                                // Runs once for each extra page implied by the asset count. Each
                                // pass requests the facility's asset list again and synchronizes
                                // it against all of the facility's local assets.
                                for (int i = 1; i < Math.ceil(recordsNbCount2 / (NMKApiConstants.MAX_DOWNLOADABLE_RECORDS.doubleValue())); i++) {
                                    if (mRunnableStopped) {
                                        return;
                                    }

                                    assetsResponse = assetsClient.getAssetsForFacility(facility.getFacilityId());
                                    assetsContainer = RetrofitUtil.getBodyAs(assetsResponse, AssetsContainer.class);

                                    remoteAssets = assetsContainer.getAssets();


                                    assetCursor = mProvider.query(NMKContentProvider.ProviderUris.ASSETS_URI, AssetsTable.ALL_COLUMNS, "assets_localFacilityID = ?", new String[]{"" + facility.getId()}, null);
                                    SyncUtil.synchronize(mContext, remoteAssets, assetCursor, RemoteAsset.IDENTIFIERS, "assets_syncStatus", new AssetSynchronizer(mContext), new AssetPreProcessor(facility.getId()));
                                    assetCursor.close();
                                    auditPage++;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // Advances even after a caught failure, so a single bad facility cannot
                        // stall the loop.
                        facilitiesCursor.moveToNext();
                    }
                    facilitiesCursor.close();

//                  AUDIT ITEMS
                    if (!AutoSyncManager.INSTANCE.isOn()) {
                        return;
                    }

                    // FACILITY_AUDITS_URI joins facilities with audits, so the projection needs
                    // both tables' columns. Only open audits are kept: undeleted facility,
                    // undeleted audit and not archived. The sort order is facility page, facility
                    // name, audit page, then audit id.
                    String[] projection = ArrayUtils.concatArrays(FacilityTable.ALL_COLUMNS, AuditTable.ALL_COLUMNS);
                    auditItemsCursor = mProvider.query(NMKContentProvider.ProviderUris.FACILITY_AUDITS_URI, projection, "facility_companyId=? AND facility_isDeleted=? AND audit_isDeleted=? AND audit_archived=?", new String[]{"" + companyId, "0", "0", "0"}, "facility_page, facility_name, audit_page, audit_auditId");
                    auditItemsCursor.moveToFirst();

                    while (!auditItemsCursor.isAfterLast()) {

                        // The audit and facility models are both read from the same joined row.
                        RemoteAudit audit = new RemoteAudit(auditItemsCursor);
                        RemoteFacility facility = new RemoteFacility(auditItemsCursor);
                        audit.setFacility(facility);

                        // Both server ids are needed for the audit-items request, so a row missing
                        // either one is skipped.
                        if (audit == null || audit.getAuditId() == null || facility == null || facility.getFacilityId() == null) {
                            auditItemsCursor.moveToNext();
                            continue;
                        }

                        int auditItemPage = 1;
                        GetAuditItemsClient aClient = NMKApiClientManager.INSTANCE.getClient(mContext, GetAuditItemsClient.class);
                        Integer auditItemsCount = null;

                        // Each audit has its own try block. A failure, including a null pointer
                        // from missing file data, is printed and the loop moves on to the next
                        // audit.
                        try {
                            if (mRunnableStopped) {
                                return;
                            }
                            Response auditItemResponse = aClient.getAuditItems(facility.getFacilityId(), audit.getAuditId(), auditItemPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                            AuditItemsContainer auditItemsContainer = RetrofitUtil.getBodyAs(auditItemResponse, AuditItemsContainer.class);
                            List<Header> headers = auditItemResponse.getHeaders();
                            ArrayList<RemoteAuditItem> remoteSingleAuditItem = auditItemsContainer.getAuditItems();

                            for (Header h : headers) {
                                if (h.getName() != null && h.getName().equals("X-Records")) {
                                    auditItemsCount = Integer.valueOf(h.getValue());
                                    break;
                                }

                            }
                            auditItemCursor = mProvider.query(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, AuditItemTable.ALL_COLUMNS, "auditItem_localAuditId = ? AND auditItem_page = ? OR auditItem_page IS NULL", new String[]{"" + audit.getId(), "" + auditItemPage}, null);
                            // Page 1 items are synchronized first, so that matching local rows
                            // exist before their media and corrective actions are linked to local
                            // ids.
                            SyncUtil.synchronize(mContext, remoteSingleAuditItem, auditItemCursor, RemoteAuditItem.IDENTIFIERS, "auditItem_syncStatus", new AuditItemSynchronizer(mContext), new AuditItemPreProcessor(auditItemPage, audit.getId()));
                            auditItemCursor.close();



                            HashMap<Long, RemoteAuditItem> localAuditItems = new HashMap<Long, RemoteAuditItem>();
                            // Queries again after synchronize so that the map holds the rows as
                            // they are now, including newly inserted ones with their local ids.
                            auditItemCursor = mProvider.query(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, AuditItemTable.ALL_COLUMNS, "auditItem_localAuditId = ? AND (auditItem_page = ? OR auditItem_page IS NULL)",
                                    new String[]{"" + audit.getId(), "" + auditItemPage}, null);

                            auditItemCursor.moveToFirst();
                            while (!auditItemCursor.isAfterLast()) {
                                RemoteAuditItem clientAuditItem = new RemoteAuditItem(auditItemCursor);
                                // Keyed by server audit-item id. If two local rows share an id,
                                // the later row replaces the earlier one in the map.
                                localAuditItems.put(clientAuditItem.getAuditItemId(), clientAuditItem);

                                auditItemCursor.moveToNext();
                            }
                            auditItemCursor.close();


                            for (RemoteAuditItem ai : remoteSingleAuditItem) {

                                RemoteAuditItem clientAuditItem = localAuditItems.get(ai.getAuditItemId());

                                // A server item without a local row gets no media or
                                // corrective-action handling in this pass.
                                if (clientAuditItem == null) {
                                    continue;
                                }

                                List<RemoteMedia> remoteMedias = ai.getFiles();
                                if(remoteMedias != null) {
                                    for(RemoteMedia remote : remoteMedias) {

                                        // Document extensions pdf, docx, xlsx, doc and xls are
                                        // kept as they are, and any other type is saved as jpg.
                                        // For example, "png" becomes "jpg". A null file type
                                        // throws here and ends processing of this audit.
                                        String fileType = remote.getFileType().equals("pdf") || remote.getFileType().equals("docx") ||
                                                remote.getFileType().equals("xlsx") || remote.getFileType().equals("doc")
                                                || remote.getFileType().equals("xls") ? remote.getFileType() : "jpg";

                                        // The extension is appended only when the lowercased name
                                        // does not already contain it. For example, "report" with
                                        // type pdf becomes "report.pdf", while "Photo.JPG" stays
                                        // unchanged because it contains "jpg".
                                        Uri destinationUri = remote.getName().toLowerCase().contains(fileType) ?
                                                Uri.parse(NMKApplication.getContext().getExternalCacheDir().toString() + "/" + remote.getName()):
                                                Uri.parse(NMKApplication.getContext().getExternalCacheDir().toString() + "/" + remote.getName() + "." + fileType);

                                        Uri downloadUri;
                                        downloadUri = Uri.parse(remote.getFileContainer().getFile().getOriginalUrl());

                                        // This download has no status listener. The media rows
                                        // come from MediaSynchronizer below, not from a download
                                        // callback. A failed download keeps its partial file.
                                        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                                                .setDestinationURI(destinationUri)
                                                .setPriority(DownloadRequest.Priority.HIGH)
                                                .setDeleteDestinationFileOnFailure(false)
                                                .setDownloadContext(NMKApplication.getContext());
                                        downloadManager.add(downloadRequest);

                                    }
                                }

                                // Copying into a fresh list means a null server list becomes an
                                // empty one before it reaches synchronize.
                                List<RemoteCorrectiveAction> remoteAction = new ArrayList<RemoteCorrectiveAction>();

                                if(ai != null && ai.getmRemoteCorrectiveAction() != null){
                                    remoteAction.addAll(ai.getmRemoteCorrectiveAction());
                                }


                                // Both cursors select by the local audit-item id, which only
                                // exists for items already matched above.
                                mediaCursor = mProvider.query(NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI, MediaTable.ALL_COLUMNS, "media_fkAuditItemId = ?", new String[]{"" + clientAuditItem.getId()}, null);
                                correctiveActionCursor = mProvider.query(NMKContentProvider.ProviderUris.CORRECTIVE_ACTION_URI, CorrectiveActionTable.ALL_COLUMNS, "corrective_action_localItemAuditId = ?", new String[]{"" + clientAuditItem.getId()}, null);

                                if(remoteMedias != null) {
                                    // Media rows are synchronized only when the server sent a file
                                    // list, but the cursor is closed either way.
                                    SyncUtil.synchronize(mContext, remoteMedias, mediaCursor, RemoteMedia.IDENTIFIERS, "media_syncStatus", new MediaSynchronizer(mContext), new MediaPreProcessor(clientAuditItem.getId()));
                                }
                                mediaCursor.close();

                                for(RemoteCorrectiveAction actionRemote : remoteAction){
                                    if(actionRemote.getFiles() != null) {
                                        for (int i = 0; i < actionRemote.getFiles().size(); i++) {
                                            Cursor  mediaCursorCorrectiveAction = null;
                                            boolean ccompa = false;
                                            // Looks up the stored corrective-action media by
                                            // server media id. ccompa ends up holding the
                                            // comparison result for the last matching row.
                                            mediaCursorCorrectiveAction = CAMediaTable.getMediaCorrectiveActionByID(NMKApplication.getContext(), String.valueOf(actionRemote.getFiles().get(i).getMediaId()));
                                            if (mediaCursorCorrectiveAction != null && mediaCursorCorrectiveAction.getCount() > 0) {
                                                mediaCursorCorrectiveAction.moveToFirst();
                                                while (!mediaCursorCorrectiveAction.isAfterLast()) {
                                                    RemoteMedia remoteMediaa = new RemoteMedia(mediaCursorCorrectiveAction, 2);
                                                    ccompa = DateUtils.isRemoteEntityNewerThanLocal(actionRemote.getFiles().get(i), remoteMediaa);
                                                    mediaCursorCorrectiveAction.moveToNext();
                                                }
                                            }
                                            // si la version de serveur est plus recent, recuperer l'element de serveur
                                            if (ccompa) {
                                                CAMediaTable.removeMediaCorrectiveActionByID(NMKApplication.getContext(), String.valueOf(actionRemote.getFiles().get(i).getMediaId()));
                                            }
                                            // A download is queued when no local row exists, or
                                            // when the server copy is newer and its row was just
                                            // removed. If the lookup returned null and the server
                                            // copy is not newer, nothing is queued.
                                            if ((mediaCursorCorrectiveAction != null && mediaCursorCorrectiveAction.getCount() == 0) || ccompa) {
                                                Uri downloadUri;
                                                downloadUri = Uri.parse(actionRemote.getFiles().get(i).getFileContainer().getFile().getOriginalUrl());
                                                Uri destinationUri = Uri.parse(NMKApplication.getContext().getExternalCacheDir().toString() + File.separator + actionRemote.getFiles().get(i).getName());
                                                RemoteCorrectiveAction finalAssetItem = actionRemote;
                                                final int finalI = i;
                                                DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                                                        .setDestinationURI(destinationUri)
                                                        .setPriority(DownloadRequest.Priority.HIGH)
                                                        .setDownloadContext(NMKApplication.getContext())
                                                        .setStatusListener(new DownloadStatusListenerV1() {
                                                            @Override
                                                            public void onDownloadComplete(DownloadRequest downloadRequest) {

                                                                // As with assets, only the callback for the last
                                                                // index writes rows, and it writes every file of the
                                                                // corrective action.
                                                                if(finalI == finalAssetItem.getFiles().size() - 1) {
                                                                    MediaCASynchronizer.setIdRemoteCA(finalAssetItem.getmCAItemId());
                                                                    MediaCASynchronizer.doBulkInsertOptimised(finalAssetItem.getFiles());
                                                                }

                                                            }

                                                            @Override
                                                            public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                                                                // The failure path runs the same insert as the
                                                                // success path, so the rows for the corrective
                                                                // action are written even when the last file fails
                                                                // to download.
                                                                if(finalI == finalAssetItem.getFiles().size() - 1) {
                                                                    MediaCASynchronizer.setIdRemoteCA(finalAssetItem.getmCAItemId());
                                                                    MediaCASynchronizer.doBulkInsertOptimised(finalAssetItem.getFiles());
                                                                }
                                                            }

                                                            @Override
                                                            public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {

                                                            }
                                                        });
                                                downloadManager.add(downloadRequest);
                                            }
                                            if (mediaCursorCorrectiveAction != null) {
                                                mediaCursorCorrectiveAction.close();
                                            }

                                        }
                                    }
                                }



                                // Corrective actions are synchronized after their file downloads
                                // have been queued, against the rows stored for this local audit
                                // item.
                                SyncUtil.synchronize(mContext, remoteAction, correctiveActionCursor, RemoteCorrectiveAction.IDENTIFIERS, "corrective_action_syncStatus", new CorrectiveActionSynchronizer(mContext), new CorrectiveActionPreProcessor(clientAuditItem.getId()));
                                correctiveActionCursor.close();


                            }
                            auditItemPage++;

                            if (auditItemsCount != null) {

                                // The same page count as the other stages, with the count
                                // converted explicitly. Later pages only update item rows; the
                                // media and corrective-action handling above runs for page 1
                                // items.
                                for (int i = 1; i < Math.ceil((auditItemsCount.doubleValue()) / NMKApiConstants.MAX_DOWNLOADABLE_RECORDS.doubleValue()); i++) {


                                    auditItemResponse = aClient.getAuditItems(facility.getFacilityId(), audit.getAuditId(), auditItemPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                                    auditItemsContainer = RetrofitUtil.getBodyAs(auditItemResponse, AuditItemsContainer.class);
                                    remoteSingleAuditItem = auditItemsContainer.getAuditItems();

                                    auditItemCursor = mProvider.query(NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, AuditItemTable.ALL_COLUMNS, "auditItem_localAuditId = ? AND auditItem_page = ? OR auditItem_page IS NULL", new String[]{"" + audit.getId(), "" + auditItemPage}, null);
                                    SyncUtil.synchronize(mContext, remoteSingleAuditItem, auditItemCursor, RemoteAuditItem.IDENTIFIERS, "auditItem_syncStatus", new AuditItemSynchronizer(mContext), new AuditItemPreProcessor(auditItemPage, audit.getId()));

                                    auditItemCursor.close();
                                    auditItemPage++;


                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        auditItemsCursor.moveToNext();

                    }
                    auditItemsCursor.close();


                    //      PUBLIC TEMPLATE
                    if (!AutoSyncManager.INSTANCE.isOn()) {
                        return;
                    }
                    Integer recordsNbCount = null;
                    int i = 1;
                    GetPublicTemplatesClient templatesClient = NMKApiClientManager.INSTANCE.getClient(mContext, GetPublicTemplatesClient.class);

                    // The first public page is requested outside any local try. A failure here
                    // goes to the outer catch and skips company templates and offline sync.
                    Response serverResponse = templatesClient.downloadPublicTemplates(i, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                    List<Header> headers = serverResponse.getHeaders();

                    for (Header h : headers) {
                        if (h.getName() != null && h.getName().equals("X-Records")) {
                            recordsNbCount = Integer.valueOf(h.getValue());
                            break;
                        }
                    }


                    PublicTemplatesContainer publicTemplatesContainer = RetrofitUtil.getBodyAs(serverResponse, PublicTemplatesContainer.class);
                    List<RemoteTemplate> remote = publicTemplatesContainer.getPublicTemplates();
                    // Public templates are the local rows with no company id. TemplatePreProcessor
                    // is given a null company id so that stored rows stay public.
                    publicTemplateCursor = mProvider.query(NMKContentProvider.ProviderUris.TEMPLATES_URI, TemplateTable.ALL_COLUMNS, "template_companyId IS NULL AND template_page = ?", new String[]{"" + i}, null);
                    SyncUtil.synchronize(mContext, remote, publicTemplateCursor, RemoteTemplate.IDENTIFIERS, "template_syncStatus", new TemplateSynchronizer(mContext), new TemplatePreProcessor(null, i));
                    publicTemplateCursor.close();
                    i++;

                    if (recordsNbCount != null) {
                        // j only counts the loop passes, while i holds the page being requested,
                        // which starts at 2.
                        for (int j = 1; j < Math.ceil(recordsNbCount / (NMKApiConstants.MAX_DOWNLOADABLE_RECORDS.doubleValue())); j++) {
                            try {
                                serverResponse = templatesClient.downloadPublicTemplates(i, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                                publicTemplatesContainer = RetrofitUtil.getBodyAs(serverResponse, PublicTemplatesContainer.class);
                                remote = publicTemplatesContainer.getPublicTemplates();
                                publicTemplateCursor = mProvider.query(NMKContentProvider.ProviderUris.TEMPLATES_URI, TemplateTable.ALL_COLUMNS, "template_companyId IS NULL AND template_page = ?", new String[]{"" + i}, null);
                                SyncUtil.synchronize(mContext, remote, publicTemplateCursor, RemoteTemplate.IDENTIFIERS, "template_syncStatus", new TemplateSynchronizer(mContext), new TemplatePreProcessor(null, i));
                                publicTemplateCursor.close();
                                i++;
                            } catch (Exception e) {
                                // a failed page is skipped
                                publicTemplateCursor.close();
                                // i still advances after a failure, so the next pass asks for the
                                // following page instead of repeating the failed one.
                                i++;
                            }
                        }
                    }

                    //      COMPANY TEMPLATE
                    Integer companyRecordsNbCount = null;
                    int companyPage = 1;
                    GetCompanyTemplatesClient client2 = NMKApiClientManager.INSTANCE.getClient(mContext, GetCompanyTemplatesClient.class);



                    Response serverTemplatesResponse2 = client2.downloadCompanyTemplates(companyPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                    List<Header> headers1 = serverTemplatesResponse2.getHeaders();

                    for (Header h : headers1) {
                        if (h.getName() != null && h.getName().equals("X-Records")) {
                            companyRecordsNbCount = Integer.valueOf(h.getValue());
                            break;
                        }
                    }

                    CompanyTemplatesContainer companyTemplatesContainer = RetrofitUtil.getBodyAs(serverTemplatesResponse2, CompanyTemplatesContainer.class);

                    List<RemoteTemplate> remoteTemplates = companyTemplatesContainer.getCompanyTemplates();
                    // Company templates are filtered by both company and page, so each server page
                    // is compared only with rows stored from that page.
                    companyTemplateCursor = mProvider.query(NMKContentProvider.ProviderUris.TEMPLATES_URI, TemplateTable.ALL_COLUMNS, "template_companyId = ? AND template_page = ?", new String[]{"" + companyId, "" + companyPage}, null);
                    SyncUtil.synchronize(mContext, remoteTemplates, companyTemplateCursor, RemoteTemplate.IDENTIFIERS, "template_syncStatus", new TemplateSynchronizer(mContext), new TemplatePreProcessor(companyId, companyPage));
                    companyTemplateCursor.close();
                    companyPage++;
                    if (companyRecordsNbCount != null) {
                        // The same page arithmetic as the public stage, but there is no per-page
                        // try here. One failed page ends the run through the outer catch.
                        for (int j = 1; j < Math.ceil(companyRecordsNbCount / (NMKApiConstants.MAX_DOWNLOADABLE_RECORDS.doubleValue())); j++) {
                            serverTemplatesResponse2 = client2.downloadCompanyTemplates(companyPage, NMKApiConstants.MAX_DOWNLOADABLE_RECORDS);
                            companyTemplatesContainer = RetrofitUtil.getBodyAs(serverTemplatesResponse2, CompanyTemplatesContainer.class);
                            List<RemoteTemplate> remTemplates = companyTemplatesContainer.getCompanyTemplates();
                            companyTemplateCursor = mProvider.query(NMKContentProvider.ProviderUris.TEMPLATES_URI, TemplateTable.ALL_COLUMNS, "template_companyId = ? AND template_page = ?", new String[]{"" + companyId, "" + companyPage}, null);
                            SyncUtil.synchronize(mContext, remTemplates, companyTemplateCursor, RemoteTemplate.IDENTIFIERS, "template_syncStatus", new TemplateSynchronizer(mContext), new TemplatePreProcessor(companyId, companyPage));
                            companyTemplateCursor.close();
                            companyPage++;
                        }
                    }

                    HashMap<Long, RemoteTemplate> localTemplates = new HashMap<Long, RemoteTemplate>();
                    List<RemoteTemplate> localTemplate = new ArrayList<RemoteTemplate>();

                    // Reloads every stored company template after all pages have been
                    // synchronized, so that items are fetched for the final local set.
                    companyTemplateCursor = mProvider.query(NMKContentProvider.ProviderUris.TEMPLATES_URI, TemplateTable.ALL_COLUMNS, "template_companyId = ? ", new String[]{"" + companyId}, null);

                    companyTemplateCursor.moveToFirst();
                    while (!companyTemplateCursor.isAfterLast()) {
                        RemoteTemplate clientTemplate = new RemoteTemplate(companyTemplateCursor);
                        localTemplate.add(clientTemplate);
                        // Keyed by server template id. If two local rows share an id, the lookup
                        // below returns the later row.
                        localTemplates.put(clientTemplate.getTemplateId(), clientTemplate);
                        companyTemplateCursor.moveToNext();
                    }
                    companyTemplateCursor.close();

                    for (RemoteTemplate template : localTemplate) {
                        Long templateId = template.getTemplateId();
                        RemoteTemplate clientTemplate = localTemplates.get(templateId);
                        GetCompanyTemplateItemsClient itemsClient = NMKApiClientManager.INSTANCE.getClient(mContext, GetCompanyTemplateItemsClient.class);
                        // Each template's items come back in a single response with no paging.
                        RemoteTemplate serverTemplate = itemsClient.downloadCompanyTemplateItems(templateId).getCompanyTemplate();

                        // The server copy is given the local row id and company id so that the
                        // item preprocessor links the items to the existing local template.
                        serverTemplate.setId(clientTemplate.getId());

                        serverTemplate.setCompanyId(template.getCompanyId());

                        List<RemoteTemplateItem> items = serverTemplate.getItems();

                        // Queried through the context's resolver instead of mProvider. The result
                        // is stored in auditItemCursor so that the finally block can close it if
                        // synchronize throws.
                        auditItemCursor = mContext.getContentResolver().query(NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI, TemplateItemTable.ALL_COLUMNS, "templateItem_localTemplateId = ?", new String[]{"" + template.getId()}, null);
                        SyncUtil.synchronize(mContext, items, auditItemCursor, RemoteTemplateItem.IDENTIFIERS, "templateItem_syncStatus", new TemplateItemSynchronizer(mContext), new TemplateItemPreProcessor(clientTemplate.getId()));
                        auditItemCursor.close();
                    }
                }


                if(AutoSyncManager.INSTANCE.isOn()) {
                    if (user != null && companyId != null) {
                        // Reached only when no stage returned early or threw. The offline runnable
                        // is run directly on this thread, so run() does not return until it
                        // finishes.
                        Runnable runnable = new OfflineSyncRunnable(mContext, mProvider, mContentResolver, true);


                        runnable.run();

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }finally {

                try{
                    // Wrapped in its own try so that a failure while releasing the download
                    // manager cannot stop the cursor cleanup below.
                    downloadManager.release();
                }catch (Exception e){

                }

                // Each variable still refers to the last cursor opened for it, which may already
                // be closed. A null check covers stages that never ran.
                if (userCursor != null) userCursor.close();
                if (auditCursor != null) auditCursor.close();
                if (auditItemCursor != null) auditItemCursor.close();
                if (mediaCursor != null) mediaCursor.close();
                if (facilitiesCursor != null) facilitiesCursor.close();
                if (auditItemsCursor != null) auditItemsCursor.close();
                if (publicTemplateCursor != null) publicTemplateCursor.close();
                if (companyTemplateCursor != null) companyTemplateCursor.close();
                if (correctiveActionCursor != null) correctiveActionCursor.close();
                if (taskCursor != null) taskCursor.close();

            }

        }
    }

}
