/*
 * Keeps two boolean sync settings, sync enabled and Wi-Fi only, in memory, backed by the
 * application's shared preferences, and tells registered listeners when either is set. init must
 * run first: it takes the preferences, moves values from older keys and then loads both settings,
 * which default to true. Each setter stores the value, notifies listeners and then writes both
 * settings with apply().
 */
package com.belmenix.audit.sync

import android.content.Context
import android.content.SharedPreferences
import com.belmenix.audit.NMKApplication
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

private const val PREF_SYNC_ENABLED = "sync_enabled"

private const val PREF_USE_WIFI_ONLY = "use_wifi_only"

object SyncPreferences {
    private lateinit var preferences: SharedPreferences

    private var _isSyncEnabled: Boolean? = null
    var isSyncEnabled: Boolean
        /**
         * Throws NullPointerException until init has run load.
         */
        @JvmStatic get() = _isSyncEnabled!!
        @JvmStatic set(value) {
            _isSyncEnabled = value
            notifyListeners()
            save()
        }

    private var _useWifiOnly: Boolean? = null
    var useWifiOnly: Boolean
        @JvmStatic @JvmName("useWifiOnly") get() = _useWifiOnly!!
        @JvmStatic set(value) {
            _useWifiOnly = value
            notifyListeners()
            save()
        }

    /**
     * Each add or remove builds a new list, so a listener that removes itself during notification
     * does not disturb the loop in progress.
     */
    private var listeners = emptyList<Listener>()
    @JvmStatic fun addListener(listener: Listener) {
        listeners += listener
    }

    @JvmStatic fun removeListener(listener: Listener) {
        listeners -= listener
    }

    @JvmStatic fun init(c: Context) {
        preferences = NMKApplication.getSharedPreferences()
        // Migration comes before load so that load reads the moved values.
        migrate(c)
        load()
    }

    private fun load() {
        _isSyncEnabled = preferences.getBoolean(PREF_SYNC_ENABLED, true)
        _useWifiOnly = preferences.getBoolean(PREF_USE_WIFI_ONLY, true)
    }

    private fun save() {
        preferences.edit()
            .putBoolean(PREF_SYNC_ENABLED, _isSyncEnabled!!)
            .putBoolean(PREF_USE_WIFI_ONLY, _useWifiOnly!!)
            .apply()
    }

    private fun notifyListeners() {
        for (i in listeners) {
            i.onSyncPreferencesChanged()
        }
    }

    private fun migrate(c: Context) {
        // The old value is a string: "false" turns sync off, while "true" or an empty string
        // leaves it on.
        if (preferences.contains("autoSync")) {
            val autoSync = preferences.getString("autoSync", "")!!
            preferences.edit()
                .remove("autoSync")
                .putBoolean(PREF_SYNC_ENABLED, !autoSync.contains("false"))
                .apply()
        }

        // This local shadows the field; this.preferences below refers to the main store.
        val preferences = c.getSharedPreferences("com.belmenix.prefs", Context.MODE_PRIVATE)
        if (preferences.contains("com.belmenix.userwofoonly")) {
            val useWifiOnly = preferences.getBoolean("com.belmenix.userwofoonly", true)
            this.preferences.edit().putBoolean(PREF_USE_WIFI_ONLY, useWifiOnly).apply()
            // Removing the old key after copying it means this step runs only once.
            preferences.edit().remove("com.belmenix.userwofoonly").apply()
        }
    }

    interface Listener {
        fun onSyncPreferencesChanged()
    }
}
