/*
 * Collects, for one audit, the distinct non-null grouping values of its items and publishes them
 * sorted as LiveData. The constructor starts the load at once on the shared AsyncTask thread pool.
 * loadGroups queries the content provider, drops repeats, sorts with the default-locale Collator
 * and posts the list, so observers get nothing until that background work has finished.
 */
package app.audit.query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.providers.NMKContentProvider;

import java.text.Collator;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

/* Loads the distinct groupings used by the items of an audit. */
public final class AuditGroupsViewModel extends ViewModel {

    /**
     * Written only by the background load through postValue, and stays unset (null) until the
     * first load completes.
     */
    private final MutableLiveData<List<String>> _groups = new MutableLiveData<>();
    private final long localAuditId;

    public final LiveData<List<String>> getGroups() {
        return _groups;
    }

    public AuditGroupsViewModel(long localAuditId) {
        this.localAuditId = localAuditId;
        // Load the groups on a background thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> loadGroups(this));
    }

    /**
     * Runs on a pool thread, not the main thread, so it may block on the provider query but must
     * publish through postValue.
     */
    private static void loadGroups(AuditGroupsViewModel viewModel) {

        ContentResolver resolver = NMKApplication.getResolver();

        long localAuditId = viewModel.localAuditId;

        ArrayList<String> groups = new ArrayList<>();

        // Read only the `grouping` column from the audit items.
        try (
                Cursor cursor = resolver.query(
                        NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI,
                        new String[] {
                                "auditItem_grouping"
                        },
                        "auditItem_localAuditId = ?",
                        new String[] {
                                String.valueOf(localAuditId)
                        },
                        null
                )
        ) {
            // A null cursor leaves groups empty, so an empty list is still posted rather than
            // nothing.
            if (cursor != null) {

                groups.ensureCapacity(cursor.getCount());

                while (cursor.moveToNext()) {
                    String group = cursor.getString(0);
                    // Items with no grouping are skipped instead of being added as null.
                    if (group != null) {
                        groups.add(group);
                    }
                }
            }
        }

        // Remove duplicates and sort the groups with the default collator.
        List<String> result =
                CollectionsKt.sortedWith(CollectionsKt.toList(new LinkedHashSet<>(groups)), Collator.getInstance());

        // The LinkedHashSet keeps one copy of each value before sorting, e.g. Roof, Floor, Roof
        // becomes Floor, Roof; postValue is used because this runs off the main thread.
        viewModel._groups.postValue(result);

    }

}
