/*
 * Downloads the user's tasks page by page, fetched from the server as notification records, and
 * reconciles them with the local tasks table through SyncIdentifiers.syncRecords. Paging is driven
 * by the X-Records header, read after each page; a missing header aborts the sync with a
 * RuntimeException. Local rows are written only if the session is still logged in when the
 * download ends. onHandleIntent runs the sync for ACTION_SYNC intents and broadcasts a completed
 * action when it returns normally.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.models.remote.containers.tasks.RemoteNotification;
import com.belmenix.audit.models.remote.containers.tasks.TaskContainer;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.clients.tasks.GetTasksClient;

import app.database.tables.TasksTable;
import app.network.ApiClient;
import api.limits.ApiLimits;
import app.session.UserSession;
import app.sync.adapters.TaskSync;
import app.sync.defaults.NotificationSyncDefaults;
import com.belmenix.audit.utils.IsCancelled;
import app.util.ContainerParser;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;

public class SyncTasksService extends IntentService
{
    private static final String TAG = SyncTasksService.class.getSimpleName();

    /**
     * Retrieves and updates the tasks data from the server.
     */
    public static void syncTasks(Context context, IsCancelled signal)
    {
        GetTasksClient restService =
                ApiClient.INSTANCE.createService(GetTasksClient.class);

        List<RemoteNotification> remoteNotifications = new ArrayList<RemoteNotification>();
        // Initialised to 1 so the loop fetches at least one page before the server total is known.
        int response_records = 1;
        int currentPageNumber = 0;

        // For example, with a limit of 20 and X-Records of 45, pages 1, 2 and 3 are fetched; after
        // the third, 3 * 20 = 60 is not below 45 and the loop ends.
        while (currentPageNumber * ApiLimits.MAX_DOWNLOADABLE_RECORDS < response_records)
        {
            if (signal != null && signal.get())
            {
                return;
            }

            // The same "date" field and fixed bounds are sent with every page, so all pages are
            // requested against one filter.
            Response response = restService.getNotifications(currentPageNumber + 1,
                    ApiLimits.MAX_DOWNLOADABLE_RECORDS, "date", "2001-01-01", "2101-01-01");

            TaskContainer container =
                    ContainerParser.parse(response, TaskContainer.class);
            remoteNotifications.addAll(container.getNotifications());
            currentPageNumber++;

            // Get information about the header for the total pages
            // using a for loop because the right value can be in any index
            boolean recordsHeaderFound = false;

            for (Header currentHeader : response.getHeaders())
            {
                String headerName = currentHeader.getName();

                if (headerName != null)
                {
                    if (headerName.equals("X-Records"))
                    {
                        response_records = Integer.valueOf(currentHeader.getValue());
                        recordsHeaderFound = true;

                        break;
                    }
                }
            }

            if (!recordsHeaderFound)
            {
                throw new RuntimeException("X-Records not found in headers");
            }
        }

        // Compare records fetched from server with current database records
        if (!UserSession.INSTANCE.isLoggedIn())
        {
            // Reached when the session ended during the download. Returning here leaves the local
            // tasks untouched, yet onHandleIntent still sends the completed broadcast.
            return;
        }

        try (Cursor taskCursor = context.getContentResolver().query(NMKContentProvider.ProviderUris.TASK_URI,
                TasksTable.ALL_COLUMNS, null, null, null))
        {
            SyncIdentifiers.syncRecords(context, remoteNotifications, taskCursor, RemoteNotification.IDENTIFIERS,
                    "tasks_syncStatus", new TaskSync(context), new NotificationSyncDefaults());
        }
    }

    /**
     * A constructor is required, and must call the super constructor with a name for the worker
     * thread.
     */
    public SyncTasksService()
    {
        super(TAG);

        setIntentRedelivery(false);
    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        String action = intent.getAction();

        if (Intent.ACTION_SYNC.equals(action))
        {
            try
            {
                syncTasks(getApplicationContext(), null);

                Intent intent2 = new Intent("com.belmenix.audit.services.FETCH_TASKS_COMPLETED");
                sendBroadcast(intent2);
            }
            catch (Exception e)
            {
                // Failures, including a missing or non-numeric X-Records header, are only printed
                // and no broadcast is sent.
                e.printStackTrace();
            }
        }
    }
}
