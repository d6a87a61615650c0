/*
 * Keeps two sync flags, whether sync is enabled and whether it runs on Wi-Fi only, cached in
 * static fields and persisted in the application's shared preferences. init must run first: it
 * migrates legacy keys, then loads both flags, defaulting each to true, and the getters throw if
 * called before it. Each setter updates the cache, calls every registered listener, then writes
 * both flags back. The listener list is replaced rather than modified, so adding or removing a
 * listener never disturbs an iteration already running.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmenix.audit.NMKApplication;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SyncSettings {
    public static final SyncSettings INSTANCE = new SyncSettings();
    private static Boolean _isSyncEnabled;
    private static Boolean _useWifiOnly;
    /**
     * Replaced as a whole on each add or remove; starts as an empty list.
     */
    private static List<? extends SyncListener> listeners = (List) EmptyList.INSTANCE;
    private static SharedPreferences preferences;

    private SyncSettings() {}

    public static interface SyncListener {
        void onSettingsChanged();
    }

    public static final void addListener(SyncListener syncListener) {
        Intrinsics.checkNotNullParameter(syncListener, "listener");
        Collection collection = listeners;
        Intrinsics.checkNotNullParameter(collection, "<this>");
        // Builds a new list with the old listeners plus this one; adding the same listener twice
        // registers it twice, and it is then called twice per change.
        ArrayList list = new ArrayList(collection.size() + 1);
        list.addAll(collection);
        list.add(syncListener);
        listeners = list;
    }

    // Loads the settings, first moving values stored under legacy keys to the current ones.
    public static final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "c");
        SharedPreferences appPreferences = NMKApplication.getSharedPreferences();
        Intrinsics.checkNotNullExpressionValue(appPreferences, "getSharedPreferences()");
        preferences = appPreferences;
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
        // The legacy string disables sync only if it contains 'false', case-sensitively: 'false'
        // gives false, while 'true' or an empty string gives true. The old key is removed in the
        // same edit that writes the new one.
        if (sharedPreferences.contains("autoSync")) {
            SharedPreferences sharedPreferences2 = preferences;
            if (sharedPreferences2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                throw null;
            }
            String string = sharedPreferences2.getString("autoSync", "");
            Intrinsics.checkNotNull(string);
            boolean autoSync = !StringsKt.contains(string, "false", false);
            SharedPreferences sharedPreferences3 = preferences;
            if (sharedPreferences3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                throw null;
            }
            sharedPreferences3.edit().remove("autoSync").putBoolean("sync_enabled", autoSync).apply();
        }
        // The Wi-Fi flag was kept in a separate preferences file; it is copied to the main
        // preferences, defaulting to true, and then removed from the old file.
        SharedPreferences sharedPreferences4 = context.getSharedPreferences("com.belmenix.prefs", 0);
        if (sharedPreferences4.contains("com.belmenix.userwofoonly")) {
            boolean wifiOnly = sharedPreferences4.getBoolean("com.belmenix.userwofoonly", true);
            SharedPreferences sharedPreferences5 = preferences;
            if (sharedPreferences5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                throw null;
            }
            sharedPreferences5.edit().putBoolean("use_wifi_only", wifiOnly).apply();
            sharedPreferences4.edit().remove("com.belmenix.userwofoonly").apply();
        }
        SharedPreferences sharedPreferences6 = preferences;
        if (sharedPreferences6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
        // Both flags default to true when never stored.
        _isSyncEnabled = Boolean.valueOf(sharedPreferences6.getBoolean("sync_enabled", true));
        SharedPreferences sharedPreferences7 = preferences;
        if (sharedPreferences7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
        _useWifiOnly = Boolean.valueOf(sharedPreferences7.getBoolean("use_wifi_only", true));
    }

    public static final boolean isSyncEnabled() {
        Boolean bool = _isSyncEnabled;
        // Throws if init has not run, since the cached value is still null.
        Intrinsics.checkNotNull(bool);
        return bool;
    }

    public static final void removeListener(SyncListener syncListener) {
        Intrinsics.checkNotNullParameter(syncListener, "listener");
        // minus returns a new list without the first occurrence of the listener; removing one that
        // was never added leaves the contents unchanged.
        listeners = CollectionsKt.minus(listeners, syncListener);
    }

    public static final void setSyncEnabled(boolean enabled) {
        _isSyncEnabled = Boolean.valueOf(enabled);
        // Listeners run before the value is saved, and they already see the new value through the
        // getters.
        INSTANCE.notifyListeners();
        INSTANCE.savePreferences();
    }

    public static final void setUseWifiOnly(boolean wifiOnly) {
        _useWifiOnly = Boolean.valueOf(wifiOnly);
        INSTANCE.notifyListeners();
        INSTANCE.savePreferences();
    }

    public static final boolean isUseWifiOnly() {
        Boolean bool = _useWifiOnly;
        Intrinsics.checkNotNull(bool);
        return bool.booleanValue();
    }

    public final void notifyListeners() {
        // The loop reads the list once, so listeners added or removed during notification take
        // effect only from the next change.
        for (SyncListener onSettingsChanged : listeners) {
            onSettingsChanged.onSettingsChanged();
        }
    }

    public final void savePreferences() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
        // Writes both flags in one editor; apply updates memory at once and writes to disk
        // asynchronously.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        Boolean bool = _isSyncEnabled;
        Intrinsics.checkNotNull(bool);
        SharedPreferences.Editor putBoolean = edit.putBoolean("sync_enabled", bool.booleanValue());
        Boolean bool2 = _useWifiOnly;
        Intrinsics.checkNotNull(bool2);
        putBoolean.putBoolean("use_wifi_only", bool2.booleanValue()).apply();
    }
}
