/*
 * Downloads every tag from the server page by page and reconciles the combined list with all local
 * tag rows through SyncIdentifiers.syncRecords. The X-Records header of each response gives the
 * total record count, which decides how many pages to request. A response without that header
 * aborts the sync with a RuntimeException. onHandleIntent runs the sync for ACTION_SYNC intents
 * and sends no broadcast, whether the sync succeeds or fails.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.models.remote.containers.TagsContainer;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.clients.tags.GetTagsClient;

import app.database.tables.TagTable;
import app.network.ApiClient;
import api.limits.ApiLimits;
import app.sync.adapters.TagSync;
import app.sync.defaults.TagSyncDefaults;
import com.belmenix.audit.utils.IsCancelled;
import app.util.ContainerParser;
import app.util.SyncIdentifiers;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.Response;

public class SyncTagsService extends IntentService
{
    private static final String TAG = SyncTagsService.class.getSimpleName();

    /**
     * Retrieves and updates the tags data from the server.
     */
    public static void syncTags(Context context, IsCancelled signal)
    {
        GetTagsClient restService =
                ApiClient.INSTANCE.createService(GetTagsClient.class);

        List<RemoteTag> remoteTags = new ArrayList<RemoteTag>();
        // Starting at 1 guarantees the first page is requested before the total is known.
        int response_records = 1;
        int currentPageNumber = 0;

        // For example, with a limit of 100 and X-Records of 250, pages 1 to 3 are fetched and the
        // loop ends when 3 * 100 = 300 is not below 250. If X-Records is 0, the first page is
        // still fetched and then the loop stops.
        while (currentPageNumber * ApiLimits.MAX_DOWNLOADABLE_RECORDS < response_records)
        {
            // Cancelling returns before any local write, discarding the pages already fetched.
            if (signal != null && signal.get())
            {
                return;
            }

            // Server pages are numbered from 1, hence the offset from the zero-based counter.
            Response response = restService.getTags(currentPageNumber + 1,
                    ApiLimits.MAX_DOWNLOADABLE_RECORDS);

            TagsContainer container = ContainerParser.parse(response, TagsContainer.class);
            remoteTags.addAll(container.getTags());
            currentPageNumber++;

            // Get information about the header for the total pages
            // using a for loop because the right value can be in any index
            boolean recordsHeaderFound = false;

            // The first header named X-Records wins, and headers with a null name are skipped.
            for (Header header : response.getHeaders())
            {
                String headerName = header.getName();

                if (headerName != null)
                {
                    if (headerName.equals("X-Records"))
                    {
                        response_records = Integer.valueOf(header.getValue());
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

        // The query has no selection, so every local tag row takes part in the comparison.
        try (Cursor cursor = context.getContentResolver().query(NMKContentProvider.ProviderUris.TAGS_URI,
                TagTable.ALL_COLUMNS, null, null, null))
        {
            SyncIdentifiers.syncRecords(context, remoteTags, cursor, RemoteTag.IDENTIFIERS, "tag_syncStatus",
                    new TagSync(context), new TagSyncDefaults());
        }
    }

    /**
     * A constructor is required, and must call the super constructor with a name for the worker
     * thread.
     */
    public SyncTagsService()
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
                syncTags(getApplicationContext(), null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
