/*
 * Downloads all users from the server in pages and reconciles the combined list with every local
 * user row through SyncIdentifiers.syncRecords. Matching uses RemoteUser.IDENTIFIERS, and
 * UserSyncDefaults is passed as the defaults object. The loop keeps requesting pages until the
 * fetched pages cover the X-Records total, and throws a RuntimeException if a response lacks that
 * header. onHandleIntent runs the sync for ACTION_SYNC intents and broadcasts a completed action
 * only when it finishes without an exception.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.containers.UsersContainer;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.clients.users.GetUsersClient;

import app.database.tables.UserTable;
import app.network.ApiClient;
import api.limits.ApiLimits;
import app.sync.adapters.UserSync;
import app.sync.defaults.UserSyncDefaults;
import com.belmenix.audit.utils.IsCancelled;
import app.util.ContainerParser;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;

public class SyncUsersService extends IntentService
{
    private static final String TAG = SyncUsersService.class.getSimpleName();

    /**
     * Retrieves and updates the users data from the server.
     */
    public static void syncUsers(Context context, IsCancelled signal)
    {
        GetUsersClient restService =
                ApiClient.INSTANCE.createService(GetUsersClient.class);

        List<RemoteUser> remoteUsers = new ArrayList<RemoteUser>();
        // Seeded with 1 so page 1 is always requested; the real total arrives in the first
        // response's headers.
        int response_records = 1;
        int currentPageNumber = 0;

        // For example, with a limit of 25 and X-Records of 25, page 1 is fetched, then 1 * 25 = 25
        // is not below 25, so no empty second page is requested.
        while (currentPageNumber * ApiLimits.MAX_DOWNLOADABLE_RECORDS < response_records)
        {
            // A cancelled sync returns before touching the local user table, so no partial update
            // is applied.
            if (signal != null && signal.get())
            {
                return;
            }

            Response response = restService.getUsers(currentPageNumber + 1,
                    ApiLimits.MAX_DOWNLOADABLE_RECORDS);

            UsersContainer container = ContainerParser.parse(response, UsersContainer.class);
            remoteUsers.addAll(container.getUsers());
            currentPageNumber++;

            // Get information about the header for the total pages
            // using a for loop because the right value can be in any index
            boolean recordsHeaderFound = false;

            // Only the first header named X-Records is read: the loop breaks there and skips
            // headers with a null name.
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

        // No selection is given, so every local user row is compared with the downloaded list.
        try (Cursor userCursor = context.getContentResolver().query(NMKContentProvider.ProviderUris.USERS_URI,
                UserTable.ALL_COLUMNS, null, null, null))
        {
            SyncIdentifiers.syncRecords(context, remoteUsers, userCursor, RemoteUser.IDENTIFIERS, "user_syncStatus",
                    new UserSync(context), new UserSyncDefaults());
        }
    }

    /**
     * A constructor is required, and must call the super constructor with a name for the worker
     * thread.
     */
    public SyncUsersService()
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
                syncUsers(getApplicationContext(), null);

                Intent intent2 = new Intent("com.belmenix.audit.services.FETCH_USERS_COMPLETED");
                sendBroadcast(intent2);
            }
            catch (Exception e)
            {
                // On failure the stack trace is printed and no broadcast is sent.
                e.printStackTrace();
            }
        }
    }
}
