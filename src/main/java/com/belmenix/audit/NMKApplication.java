/*
 * Application object whose onCreate sets up logging, sync settings, certificate pinning with its
 * failure reports, the upload queue and a crash handler. It stores itself in a static field, so
 * the static getters only work once onCreate has run. Through that field they reach the context,
 * the content resolver and two preference files. getImageLoader builds one Volley image loader on
 * first use, with a small in-memory bitmap cache.
 */
package com.belmenix.audit;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.datatheorem.android.trustkit.TrustKit;
import com.datatheorem.android.trustkit.reporting.BackgroundReporter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.CrashReportHandler;
import app.core.ReportReceiver;
import app.logging.LogManager;
import app.sync.SyncHelpers;
import app.sync.SyncSettings;

public class NMKApplication extends Application {

    // Holds the user (with its token) and the chosen server: kept apart from the plain preferences.
    private static final String SECURE_PREFERENCES = "secure_preferences";

    private static NMKApplication sInstance;

    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static getters return this instance from here on.
        sInstance = this;

        // Set up ahead of the pinning reports and the upload queue, which the comments below tie
        // to the log and to the sync settings.
        LogManager.init(this);
        SyncSettings.init(this);
        // Certificate pinning of the API client (app.network.ApiClient)
        TrustKit.initializeWithNetworkSecurityConfiguration(this);
        // Its pinning failures are written to the app's log
        LocalBroadcastManager.getInstance(this).registerReceiver(new ReportReceiver(),
                new IntentFilter(BackgroundReporter.REPORT_VALIDATION_EVENT));
        // The upload queue: runs whenever the user is signed in, sync is on and the device is online
        SyncHelpers.start(this);
        // Receives the handler installed until now, read before this call replaces it.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashReportHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    public static NMKApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        // Needs onCreate to have run; before that sInstance is null.
        return sInstance.getApplicationContext();
    }

    /**
     * Same result as getAppContext.
     */
    public static Context getContext() {
        return getAppContext();
    }

    public static ContentResolver getResolver() {
        return sInstance.getContentResolver();
    }

    public static ContentResolver getAppContentResolver() {
        return getResolver();
    }

    public static SharedPreferences getSharedPreferences() {
        // The default preference file, separate from the SECURE_PREFERENCES file.
        return PreferenceManager.getDefaultSharedPreferences(sInstance);
    }

    public static SharedPreferences getPreferences() {
        return getSharedPreferences();
    }

    public static SharedPreferences getSecurePreferences() {
        // MODE_PRIVATE limits the file to this app's own user id.
        return sInstance.getSharedPreferences(SECURE_PREFERENCES, Context.MODE_PRIVATE);
    }

    public ImageLoader getImageLoader() {
        // Built once on first use and then reused, so all callers share one request queue and one
        // cache.
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
                // LruCache counts entries by default, so this holds twenty bitmaps and evicts the
                // least recently used.
                private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
