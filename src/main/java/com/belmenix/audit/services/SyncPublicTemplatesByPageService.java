/*
 * Downloads one page of public templates from the server and reconciles it with the local public
 * templates stored for that same page. An intent carrying Intent.ACTION_SYNC and a page number
 * starts a remote fetch capped at NMKApiConstants.MAX_DOWNLOADABLE_RECORDS. A content-provider
 * query then selects local templates with no company on that page, and SyncUtil.synchronize merges
 * the two sets. A completion broadcast follows only when every step finished without throwing.
 */
package com.belmenix.audit.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belmenix.audit.database.TemplateTable;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.containers.PublicTemplatesContainer;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.retrofit.NMKApiClientManager;
import com.belmenix.audit.retrofit.clients.NMKApiConstants;
import com.belmenix.audit.retrofit.clients.templates.GetPublicTemplatesClient;
import com.belmenix.audit.sync.preprocessors.TemplatePreProcessor;
import com.belmenix.audit.sync.synchronizers.TemplateSynchronizer;
import com.belmenix.audit.utils.RetrofitUtil;
import com.belmenix.audit.utils.SyncUtil;

import java.util.List;

public class SyncPublicTemplatesByPageService extends IntentService {
    /**********************
     * CLASS MEMBERS
     **********************/
    /* Constants */
    private static final String TAG = SyncPublicTemplatesByPageService.class
            .getSimpleName();

    /**********************
     * PUBLIC CLASSES
     **********************/
    public static final class ACTIONS {
        public static final String FETCH_PUBLIC_TEMPLATES_BY_PAGE = "com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATES_BY_PAGE";
        /**
         * Broadcast action sent after a page has been fetched and synchronized without an
         * exception.
         */
        public static final String FETCH_PUBLIC_TEMPLATES_BY_PAGE_COMPLETED = "com.belmenix.audit.services.FETCH_PUBLIC_TEMPLATES_BY_PAGE_COMPLETED";
    }

    public static final class EXTRAS {
        /**
         * Extra key for the page number; it is read with getInt, so an absent value arrives as
         * page 0.
         */
        public static final String IN_PAGE = "inPage";
    }

    /**********************
     * CONSTRUCTOR
     **********************/
    public SyncPublicTemplatesByPageService() {
        super(TAG);
        // If the process dies mid-fetch, the intent is dropped rather than redelivered, so the
        // page is not retried automatically.
        setIntentRedelivery(false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // getInt returns a primitive that is boxed here, so page holds a number, with 0 when the
        // extra is missing.
        Integer page = intent.getExtras().getInt(EXTRAS.IN_PAGE);
        Context c = getApplicationContext();

        // Intents whose action is anything other than Intent.ACTION_SYNC are ignored without a
        // broadcast.
        if (Intent.ACTION_SYNC.equals(action) && page != null) {
            GetPublicTemplatesClient client = NMKApiClientManager.INSTANCE
                    .getClient(c, GetPublicTemplatesClient.class);

            try {
                // The page number and the maximum record count go to the client, and
                // RetrofitUtil.getBodyAs converts the response body into the container type.
                PublicTemplatesContainer r = (PublicTemplatesContainer) RetrofitUtil
                        .getBodyAs(client.downloadPublicTemplates(page,
                                NMKApiConstants.MAX_DOWNLOADABLE_RECORDS),
                                PublicTemplatesContainer.class);
                List<RemoteTemplate> remoteTemplates = r.getPublicTemplates();
                // Local public templates (no company) stored for this page
                Cursor localTemplateCursor = getApplicationContext().getContentResolver().query(
                                NMKContentProvider.ProviderUris.TEMPLATES_URI,
                                TemplateTable.ALL_COLUMNS,
                                "template_companyId IS NULL AND template_page = ?",
                                new String[]{page + ""},
                                null);
                // Remote and local rows are matched by RemoteTemplate.IDENTIFIERS, with per-row
                // state kept in the template_syncStatus column; the preprocessor is built with
                // null and the page, matching the query's companyId IS NULL and page filter.
                SyncUtil.synchronize(c, remoteTemplates, localTemplateCursor,
                        RemoteTemplate.IDENTIFIERS,
                        "template_syncStatus",
                        new TemplateSynchronizer(c),
                        new TemplatePreProcessor(null, page));
                localTemplateCursor.close();
                // Reached only when the download, query and synchronize calls all returned
                // normally.
                sendBroadcast(new Intent(ACTIONS
                        .FETCH_PUBLIC_TEMPLATES_BY_PAGE_COMPLETED));
            } catch (Exception e) {
                // Any failure, network or database, ends handling here with a printed stack trace
                // and no completion broadcast.
                e.printStackTrace();
            }
        }
    }
}
