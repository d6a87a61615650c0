/*
 * Loads templates whose company id matches the session user's company or is NULL, and splits them
 * into company, downloaded, purchased and public groups held in a ReloadableLiveData. A
 * ContentObserver on the template and template item URIs asks for a reload on any change. The
 * loader reads the set of ids passed to markDownloaded, so a marked template leaves the downloaded
 * group at the next reload.
 */
package app.audit.query;

import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.LiveData;

import app.database.tables.TemplateTable;
import com.belmenix.audit.utils.ReloadableLiveData;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteCompany;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;

import app.session.UserSession;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TemplatesViewModel extends androidx.lifecycle.ViewModel {

    private final ContentResolver resolver = NMKApplication.getAppContentResolver();

    /**
     * Taken from the session user once at construction; null when there is no user or no company.
     */
    private final Long companyId;

    private final ReloadableLiveData<CategorizedTemplates> _templates;

    /**
     * Ids marked during this view model's life; it is never null once the constructor has run.
     */
    private final androidx.lifecycle.MutableLiveData<Set<Long>> _downloadSet;

    private final ContentObserver observer;

    public TemplatesViewModel() {
        Long companyId;
        RemoteUser user = UserSession.INSTANCE.getUser();
        RemoteCompany company;
        if (user != null && (company = user.getCompany()) != null) {
            companyId = company.getCompanyId();
        } else {
            companyId = null;
        }
        this.companyId = companyId;
        final TemplatesLoader templatesLoader = new TemplatesLoader();
        _templates = new ReloadableLiveData<CategorizedTemplates>(templatesLoader);
        _downloadSet = new androidx.lifecycle.MutableLiveData<>();
        this.observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                _templates.reload();
            }

        };
        this.resolver.registerContentObserver(NMKContentProvider.ProviderUris.TEMPLATES_URI, true, this.observer);
        this.resolver.registerContentObserver(NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI, true, this.observer);
        // Set before the first reload below, since the loader asserts this value is non-null.
        this._downloadSet.setValue(new HashSet<Long>());
        this._templates.reload();
    }

    /**
     * Builds a new set holding the existing ids plus templateId and sets it, so observers receive
     * a new instance. It does not reload, so the grouping changes only at the next reload.
     * setValue must be called on the main thread.
     */
    public final void markDownloaded(long templateId) {

        androidx.lifecycle.MutableLiveData<Set<Long>> mutableLiveData = this._downloadSet;

        Object e = mutableLiveData.getValue();
        kotlin.jvm.internal.Intrinsics.checkNotNull(e);
        Set<Long> set = (Set) e;

        Long id = Long.valueOf(templateId);

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Set<Long>) set, "<this>");

        // The insertion order of existing ids is kept. A duplicate id leaves the contents
        // unchanged, but a new set is still emitted.
        LinkedHashSet<Long> downloadIds = new LinkedHashSet<>(kotlin.collections.MapsKt.mapCapacity(set.size() + 1));
        downloadIds.addAll(set);
        downloadIds.add(id);

        mutableLiveData.setValue(downloadIds);
    }

    public final LiveData<Set<Long>> getDownloadSet() {
        return this._downloadSet;
    }

    public final LiveData<CategorizedTemplates> getTemplates() {
        return this._templates;
    }

    /**
     * Removes the observer from both URIs, so the resolver no longer holds this view model.
     */
    @Override
    protected void onCleared() {
        this.resolver.unregisterContentObserver(this.observer);
    }


    /**
     * Passed to the ReloadableLiveData as its loader; reads the company id and the download set
     * from the enclosing view model.
     */
    private final class TemplatesLoader extends kotlin.jvm.internal.Lambda<CategorizedTemplates> implements Function0<CategorizedTemplates> {
        public TemplatesLoader() {
            super(0);
        }

        @Override
        public CategorizedTemplates invoke() {
            ContentResolver contentResolver = TemplatesViewModel.this.resolver;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
            Long companyId = TemplatesViewModel.this.companyId;
            ArrayList<RemoteTemplate> templates = new ArrayList<>();
            Uri uri = NMKContentProvider.ProviderUris.TEMPLATES_URI;
            String[] columns = TemplateTable.ALL_COLUMNS;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(columns, "ALL_COLUMNS");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(columns, "<this>");
            // Extra column telling whether the template's items are stored locally
            int length = columns.length;
            // With n table columns, the projection has n + 1 entries, and index n holds the
            // computed isDownloaded column read below.
            String[] projection = Arrays.copyOf(columns, length + 1);
            projection[length] = "EXISTS (SELECT 1 FROM templateItem WHERE templateItem_localTemplateId = template__id) AS isDownloaded";
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(projection, "result");
            String[] selectionArgs = new String[1];
            String companyIdArg;
            // A null company id is bound as an empty string, so the single placeholder always gets
            // a string value. Templates with a NULL company id match through the second condition
            // either way.
            if (companyId == null || (companyIdArg = companyId.toString()) == null) {
                companyIdArg = "";
            }
            selectionArgs[0] = companyIdArg;
            Cursor cursor = contentResolver.query(uri, projection, "template_companyId = ? OR template_companyId IS NULL", selectionArgs,
                    "template_title ASC");
            if (cursor != null) {
                try {
                    templates.ensureCapacity(cursor.getCount());
                    // Resolved once before the loop; throws if the result lacks the isDownloaded
                    // alias.
                    int downloadedIndex = cursor.getColumnIndexOrThrow("isDownloaded");
                    while (cursor.moveToNext()) {
                        RemoteTemplate template = new RemoteTemplate(cursor);
                        if (cursor.getInt(downloadedIndex) != 0) {
                            // A non-null item list marks the template as downloaded
                            template.setItems(new ArrayList<>());
                        }
                        templates.add(template);
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(cursor, th);
                    }
                }
                CloseableKt.closeFinally(cursor, null);
            }
            Object value = _downloadSet.getValue();
            kotlin.jvm.internal.Intrinsics.checkNotNull(value);
            Set<Long> downloadSet = (Set) value;
            ArrayList<RemoteTemplate> companyTemplates = new ArrayList<>(templates.size());
            ArrayList<RemoteTemplate> downloadedTemplates = new ArrayList<>(templates.size());
            ArrayList<RemoteTemplate> purchasedTemplates = new ArrayList<>(templates.size());
            ArrayList<RemoteTemplate> publicTemplates = new ArrayList<>(templates.size());
            // The first matching test decides the group: company id set, then stored locally and
            // not marked, then paid and unlocked; everything else goes public. For example, a
            // template with no company, stored locally, id 12 already in the download set, not
            // free and unlocked, lands in purchased.
            for (RemoteTemplate template : templates) {
                ArrayList<RemoteTemplate> target;
                if (template.getCompanyId() != null) {
                    target = companyTemplates;
                } else if (template.getItems() != null && !downloadSet.contains(template.getId())) {
                    target = downloadedTemplates;
                } else if (!template.isFree()) {
                    Boolean unlocked = template.getUnlocked();
                    // For a paid template unlocked must be non-null; a null value throws here
                    // before unboxing.
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(unlocked, "template.unlocked");
                    if (unlocked) {
                        target = purchasedTemplates;
                    } else {
                        target = publicTemplates;
                    }
                } else {
                    // Free templates that did not fall into the downloaded group go public.
                    target = publicTemplates;
                }
                target.add(template);
            }
            // Each group keeps the title order of the query.
            return new CategorizedTemplates(companyTemplates, downloadedTemplates, purchasedTemplates, publicTemplates);
        }
    }
}
