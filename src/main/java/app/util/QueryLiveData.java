package app.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function1;

/**
 * LiveData holding the result of a content provider query. While observed, it watches {@code uri}
 * (and its descendants) and runs {@code load} again on a background thread at every change.
 * Java form of the Kotlin class {@code QueryLiveData(resolver, uri, handler = main looper, load)}.
 */
public final class QueryLiveData<T> extends LiveData<T> {

    public static final Companion Companion = new Companion();

    private final ContentResolver resolver;
    private final Uri uri;
    private final Function1<? super ContentResolver, ? extends T> load;
    private final ContentObserver observer;

    private final Object lock = new Object();
    private long notificationSerial;
    private long dataSerial;
    private boolean reloadPending;

    /**
     * @param defaults Kotlin default-arguments mask: bit 4 set = {@code handler} not given, the
     *                 change notifications then arrive on the main looper.
     */
    public QueryLiveData(ContentResolver resolver, Uri uri, Handler handler,
                         Function1<? super ContentResolver, ? extends T> load, int defaults) {
        this.resolver = resolver;
        this.uri = uri;
        this.load = load;
        // When bit 4 is set, the handler argument is ignored, even if one was passed.
        if ((defaults & 4) != 0) {
            handler = Companion.defaultHandler();
        }
        this.observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                reload();
            }
        };
    }

    @Override
    protected void onActive() {
        // True also reports changes to URIs below uri, not only to uri itself.
        resolver.registerContentObserver(uri, true, observer);
        // Changes made while inactive were not observed, so every activation queries again.
        reload();
    }

    @Override
    protected void onInactive() {
        // A load already running still finishes and may post its value after this.
        resolver.unregisterContentObserver(observer);
    }

    /** Queries again in the background; changes arriving meanwhile are folded into one load. */
    public void reload() {
        synchronized (lock) {
            // Every request gets a newer serial, including the ones folded into a queued load
            // below.
            notificationSerial += 1L;
            // A load is queued but not started yet; it reads notificationSerial when it starts, so
            // it covers this request too.
            if (reloadPending) {
                return;
            }
            reloadPending = true;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                long serial;
                synchronized (lock) {
                    // Cleared before loading, so a change arriving during the load queues one more
                    // load.
                    reloadPending = false;
                    serial = notificationSerial;
                }
                // Runs outside the lock, so notifications are not blocked while the query runs.
                T value = load.invoke(resolver);
                synchronized (lock) {
                    // Loads on the pool can finish out of order; a late, older result is dropped
                    // rather than overwriting newer data.
                    if (serial > dataSerial) {
                        dataSerial = serial;
                        postValue(value);
                    }
                }
            }
        });
    }

    public static final class Companion {

        private Companion() {
        }

        /** The handler used when none is given: change notifications on the main thread. */
        public Handler defaultHandler() {
            return new Handler(Looper.getMainLooper());
        }
    }
}
