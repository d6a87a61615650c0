/*
 * Loads one template, fixed by the local id given at construction, along with its items, into a
 * ReloadableLiveData built around TemplateLoader. A ContentObserver asks it to reload whenever the
 * template, template item or template media URIs, or URIs below them, change. The observer is
 * registered in the constructor and removed in onCleared. A separate media list follows the id set
 * through setTemplateId, independent of the constructor's id.
 */
package app.audit.query;

import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.LiveData;

import app.database.tables.TemplateItemTable;
import app.database.tables.TemplateTable;
import app.util.QueryLiveData;
import com.belmenix.audit.utils.ReloadableLiveData;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.RemoteTemplate;
import com.belmenix.audit.models.remote.RemoteTemplateItem;
import com.belmenix.audit.providers.NMKContentProvider;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.List;

public final class TemplateViewModel extends androidx.lifecycle.ViewModel {
    private final long localTemplateId;
    private final ContentResolver resolver;

    /**
     * Built around TemplateLoader, whose result is null when no template row has the local id.
     */
    private final ReloadableLiveData<RemoteTemplate> _template
            ;

    /**
     * Shared by all three registrations, so the single unregister in onCleared removes it from
     * every URI.
     */
    private final ContentObserver observer;
    private androidx.lifecycle.MutableLiveData<Long> _id;

    private LiveData<List<RemoteMedia>> medias;

    public TemplateViewModel(long localTemplateId) {
        this.localTemplateId = localTemplateId;
        this.resolver = NMKApplication.getAppContentResolver();
        TemplateLoader templateLoader = new TemplateLoader();
        this._template = new ReloadableLiveData<>(templateLoader);
        // new Handler() binds to the Looper of the constructing thread, so onChange runs there;
        // building this view model on a thread without a Looper throws.
        this.observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                _template.reload();
            }

        };
        // The true flag also delivers changes for URIs below each one; any such change reloads the
        // whole template with its items.
        this.resolver.registerContentObserver(NMKContentProvider.ProviderUris.TEMPLATES_URI, true, this.observer);
        this.resolver.registerContentObserver(NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI, true, this.observer);
        this.resolver.registerContentObserver(NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI, true, this.observer);
        // Initial load, so the template appears without waiting for a content change.
        this._template.reload();
        this._id = new androidx.lifecycle.MutableLiveData<>();
        // Each new id replaces the previous media query; medias stays empty until setTemplateId is
        // first called.
        LiveData<List<RemoteMedia>> data = androidx.lifecycle.Transformations.switchMap(this._id, new kotlin.jvm.functions.Function1() {
            @Override
            public Object invoke(Object o) {
                Long l = (Long) o;
                ContentResolver contentResolver = TemplateViewModel.this.resolver;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
                Uri uri = NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uri, "TEMPATE_MEDIA_TABLE_URI");
                return new QueryLiveData<>(contentResolver, uri, null, new TemplateMediaQuery(contentResolver, l), 4);
            }
        });
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(data, "Transformations.switchMap(this) { transform(it) }");
        this.medias = data;
    }

    public final LiveData<List<RemoteMedia>> getMedias() {
        return this.medias;
    }

    public final LiveData<RemoteTemplate> getTemplate() {
        return this._template;
    }

    /**
     * Without this, the resolver keeps the observer, and through it this view model, after the
     * view model is cleared.
     */
    @Override
    protected void onCleared() {
        this.resolver.unregisterContentObserver(this.observer);
    }

    /**
     * Only a changed id is set, so repeating an id does not rebuild the media query.
     */
    public final void setTemplateId(Long l) {
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this._id.getValue(), l)) {
            this._id.setValue(l);
        }
    }


    /**
     * Inner class, so it reads resolver and localTemplateId from the enclosing view model.
     */
    private final class TemplateLoader extends kotlin.jvm.internal.Lambda<RemoteTemplate> implements Function0<RemoteTemplate> {
        public TemplateLoader() {
            super(0);
        }

        @Override
        public RemoteTemplate invoke() {
            ContentResolver contentResolver = TemplateViewModel.this.resolver;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");

            final long localTemplateId = TemplateViewModel.this.localTemplateId;
            Cursor cursor = contentResolver.query(NMKContentProvider.ProviderUris.TEMPLATES_URI, TemplateTable.ALL_COLUMNS, "template__id = ?", new String[]{String.valueOf(localTemplateId)}, null);
            RemoteTemplate remoteTemplate = null;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        remoteTemplate = new RemoteTemplate(cursor);
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(cursor, th);
                    }
                }
                CloseableKt.closeFinally(cursor,null);
            }
            // Items are queried only for a found template; a missing template returns null without
            // a second query.
            if (remoteTemplate != null) {
                ArrayList arrayList = new ArrayList();
                // Items are ordered by position, with the local id breaking ties, so equal
                // positions keep a fixed order.
                Cursor queryCursor = contentResolver.query(NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI, TemplateItemTable
                        .ALL_COLUMNS, "templateItem_localTemplateId = ?", new String[]{String.valueOf(localTemplateId)}, "templateItem_position, templateItem__id");
                if (queryCursor != null) {
                    try {
                        arrayList.ensureCapacity(queryCursor.getCount());
                        while (queryCursor.moveToNext()) {
                            RemoteTemplateItem remoteTemplateItem = new RemoteTemplateItem(queryCursor);
                            arrayList.add(remoteTemplateItem);
                        }
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(queryCursor, th);
                        }
                    }
                    CloseableKt.closeFinally(queryCursor,null);
                }
                // Set even when the item cursor is null, so a found template always carries a
                // list, empty if nothing was read.
                remoteTemplate.setItems(arrayList);
            }
            return remoteTemplate;
        }
    }
}
