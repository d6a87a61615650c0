/*
 * Brings the local public templates up to date with the server. On the first run it pages through
 * the full list; after that it asks only for changes since the last stored sync time.
 * syncPublicTemplates gathers the remote templates into one list and reconciles them with local
 * rows that have no company id through SyncIdentifiers.syncRecords. Only then does it save the new
 * sync time under "PublicTemplateSynDate". onHandleIntent runs this for ACTION_SYNC intents and
 * broadcasts a completed or error action.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.containers.PublicTemplatesContainer;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.clients.templates.GetPublicTemplatesClient;

import app.database.tables.TemplateTable;
import app.network.ApiClient;
import api.limits.ApiLimits;
import app.session.UserSession;
import app.sync.adapters.TemplateSync;
import app.sync.defaults.TemplateSyncDefaults;
import com.belmenix.audit.utils.IsCancelled;
import app.util.ContainerParser;
import app.util.SyncIdentifiers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit.client.Header;
import retrofit.client.Response;

public class SyncPublicTemplatesService extends IntentService
{
    private static final String TAG = SyncPublicTemplatesService.class.getSimpleName();

    /**
     * Retrieves and updates the public template data from the server.
     */
    public static void syncPublicTemplates(Context context, IsCancelled signal)
    {
        // Companies without the audit module skip the sync entirely, and onHandleIntent still
        // broadcasts the completed action in that case.
        if (!UserSession.INSTANCE.getUser().getCompany().supportsAuditModule())
        {
            return;
        }

        boolean recordsSynced = false;
        GetPublicTemplatesClient restService =
                ApiClient.INSTANCE.createService(GetPublicTemplatesClient.class);

        List<RemoteTemplate> remoteTemplates = new ArrayList<RemoteTemplate>();
        SharedPreferences prefs = NMKApplication.getPreferences();
        // A null value means no sync has been recorded yet, which selects the full paged download
        // below.
        String syncDate = prefs.getString("PublicTemplateSynDate", null);

        if (syncDate == null)
        {
            // Starting at 1 makes the loop condition true for page 0, so the first page is always
            // requested; X-Records then replaces it with the server's total.
            int response_records = 1;
            int currentPageNumber = 0;

            // Pages are requested until the fetched pages cover the total. For example, with a
            // limit of 50 and X-Records of 120, pages 1, 2 and 3 are fetched, after which 3 * 50 =
            // 150 is no longer below 120.
            while (currentPageNumber * ApiLimits.MAX_DOWNLOADABLE_PUBLIC_TEMPLATE_RECORDS
                    < response_records)
            {
                // Cancelling returns before any local write or date update, so the downloaded
                // pages are discarded and the next run starts again with a full download.
                if (signal != null && signal.get())
                {
                    return;
                }

                Response response =
                        restService.downloadPublicTemplates(currentPageNumber + 1,
                                ApiLimits.MAX_DOWNLOADABLE_PUBLIC_TEMPLATE_RECORDS);

                PublicTemplatesContainer container =
                        ContainerParser.parse(response, PublicTemplatesContainer.class);
                remoteTemplates.addAll(container.getPublicTemplates());
                currentPageNumber++;

                // Get information about the header for the total pages
                // using a for loop because the right value can be in any index
                boolean recordsHeaderFound = false;

                for (Header header : response.getHeaders())
                {
                    String headerName = header.getName();

                    if (headerName != null)
                    {
                        if (headerName.equals("X-Records"))
                        {
                            // A non-numeric value throws NumberFormatException, which
                            // onHandleIntent turns into the error broadcast.
                            response_records = Integer.valueOf(header.getValue());

                            // recordsSynced is never reset, so a 200 status on any page that
                            // carries X-Records is enough to store a new sync date.
                            if (response.getStatus() == 200)
                            {
                                recordsSynced = true;
                            }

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
        }
        else
        {
            // On the incremental path a single request returns what changed since the stored date,
            // with no paging.
            Response response = restService.publicTemplatesChanged(syncDate);

            if (response.getStatus() == 200)
            {
                recordsSynced = true;
            }

            PublicTemplatesContainer container =
                    ContainerParser.parse(response, PublicTemplatesContainer.class);
            remoteTemplates.addAll(container.getPublicTemplates());
        }

        String newSyncDate = null;

        if (recordsSynced)
        {
            // Set the date when the sync action ends
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The timestamp is taken after the download but before the local writes, and is
            // formatted in the "EST" zone; it becomes the syncDate passed to
            // publicTemplatesChanged on the next run.
            dateFormat.setTimeZone(TimeZone.getTimeZone("EST"));
            newSyncDate = dateFormat.format(new Date());
        }

        // Only rows with a null template_companyId are read, so rows outside the public set are
        // not compared with the server list.
        try (Cursor cursor = context.getContentResolver().query(NMKContentProvider.ProviderUris.TEMPLATES_URI,
                TemplateTable.ALL_COLUMNS, "template_companyId IS NULL", null, null))
        {
            SyncIdentifiers.syncRecords(context, remoteTemplates, cursor, RemoteTemplate.IDENTIFIERS,
                    "template_syncStatus", new TemplateSync(context), new TemplateSyncDefaults(null));
        }

        // The date is saved only after syncRecords returns; if syncRecords throws, the old date
        // stays and the same changes are requested again next time.
        if (newSyncDate != null)
        {
            prefs.edit().putString("PublicTemplateSynDate", newSyncDate).commit();
        }
    }

    /**
     * A constructor is required, and must call the super constructor with a name for the worker
     * thread.
     */
    public SyncPublicTemplatesService()
    {
        super(TAG);

        // With redelivery off, an intent lost when the process dies is not restarted, so a new
        // ACTION_SYNC intent is needed to run again.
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
                syncPublicTemplates(getApplicationContext(), null);

                Intent intComplete = new Intent("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATES_COMPLETED");
                sendBroadcast(intComplete);
            }
            catch (Exception e)
            {
                e.printStackTrace();

                Intent intent2 = new Intent("com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATES_ERROR");
                sendBroadcast(intent2);
            }
        }
    }
}
