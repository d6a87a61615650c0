/*
 * Holds the register browsing state: the full register list, the activities of a selected
 * register, and the legislation of a selected activity. The register list is a single
 * QueryLiveData created in the constructor. Setting a register or an activity drives a switchMap
 * that builds a fresh QueryLiveData using RegisterActivitiesLoader or ActivityLegislationLoader.
 * The load methods only start sync services with ids as extras and do not wait for them.
 * loadLegislation and loadMediaContent query the provider on the calling thread and return the
 * first matching row, or null when nothing matches.
 */
package app.audit.query;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import kotlin.jvm.functions.Function1;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.models.MediaContent;
import com.belmenix.audit.models.remote.RemoteActivity;
import com.belmenix.audit.models.remote.RemoteActivityLegislation;
import com.belmenix.audit.models.remote.RemoteRegister;
import com.belmenix.audit.providers.NMKContentProvider;
import com.belmenix.audit.services.SyncActivitiesService;
import com.belmenix.audit.services.SyncActivityLegislationService;
import com.belmenix.audit.services.SyncRegistersService;

import app.database.tables.LegislationTable;
import app.database.tables.MediaContentTable;
import app.util.QueryLiveData;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class RegisterViewModel extends ViewModel {
    private final ContentResolver resolver;
    /**
     * Input for the activities chain; null until setRegister is called.
     */
    private final MutableLiveData<RemoteRegister> _register;
    private final LiveData<List<RemoteRegister>> registers;
    private final LiveData<List<RemoteActivity>> registerActivities;
    /**
     * Input for the legislation chain; null until setRemoteActivity is called.
     */
    private final MutableLiveData<RemoteActivity> _remoteActivity;
    private final LiveData<RemoteActivityLegislation> activityLegislation;

    public final LiveData<List<RemoteRegister>> getRegisters() {
        return this.registers;
    }

    /** The stored registers; asks SyncRegistersService to bring them up to date. */
    public final LiveData<List<RemoteRegister>> getRegisters(Activity activity) {
        // The service is started and the same LiveData as getRegisters() is returned at once,
        // without waiting for the sync.
        activity.startService(new Intent(activity, SyncRegistersService.class).setAction(Intent.ACTION_SYNC));
        return this.registers;
    }

    /** Asks SyncActivitiesService for the register's activities; getRegisterActivities() shows them. */
    public final void loadActivities(Activity activity, RemoteRegister register) {
        // Only the register id is passed, so the service has to resolve the register from it.
        activity.startService(new Intent(activity, SyncActivitiesService.class).setAction(Intent.ACTION_SYNC)
                .putExtra("registerId", register.getId()));
    }

    /** Asks SyncActivityLegislationService for the activity's legislation and its document; "Legislation_Loaded_URI" follows. */
    public final void loadRemoteActivityLegislation(Activity activity, RemoteActivity remoteActivity) {
        // All three ids are sent as separate extras, taken from the activity's own fields.
        activity.startService(new Intent(activity, SyncActivityLegislationService.class).setAction(Intent.ACTION_SYNC)
                .putExtra("registerId", remoteActivity.getRegister_id())
                .putExtra("activityId", remoteActivity.getActivityId())
                .putExtra("legislationId", remoteActivity.getLegislation_id()));
    }

    public final RemoteRegister getRegister() {
        return this._register.getValue();
    }

    public final void setRegister(RemoteRegister value) {
        // An equal register is ignored, so the activities query is not rebuilt for a repeated
        // selection.
        if (!Intrinsics.areEqual(this._register.getValue(), value)) {
            this._register.setValue(value);
        }

    }

    public final LiveData<List<RemoteActivity>> getRegisterActivities() {
        return this.registerActivities;
    }

    public final RemoteActivity getRemoteActivity() {
        return this._remoteActivity.getValue();
    }

    public final void setRemoteActivity(RemoteActivity value) {
        // An equal activity is ignored, so the legislation query is not rebuilt for the same
        // selection.
        if (!Intrinsics.areEqual(this._remoteActivity.getValue(), value)) {
            this._remoteActivity.setValue(value);
        }

    }

    /**
     * Runs the same query as ActivityLegislationLoader but by a raw legislation id, and attaches
     * nothing to any activity. ContentResolver.query runs on the caller's thread.
     */
    public final RemoteActivityLegislation loadLegislation(long id) {
        RemoteActivityLegislation result = null;
        Cursor cursor = this.resolver.query(NMKContentProvider.ProviderUris.Legislation_URI, LegislationTable.ALL_COLUMNS, "legislation_legislationID = ?", new String[]{String.valueOf(id)}, "legislation_title");
        if (cursor != null) {
            Throwable failure = null;

            try {
                ArrayList list = new ArrayList(cursor.getCount());

                while(cursor.moveToNext()) {
                    RemoteActivityLegislation legislation = new RemoteActivityLegislation(cursor);
                    list.add(legislation);
                }

                // With several matching rows, the first by title wins; with none, the result stays
                // null.
                if (!list.isEmpty()) {
                    result = (RemoteActivityLegislation) kotlin.collections.CollectionsKt.first(list);
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(cursor, failure);
            }
        }

        return result;
    }

    /**
     * Looks up one media content row by its row id on the caller's thread; with no sort order, the
     * first row the provider returns is used.
     */
    public final MediaContent loadMediaContent(long id) {
        MediaContent result = null;
        Cursor cursor = this.resolver.query(NMKContentProvider.ProviderUris.ContentMedia_URI, MediaContentTable.ALL_COLUMNS, "mediaContent__id = ?", new String[]{String.valueOf(id)}, null);
        if (cursor != null) {
            Throwable failure = null;

            try {
                ArrayList list = new ArrayList(cursor.getCount());

                while(cursor.moveToNext()) {
                    MediaContent mediaContent = new MediaContent(cursor);
                    list.add(mediaContent);
                }

                // Zero rows or a null cursor both end in a null result.
                if (!list.isEmpty()) {
                    result = (MediaContent) kotlin.collections.CollectionsKt.first(list);
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(cursor, failure);
            }
        }

        return result;
    }

    public RegisterViewModel() {
        ContentResolver contentResolver = NMKApplication.getAppContentResolver();
        this.resolver = contentResolver;
        this._register = new MutableLiveData();
        Uri unique_REGISTERS_URI = NMKContentProvider.ProviderUris.REGISTERS_URI;
        RegistersLoader registersLoader = new RegistersLoader(resolver);
        // Created once, so every caller of getRegisters shares one query over the registers URI
        // for the life of the view model.
        this.registers = new QueryLiveData<>(
                this.resolver,
                unique_REGISTERS_URI,
                null,
                registersLoader,
                4);
        this._remoteActivity = new MutableLiveData();
        // Each new register yields a new QueryLiveData over the activity URI with a loader bound
        // to that register; the loader also writes the list back onto the register.
        LiveData<List<RemoteActivity>> registerActivities = Transformations.switchMap(this._register, new Function1<RemoteRegister, LiveData<List<RemoteActivity>>>() {
            @Override
            public LiveData<List<RemoteActivity>> invoke(RemoteRegister input) {
                ContentResolver resolver = RegisterViewModel.this.resolver;
                Uri ACTIVITY_URI = NMKContentProvider.ProviderUris.ACTIVITY_URI;
                RegisterActivitiesLoader registerActivitiesLoader = new RegisterActivitiesLoader(resolver, input);
                return new QueryLiveData<>(
                        resolver,
                        ACTIVITY_URI,
                        null,
                        registerActivitiesLoader,
                        4);
            }
        });
        this.registerActivities = registerActivities;
        // Each new activity yields a new QueryLiveData over the legislation URI; its loader stores
        // the first legislation row on the activity it was built with.
        LiveData<RemoteActivityLegislation> legislationData = Transformations.switchMap(this._remoteActivity, new Function1<RemoteActivity, LiveData<RemoteActivityLegislation>>() {
            @Override
            public LiveData<RemoteActivityLegislation> invoke(RemoteActivity input) {
                ContentResolver resolver = RegisterViewModel.this.resolver;
                Uri Legislation_URI = NMKContentProvider.ProviderUris.Legislation_URI;
                ActivityLegislationLoader activityLegislationLoader = new ActivityLegislationLoader(resolver, input);
                return new QueryLiveData<>(
                        resolver,
                        Legislation_URI,
                        null,
                        activityLegislationLoader,
                        4);
            }
        });
        this.activityLegislation = legislationData;
    }
}
