package com.belmenix.audit;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.belmenix.audit.activities.MainActivity;
import com.belmenix.audit.models.remote.RemoteUser;
import com.datatheorem.android.trustkit.TrustKit;
import com.datatheorem.android.trustkit.pinning.TrustManagerBuilder;
import com.belmenix.audit.utils.TaskQueue;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.database.tables.AuditDatabase;
import app.session.UserSession;
import app.sync.FullSyncManager;
import app.sync.MediaDownloader;
import app.sync.SyncHelpers;
import app.sync.SyncSettings;
import app.sync.remote.SignInTask;
import server.config.ServerPreferences;
import server.config.ServerRegion;
import stub.server.StubServer;

/**
 * Base of the tests. Robolectric starts a new NMKApplication for each test but keeps the static
 * singletons (database, session, TrustKit), so they are reset after each test as a new process
 * would have them. The REST server stand-in starts with its seed for each test. URL connections
 * go through OkHttp, as Android's HttpURLConnection does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        try {
            // This may be set only once per JVM; a second call throws an Error, caught below.
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this JVM
        }
    }

    protected static final String EMAIL = "auditor@company.example";
    protected static final String PASSWORD = "secret123";

    @Before
    public void chinaServer() {
        // Every test starts from the stub server's seed.
        StubServer.get().reset();
        // TrustKit refuses names under ".example": choose the China region, as a user would.
        ServerPreferences.INSTANCE.saveServer(ServerRegion.CHINA);
    }

    /** Signs in through the app's task and keeps the user as the sign-in screen does. */
    protected static RemoteUser signIn() {
        RemoteUser user = new SignInTask().doInBackground(new RemoteUser(EMAIL, PASSWORD));
        // saveUser keeps the user across restarts; setUser makes it the current one.
        UserSession.INSTANCE.saveUser(user, null);
        UserSession.INSTANCE.setUser(user);
        return user;
    }

    /** The hub of a signed-in user; the device is on mobile data, so Wi-Fi only keeps it offline. */
    protected static MainActivity hub() {
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The hub's switch: sync on mobile data too, which puts the signed-in device online; the queue loads what waits. */
    protected static void syncOnMobileData(MainActivity hub) {
        // The switch toggles, so it is clicked only while Wi-Fi only is on; otherwise the click
        // would turn Wi-Fi only on.
        if (SyncSettings.isUseWifiOnly()) {
            hub.findViewById(R.id.fragment_main_wifi_sync).performClick();
        }
        // Going online runs the upload queue; wait until it has finished.
        idleUntil(() -> SyncHelpers.getSyncState() == SyncHelpers.SyncState.IDLE);
    }

    protected static void fullSyncFromHub(MainActivity hub) {
        syncOnMobileData(hub);
        hub.findViewById(R.id.fragment_main_sync_btn).performClick();
        // The full sync completes on its own thread.
        idleUntil(() -> FullSyncManager.getState() == FullSyncManager.SyncState.COMPLETED);
        // Runs what it posted to the main thread before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int count(Uri uri, String selection, String... args) {
        // The cursor is closed on return.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    protected static String value(Uri uri, String column, String selection, String... args) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] {column}, selection, args, null)) {
            // null when no row matches; with several matches, the first row's value.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    protected static long requests(String prefix) {
        // Counts the stub server's request lines that start with the prefix. For example, "DELETE
        // /v4/facilities/201/assets/" counts deletes of any asset of facility 201.
        return StubServer.get().requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    /** Runs the services the app started, one after the other, as Android's worker threads would. */
    @SuppressWarnings("unchecked")
    protected static void runStartedServices() {
        Intent intent;
        // Services started while one runs are queued and run by this same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> type =
                        (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
                // handleIntent runs onHandleIntent synchronously on the test thread.
                Robolectric.buildIntentService(type, intent).create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Lets results posted by that service run before the next one starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    protected static void idleUntil(BooleanSupplier condition) {
        // Counted in real sleeps: Robolectric's System.nanoTime() follows the paused looper's clock.
        for (int waited = 0; !condition.getAsBoolean(); waited += 5) {
            // About 30 s of 5 ms sleeps, at most about 6000 checks. Time spent in the condition
            // and in idle() is not counted, so the real wait can be longer.
            if (waited > 30_000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void resetSingletons() throws Exception {
        // a task the upload queue still runs writes to this test's database: it ends first
        idleUntil(() -> SyncHelpers.getSyncState() != SyncHelpers.SyncState.BUSY);
        // so does a download still running: it would reopen this database for the next test
        MediaDownloader.clearQueues();
        // Closing the database waits until no download is pending.
        MediaDownloader.awaitPendingEmpty();
        AuditDatabase database = (AuditDatabase) staticField(AuditDatabase.class, "mInstance").get(null);
        if (database != null) {
            database.close();
            // Cleared so the next test opens a fresh database.
            staticField(AuditDatabase.class, "mInstance").set(null, null);
        }
        // the bus is static too: a screen of this test that is still subscribed would answer the next test's events
        staticField(de.greenrobot.event.EventBus.class, "defaultInstance").set(null, null);
        // Cleared so the next test's application initialises TrustKit again.
        staticField(TrustKit.class, "trustKitInstance").set(null, null);
        staticField(TrustManagerBuilder.class, "baselineTrustManager").set(null, null);
        Field user = UserSession.class.getDeclaredField("mUser");
        user.setAccessible(true);
        // Only the in-memory user is cleared; the next test signs in again.
        user.set(UserSession.INSTANCE, null);
        Field listeners = UserSession.class.getDeclaredField("mUserListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(UserSession.INSTANCE)).clear();
        // The full sync and the upload queue are static: stop them. The queue keeps its worker for the next
        // test (a static final field is not to be replaced: compiled code may keep the old value); the app's
        // next start of the queue starts a thread of no use in its place, as a thread starts only once.
        FullSyncManager.stopSync();
        // stopSync does not wait for the sync to stop, so the test waits here.
        idleUntil(() -> FullSyncManager.getState() == FullSyncManager.SyncState.STOPPED);
        // The next test starts as never synced.
        staticField(FullSyncManager.class, "lastSyncTime").set(null, null);
        staticField(SyncSettings.class, "listeners").set(null, Collections.emptyList());
        TaskQueue queue = (TaskQueue) staticField(SyncHelpers.class, "queue").get(null);
        queue.stop();
        Field thread = TaskQueue.class.getDeclaredField("thread");
        thread.setAccessible(true);
        thread.set(queue, new Thread());
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared by that class itself, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
