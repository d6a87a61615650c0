/*
 * Exposes the tag list as LiveData backed by TagsQuery on the tags URI.
 */
package app.audit.query;

import android.content.ContentResolver;

import androidx.lifecycle.LiveData;

import app.util.QueryLiveData;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.providers.NMKContentProvider;

import java.util.List;

public final class TagsViewModel extends androidx.lifecycle.ViewModel {

    private final ContentResolver resolver = NMKApplication.getAppContentResolver();

    private final LiveData<List<RemoteTag>> tags;

    public TagsViewModel() {
        ContentResolver contentResolver = this.resolver;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(contentResolver, "resolver");
        // Built once in the constructor, so every observer of getTags shares this single query.
        this.tags = new QueryLiveData<>(contentResolver, NMKContentProvider
                .ProviderUris.TAGS_URI, null, new TagsQuery(contentResolver), 4);
    }

    public final LiveData<List<RemoteTag>> getTags() {
        return tags;
    }

}
