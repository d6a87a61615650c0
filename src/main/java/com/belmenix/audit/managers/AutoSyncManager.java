/*
 * Keeps one in-memory auto-sync setting for the app, loaded lazily from shared preferences and
 * written back on background tasks. getAutoSync reads the stored JSON on first use. When nothing
 * is stored, it saves a default of "on" and installs it through setAutoSync, which notifies the
 * registered listeners. clearAutoSync removes the stored value first and drops the in-memory copy,
 * with a listener event, only after the removal has committed. Listeners live in a copy-on-write
 * list, so they can be added or removed while an event is being fired.
 */
package com.belmenix.audit.managers;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.listeners.AutoSyncListener;
import com.belmenix.audit.models.AutoSync;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton responsible for managing the auto-sync setting.
 *
 */

public enum AutoSyncManager {
    /**
     * The single enum constant gives one shared instance, created by the JVM when the enum is
     * first used.
     */
    INSTANCE;

    public static final class AutoSyncPrefFields{
        public static final String AUTO_SYNC = "autoSync";
    }

    /**
     * Cached setting; it is null until first loaded and again after clearAutoSync completes, so
     * the next getAutoSync reloads it from storage.
     */
    private AutoSync mAutoSync;

    private CopyOnWriteArrayList<AutoSyncListener> mAutoSyncListeners = new CopyOnWriteArrayList<AutoSyncListener>();

    /**
     * Stored data fills the cache directly without an event, while the default goes through
     * setAutoSync so listeners hear about it. The save runs asynchronously, so the cache holds the
     * default before it reaches disk.
     */
    public AutoSync getAutoSync(){
        if(mAutoSync == null){
            AutoSync autoSync = null;
            String serializedData =  NMKApplication.getSharedPreferences().getString(AutoSyncPrefFields.AUTO_SYNC, null);
            if (serializedData != null) {
                autoSync = AutoSync.create(serializedData);
                mAutoSync = autoSync;
            }else{
                autoSync = new AutoSync(true);

                saveAutoSyncOnDisk(autoSync, null);

                setAutoSync(autoSync);
            }
        }

        return mAutoSync;
    }

    /**
     * The lock covers both the assignment and the notification, so listeners run on the calling
     * thread while the lock is held.
     */
    public synchronized void setAutoSync(AutoSync auto){
        mAutoSync = auto;

        fireAutoSyncEvent();
    }

    public Boolean isOn(){
        return getAutoSync().getIsOnline();
    }
    /**
     * A getAutoSync call made before the delete commits still returns the old value. Once the
     * cache is null, getAutoSync finds nothing stored and writes the default again.
     */
    public void clearAutoSync(){
        deleteAutoSyncOnDisk(new AutoSyncListener() {
            @Override
            public void autoSyncEventReceived() {

                setAutoSync(null);
            }
        });
    }

    public boolean autoSyncExists(){
        return (getAutoSync() != null);
    }

    //region sharedpreference storage w/ listeners

    /**
     * This method is synchronized because it accesses / modifies value in
     * sharedPreferences In order to ensure no 'collisions' happen, lock it
     *
     * @param auto
     *            - auto-sync setting to write to disk.
     */
    public synchronized void saveAutoSyncOnDisk(final AutoSync auto, final AutoSyncListener listener){
        // The lock only covers creating and starting the task; the write itself runs later on a
        // background thread. commit is synchronous there, and onPostExecute then calls the
        // listener on the main thread after the value is on disk.
        new AsyncTask<AutoSync, Void, Void>() {

            @Override
            protected Void doInBackground(AutoSync... params) {
                SharedPreferences sharedPreferences = NMKApplication.getSharedPreferences();
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // The setting is stored as its JSON string under the autoSync key, the same key
                // getAutoSync reads.
                editor.putString(AutoSyncPrefFields.AUTO_SYNC, params[0].serialize());

                editor.commit();

                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                super.onPostExecute(param);

                if (listener != null) {
                    listener.autoSyncEventReceived();
                }

            }
        }.execute(auto);
    }

    /**
     *
     * This method is synchronized because it accesses / modifies value in
     * sharedPreferences In order to ensure no 'collisions' happen, lock it
     *
     */
    public synchronized void deleteAutoSyncOnDisk(final AutoSyncListener listener){
        new AsyncTask<AutoSync, Void, Void>(){

            @Override
            protected Void doInBackground(AutoSync... params) {
                SharedPreferences sharedPreferences = NMKApplication.getSharedPreferences();
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.remove(AutoSyncPrefFields.AUTO_SYNC);

                editor.commit();

                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                super.onPostExecute(param);

                if (listener != null) {
                    listener.autoSyncEventReceived();
                }

            }

        }.execute();
    }

    public void addAutoSyncListener(AutoSyncListener l){
        mAutoSyncListeners.add(l);
    }

    public void removeAutoSyncListener(AutoSyncListener l){
        mAutoSyncListeners.remove(l);
    }

    /**
     * The loop walks a snapshot of the list, so listeners that add or remove themselves during the
     * loop cause no error; null entries are skipped.
     */
    public void fireAutoSyncEvent(){
        for (AutoSyncListener l: mAutoSyncListeners) {
            if (l != null) {
                l.autoSyncEventReceived();
            }
        }
    }

    //endregion


}
