package app.audit.query;

import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.LiveData;

import app.database.tables.TemplateTable;
import app.util.ReloadingLiveData;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteCompany;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.providers.NMKContentProvider;

import app.session.UserSession;

import i.r.b.a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TemplatesViewModel extends d.o.w {

    private final ContentResolver resolver = NMKApplication.getAppContentResolver();

    private final Long companyId;

    private final ReloadingLiveData<CategorizedTemplates> _templates;

    private final d.o.p_2<Set<Long>> _downloadSet;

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
        _templates = new ReloadingLiveData<CategorizedTemplates>(templatesLoader);
        _downloadSet = new d.o.p_2<>();
        this.observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                _templates.reload();
            }

        };
        this.resolver.registerContentObserver(NMKContentProvider.ProviderUris.TEMPLATES_URI, true, this.observer);
        this.resolver.registerContentObserver(NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI, true, this.observer);
        this._downloadSet.m(new HashSet<Long>());
        this._templates.reload();
    }

    public final void markDownloaded(long templateId) {

        d.o.p_2<Set<Long>> mutableLiveData = this._downloadSet;

        Object e = mutableLiveData.e();
        i.r.c.j_2.b(e);
        Set<Long> set = (Set) e;

        Long id = Long.valueOf(templateId);

        i.r.c.j_2.e((Set<Long>) set, "<this>");

        LinkedHashSet<Long> downloadIds = new LinkedHashSet<>(i.n.y.a(set.size() + 1));
        downloadIds.addAll(set);
        downloadIds.add(id);

        mutableLiveData.m(downloadIds);
    }

    public final LiveData<Set<Long>> getDownloadSet() {
        return this._downloadSet;
    }

    public final LiveData<CategorizedTemplates> getTemplates() {
        return this._templates;
    }

    @Override
    public void c() {
        this.resolver.unregisterContentObserver(this.observer);
    }


    private final class TemplatesLoader extends i.r.c.k_2 implements a<CategorizedTemplates> {
        public TemplatesLoader() {
            super(0);
        }

        @Override
        public CategorizedTemplates invoke() {
            ContentResolver contentResolver = TemplatesViewModel.this.resolver;
            i.r.c.j_2.d(contentResolver, "resolver");
            Long companyId = TemplatesViewModel.this.companyId;
            ArrayList<RemoteTemplate> templates = new ArrayList<>();
            Uri uri = NMKContentProvider.ProviderUris.TEMPLATES_URI;
            String[] columns = TemplateTable.ALL_COLUMNS;
            i.r.c.j_2.d(columns, "ALL_COLUMNS");
            i.r.c.j_2.e(columns, "<this>");
            // Extra column telling whether the template's items are stored locally
            int length = columns.length;
            String[] projection = Arrays.copyOf(columns, length + 1);
            projection[length] = "EXISTS (SELECT 1 FROM templateItem WHERE templateItem_localTemplateId = template__id) AS isDownloaded";
            i.r.c.j_2.d(projection, "result");
            String[] selectionArgs = new String[1];
            String companyIdArg;
            if (companyId == null || (companyIdArg = companyId.toString()) == null) {
                companyIdArg = "";
            }
            selectionArgs[0] = companyIdArg;
            Cursor cursor = contentResolver.query(uri, projection, "template_companyId = ? OR template_companyId IS NULL", selectionArgs,
                    "template_title ASC");
            if (cursor != null) {
                try {
                    templates.ensureCapacity(cursor.getCount());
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
            Object value = _downloadSet.e();
            i.r.c.j_2.b(value);
            Set<Long> downloadSet = (Set) value;
            ArrayList<RemoteTemplate> companyTemplates = new ArrayList<>(templates.size());
            ArrayList<RemoteTemplate> downloadedTemplates = new ArrayList<>(templates.size());
            ArrayList<RemoteTemplate> purchasedTemplates = new ArrayList<>(templates.size());
            ArrayList<RemoteTemplate> publicTemplates = new ArrayList<>(templates.size());
            for (RemoteTemplate template : templates) {
                ArrayList<RemoteTemplate> target;
                if (template.getCompanyId() != null) {
                    target = companyTemplates;
                } else if (template.getItems() != null && !downloadSet.contains(template.getId())) {
                    target = downloadedTemplates;
                } else if (!template.isFree()) {
                    Boolean unlocked = template.getUnlocked();
                    i.r.c.j_2.d(unlocked, "template.unlocked");
                    if (unlocked) {
                        target = purchasedTemplates;
                    } else {
                        target = publicTemplates;
                    }
                } else {
                    target = publicTemplates;
                }
                target.add(template);
            }
            return new CategorizedTemplates(companyTemplates, downloadedTemplates, purchasedTemplates, publicTemplates);
        }
    }
}
