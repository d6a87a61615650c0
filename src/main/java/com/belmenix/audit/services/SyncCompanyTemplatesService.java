/*
 * Downloads all company templates page by page and reconciles them with the local templates rows
 * of one local company id. Paging stops once pages times page size reaches the X-Records total
 * read by SyncAuditsService.parseRecordCount. onHandleIntent reports the outcome with either a
 * completed or an error broadcast.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.models.remote.RemoteObject;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.containers.CompanyTemplatesContainer;
import com.belmenix.audit.providers.NMKContentProvider.ProviderUris;
import com.belmenix.audit.retrofit.clients.templates.GetCompanyTemplatesClient;

import app.database.tables.TemplateTable;
import app.network.ApiClient;
import app.session.UserSession;
import app.support.AppUtils;
import app.sync.adapters.TemplateSync;
import app.sync.defaults.TemplateSyncDefaults;
import com.belmenix.audit.utils.IsCancelled;
import app.util.ContainerParser;
import app.util.SyncIdentifiers;
import api.limits.ApiLimits;

import java.util.ArrayList;

import retrofit.client.Response;

public class SyncCompanyTemplatesService extends IntentService {

    private final static String TAG = SyncCompanyTemplatesService.class.getSimpleName();

    public SyncCompanyTemplatesService() {
        super(TAG);

        setIntentRedelivery(false);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        // -1 marks a missing extra and makes the intent a no-op, with no broadcast of either kind.
        final long companyLocalId = intent.getLongExtra("inCompanyId", -1);

        if (Intent.ACTION_SYNC.equals(action) && companyLocalId != -1) {
            try {
                syncCompanyTemplates(getApplicationContext(), companyLocalId, null);

                sendBroadcast(new Intent("com.belmenix.audit.services.FETCH_COMPANY_TEMPLATES_COMPLETED"));
            } catch (Exception e) {
                e.printStackTrace();

                // Any exception, whether from the network, header parsing or the sync, yields this
                // error broadcast instead of the completed one.
                sendBroadcast(new Intent("com.belmenix.audit.services.FETCH_COMPANY_TEMPLATES_ERROR"));
            }
        }
    }

    public static void syncCompanyTemplates(Context context, long companyLocalId, IsCancelled cancelSignal) {
        if (UserSession.INSTANCE.getUser().getCompany().supportsAuditModule() == false) {
            return;
        }

        final GetCompanyTemplatesClient client = ApiClient.INSTANCE.createService(GetCompanyTemplatesClient.class);
        final ArrayList<RemoteObject> companyTemplates = new ArrayList<RemoteObject>();
        int page = 0;
        // The starting total of 1 forces the first request. For example, with a page size of 20
        // and 45 templates reported, pages 1 to 3 are fetched and the loop ends at 20 * 3 = 60 >=
        // 45.
        int numberOfCompanyTemplates = 1;

        while (true) {
            if (ApiLimits.MAX_DOWNLOADABLE_RECORDS * page >= numberOfCompanyTemplates) {
                break;
            }
            // A cancel returns before anything is written, dropping the pages already fetched, and
            // the caller sees a normal return.
            if (cancelSignal != null && cancelSignal.get()) {
                return;
            }
            page++;

            // No company id is sent with the request. The downloaded list is matched only against
            // local rows selected by companyLocalId.
            final Response response = client.downloadCompanyTemplates(page, ApiLimits.MAX_DOWNLOADABLE_RECORDS);
            final CompanyTemplatesContainer container = ContainerParser.parse(response, CompanyTemplatesContainer.class);

            companyTemplates.addAll(container.getCompanyTemplates());
            numberOfCompanyTemplates = SyncAuditsService.parseRecordCount(response.getHeaders());
        }

        final Cursor cursor = context.getContentResolver().query(
                ProviderUris.TEMPLATES_URI,
                TemplateTable.ALL_COLUMNS,
                "template_companyId = ?",
                new String[] {
                        AppUtils.concatLongString(companyLocalId, "")
                },
                null
        );

        try {
            SyncIdentifiers.syncRecords(context, companyTemplates, cursor, RemoteTemplate.IDENTIFIERS,
                    "template_syncStatus", new TemplateSync(context), new TemplateSyncDefaults(companyLocalId));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
