/*
 * Process-wide controller for one background full-sync task: it creates the task, starts and
 * cancels it, and turns the task's state into a SyncState. The task is given
 * ThreadStateChangedFunction, which forwards to onThreadStateChanged. That handler runs on the
 * main thread, either directly or through a posted SyncStateUpdater. It starts or stops the
 * foreground FullSyncService, records or clears the last sync time in preferences, and then
 * notifies listeners. The last sync time is loaded from preferences when the class initialises,
 * and it decides whether an idle task reads as STOPPED or COMPLETED.
 */
package app.sync;

import kotlin.ResultKt;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;


import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.sync.FullSyncService;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Suppresses the lint warning raised by the static Context field below.
 */
@SuppressLint("StaticFieldLeak")
public final class FullSyncManager {

    /**
     * Coarse state that getState derives from the task's state ordinal and lastSyncTime.
     */
    public enum SyncState {
        STOPPED, RUNNING, COMPLETED, FAILED
    }

    /**
     * onThreadStateChanged and SyncStateUpdater call this on the main thread, after the service
     * and the last sync time have been updated.
     */
    public interface SyncListener {
        void onSyncChanged();
    }

    private static final Context context = NMKApplication.getContext();
    private static final SharedPreferences preferences = NMKApplication.getPreferences();
    /**
     * Main-looper handler used to move state handling off whatever thread reported the change.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The single sync task, created once in the static initializer and reused for every start and
     * cancel.
     */
    private static final BackgroundSyncTask thread;
    /**
     * Null means no recorded sync; it is persisted under last_sync_time in the format from
     * getIsoDateFormat.
     */
    private static Date lastSyncTime;
    /**
     * Replaced wholesale on every add and remove, so a notifyListeners loop already running keeps
     * iterating its own snapshot.
     */
    private static List<? extends SyncListener> listeners;

    /**
     * Declared before the static block, so the callback built there receives a non-null receiver.
     */
    public final static FullSyncManager INSTANCE = new FullSyncManager();

    private FullSyncManager() {
    }

    static {
        // The task runs FullSyncTask and reports back through a ThreadStateChangedFunction bound
        // to INSTANCE.
        BackgroundSyncTask syncThread = new BackgroundSyncTask("FullSync", new ThreadStateChangedFunction(INSTANCE), FullSyncTask.INSTANCE);
        thread = syncThread;
        List<? extends SyncListener> listenerSync = CollectionsKt.emptyList();
        listeners = listenerSync;
        // an unreadable stored time leaves lastSyncTime unset
        Date date = null;
        try {
            String lastSyncTime = preferences.getString("last_sync_time", "");
            date = SyncTimeFormats.getIsoDateFormat().parse(lastSyncTime);
        } catch (Throwable e) {
            // The failure is wrapped and discarded, so date keeps its null value.
            ResultKt.createFailure(e);
        }
        FullSyncManager.lastSyncTime = date;
    }

    /**
     * Kotlin function-reference object handed to the task as its zero-argument callback; invoke
     * forwards to onThreadStateChanged and returns Unit.
     */
    private static class ThreadStateChangedFunction extends FunctionReferenceImpl implements Function0 {
        private ThreadStateChangedFunction(Object receiver) {
            super(0, receiver, FullSyncManager.class, "onThreadStateChanged", "onThreadStateChanged()V", 0);
        }

        @Override
        public Object invoke() {
            onThreadStateChanged((FullSyncManager) receiver);
            return Unit.INSTANCE;
        }
    }

    public static void onThreadStateChanged(FullSyncManager unused) {
        // On the main looper's thread the update runs in place; from any other thread it posts
        // SyncStateUpdater, which repeats the same steps on the main thread.
        if (Objects.equals(Thread.currentThread(), handler.getLooper().getThread())) {
            if (getState() == SyncState.RUNNING) {
                startService(INSTANCE);
            } else {
                context.stopService(new Intent(context, FullSyncService.class));
            }

            // Ordinal 1, which getState reports as COMPLETED, stamps the current time, ordinal 0
            // keeps the stored time, and every other ordinal clears it. Example: after a run ends
            // in ordinal 2, lastSyncTime becomes null, so a later ordinal 0 reads as STOPPED
            // rather than COMPLETED.
            switch (thread.getState().ordinal()) {
                case 0: break;
                case 1: saveLastSyncTime(INSTANCE, new Date()); break;
                default: saveLastSyncTime(INSTANCE, null);
            }

            // Listeners run last, so getState and getLastSyncTime already reflect this update.
            notifyListeners(INSTANCE);
        } else {
            handler.post(new SyncStateUpdater());
        }

    }

    public static void startSync() {
        FullSyncManager.thread.start();
    }

    public static void stopSync() {
        FullSyncManager.thread.cancel();
    }

    public static SyncState getState()
    {
        SyncState state;
        // Ordinal 0 depends on whether a sync time is recorded, 1 is COMPLETED, 2 is FAILED, 3 is
        // STOPPED, and 4 to 6 are RUNNING; any other ordinal throws NoWhenBranchMatchedException.
        switch (FullSyncManager.thread.getState().ordinal()) {
            case 0: state = (lastSyncTime == null) ? SyncState.STOPPED : SyncState.COMPLETED; break;
            case 1: state = SyncState.COMPLETED; break;
            case 2: state = SyncState.FAILED; break;
            case 3: state = SyncState.STOPPED; break;
            case 4:
            case 5:
            case 6:
                state = SyncState.RUNNING; break;
            default: throw new NoWhenBranchMatchedException();
        }
        return state;
    }

    public static void startService(FullSyncManager unused) {
        // Any exception from starting the foreground service is caught and dropped, so the state
        // handler still goes on to save the time and notify listeners.
        try {
            Intent startIntent = new Intent(context, FullSyncService.class);
            ContextCompat.startForegroundService(context, startIntent);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static void stopService(FullSyncManager unused) {
        Intent stopIntent = new Intent(context, FullSyncService.class);
        context.stopService(stopIntent);
    }

    public static void notifyListeners(FullSyncManager unused) {
        Iterator<?> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ((SyncListener)iterator.next()).onSyncChanged();
        }
    }

    public static Date getLastSyncTime() {
        return lastSyncTime;
    }

    public static void saveLastSyncTime(FullSyncManager unused, Date lastSync) {
        // Writes only when the value changes. A null time passes null to putString, which removes
        // the key. apply persists the change asynchronously.
        if (!Objects.equals(lastSyncTime, lastSync)) {
            lastSyncTime = lastSync;
            preferences.edit().putString("last_sync_time", lastSync != null ? SyncTimeFormats.getIsoDateFormat().format(lastSync) : null).apply();
        }
    }

    public static void addListener(SyncListener listener) {
        List<? extends SyncListener> listeners = FullSyncManager.listeners;
        // Copies the current list into a new one with room for one more, then appends; a listener
        // added twice is notified twice.
        ArrayList<SyncListener> list = new ArrayList<>(listeners.size() + 1);
        list.addAll(listeners);
        list.add(listener);
        FullSyncManager.listeners = list;
    }

    public static void removeListener(SyncListener listener) {
        List<? extends SyncListener> listeners = FullSyncManager.listeners;
        // minus drops only the first matching entry, so a listener added twice needs two removals.
        FullSyncManager.listeners = CollectionsKt.minus(listeners, listener);
    }

    public static BackgroundSyncTask getThread() {
        return thread;
    }
}
