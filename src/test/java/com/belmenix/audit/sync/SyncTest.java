/*
 * Sync tests that act through the hub, login, settings switches, connectivity broadcasts and the
 * media downloader against the stub server. They check local rows with count and value, and server
 * traffic with the stub's per-request counters. createFacility writes a facility through the app's
 * offline write and waits for its row. serverId then reads the server-assigned id, which stays
 * null until an upload succeeds. Several tests toggle settings or the network and then check
 * whether the queued upload ran.
 */
package com.belmenix.audit.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.LoginActivity;
import com.belmenix.audit.activities.MainActivity;
import com.belmenix.audit.activities.SettingsActivity;
import com.belmenix.audit.models.remote.RemoteFacility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import app.audit.tasks.OfflineSyncKt;
import app.sync.FullSyncManager;
import app.sync.MediaDownloader;
import app.sync.MediaType;
import app.sync.SyncHelpers;
import app.sync.SyncSettings;
import stub.server.StubServer;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.*;

/** Full sync, upload queue, media download and sync settings against the stand-in. */
public class SyncTest extends AppTest {

    /** A facility saved through the app's offline write, as the facility screen does. */
    private static void createFacility(MainActivity activity, String name) {
        RemoteFacility facility = new RemoteFacility();
        facility.setName(name);
        // Company 1 is set on the facility before it is written offline, with null as the last
        // argument.
        facility.setCompanyId(1L);
        OfflineSyncKt.createFacilityOffline(activity, facility, null);
        // The offline write completes in the background; the test waits until exactly one row has
        // the name.
        idleUntil(() -> count(FACILITIES_URI, "facility_name=?", name) == 1);
    }

    private static String serverId(String name) {
        // Null until an upload has stored the server's id, which is how the tests tell an uploaded
        // facility from a waiting one.
        return value(FACILITIES_URI, "facility_facilityId", "facility_name=?", name);
    }

    @Test
    public void syncButtonDownloadsEverythingAndTheHubShowsIt() {
        MainActivity hub = hub();
        // A fresh hub reports "Not synchronized" until the first full sync.
        assertEquals("Not synchronized", ((TextView) hub.findViewById(R.id.fragment_main_status_tv)).getText().toString());

        fullSyncFromHub(hub);

        // The counts below match what the stub server returns: facility 201, audit 301, two items,
        // five templates, one user, and two groups and two tags.
        assertEquals(1, count(FACILITIES_URI, "facility_facilityId=201 AND facility_name='Shanghai Plant'"));
        assertEquals(1, count(AUDITS_URI, "audit_auditId=301 AND audit_title='Monthly safety walk'"));
        assertEquals(2, count(AUDIT_ITEMS_URI, null));
        assertEquals(5, count(TEMPLATES_URI, null));
        assertEquals(1, count(USERS_URI, null));
        assertEquals(2, count(GROUPS_URI, null));
        assertEquals(2, count(TAGS_URI, null));
        assertEquals("Synchronized", ((TextView) hub.findViewById(R.id.fragment_main_status_tv)).getText().toString());
        assertTrue(((TextView) hub.findViewById(R.id.fragment_main_last_sync_tv)).getText().toString().startsWith("Last sync: "));
    }

    @Test
    public void signInStartsTheFullSync() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((Spinner) login.findViewById(R.id.server_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Turning wifi-only off keeps the sync that sign-in starts from waiting for wifi.
        SyncSettings.setUseWifiOnly(false);
        ((EditText) login.findViewById(R.id.email_field)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password_field)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();

        // A last sync time is set only once the full sync has finished.
        idleUntil(() -> FullSyncManager.getLastSyncTime() != null);
        assertEquals("201", value(FACILITIES_URI, "facility_facilityId", null));
    }

    @Test
    public void comingOnlineOnWifiStartsTheFullSync() {
        signIn();
        Context context = RuntimeEnvironment.getApplication();
        // An active connected wifi network plus a connectivity broadcast is the event that must
        // start a full sync after sign-in.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        idleUntil(() -> FullSyncManager.getLastSyncTime() != null);
        assertEquals("201", value(FACILITIES_URI, "facility_facilityId", null));
    }

    @Test
    public void facilityCreatedOfflineIsUploadedOnceOnline() {
        MainActivity hub = hub();
        createFacility(hub, "Ningbo Warehouse");
        // Status "1" marks the row as queued for upload, and no POST has been sent yet.
        assertEquals("1", value(FACILITIES_URI, "facility_syncStatus", "facility_name='Ningbo Warehouse'"));
        assertEquals(0, requests("POST /v4/facilities"));

        syncOnMobileData(hub);

        idleUntil(() -> serverId("Ningbo Warehouse") != null);
        assertEquals(1, requests("POST /v4/facilities"));
        // The stub server gives new facilities ids of 1000 or more, and the row goes back to
        // status 0 once uploaded.
        assertTrue(Long.parseLong(serverId("Ningbo Warehouse")) >= 1000);
        assertEquals("0", value(FACILITIES_URI, "facility_syncStatus", "facility_name='Ningbo Warehouse'"));
    }

    /** The hub's settings button opens the settings screen. */
    private static SettingsActivity settings(MainActivity hub) {
        hub.findViewById(R.id.fragment_main_settings_button).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the settings screen from the recorded intent after checking that the intent
        // targets SettingsActivity.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void withSyncOffInTheSettingsNothingIsUploadedUntilItIsOnAndTheHubLinksToTheSettings() throws InterruptedException {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity hub = controller.get();
        fullSyncFromHub(hub);
        SettingsActivity settings = settings(hub);
        CompoundButton syncSwitch = settings.findViewById(R.id.swith_compat_synchronize_with_server);
        assertTrue(syncSwitch.isChecked());
        // Turns sync off; the half-second sleep gives a background upload time to run, so the zero
        // POST count shows it did not.
        syncSwitch.performClick();
        createFacility(hub, "Ningbo Warehouse");
        Thread.sleep(500);
        assertEquals(0, requests("POST /v4/facilities"));
        assertNull(serverId("Ningbo Warehouse"));

        // Pausing and resuming the hub makes it refresh its status text after the settings change.
        controller.pause().resume(); // back from the settings
        TextView status = hub.findViewById(R.id.fragment_main_status_tv);
        assertEquals("Automatic sync is turned off. Settings", status.getText().toString());
        ((Spanned) status.getText()).getSpans(0, status.length(), ClickableSpan.class)[0].onClick(status);
        assertEquals(SettingsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // Turning sync back on must upload the facility that was waiting.
        syncSwitch.performClick();
        idleUntil(() -> serverId("Ningbo Warehouse") != null);
    }

    @Test
    public void wifiOnlyInTheSettingsKeepsUploadsWaitingOffWifi() throws InterruptedException {
        MainActivity hub = hub();
        syncOnMobileData(hub);
        CompoundButton wifiSwitch = settings(hub).findViewById(R.id.swith_compat_synchronize_wifi_with_server);
        assertFalse(wifiSwitch.isChecked());
        // With wifi-only on and no wifi network, the new facility waits. Switching the active
        // network to wifi and broadcasting the change sends it.
        wifiSwitch.performClick();
        createFacility(hub, "Ningbo Warehouse");
        Thread.sleep(500);
        assertEquals(0, requests("POST /v4/facilities"));

        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> serverId("Ningbo Warehouse") != null);
    }

    @Test
    public void wifiOnlyTurnedOnWhileTheAuditsListIsShownStaysOnBackOnTheHub() {
        MainActivity hub = hub();
        syncOnMobileData(hub);
        hub.findViewById(R.id.fragment_main_audits_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This second settings screen toggles wifi-only while the hub shows its audits list.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.swith_compat_synchronize_wifi_with_server).performClick();

        // Back on the hub, both the stored setting and the hub's own wifi switch must show
        // wifi-only as on.
        hub.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SyncSettings.isUseWifiOnly());
        assertTrue(((CompoundButton) hub.findViewById(R.id.fragment_main_wifi_sync)).isChecked());
    }

    @Test
    public void aServerErrorLeavesThatUploadQueuedAndTheNextGoesOn() {
        MainActivity hub = hub();
        syncOnMobileData(hub);
        // The stub answers the next facility POST with 500. That upload stays queued, the later
        // one still goes through, and the error is recorded.
        StubServer.get().failNext("POST /v4/facilities", 500);
        createFacility(hub, "Ningbo Warehouse");
        createFacility(hub, "Suzhou Lab");

        idleUntil(() -> serverId("Suzhou Lab") != null);
        assertNull(serverId("Ningbo Warehouse"));
        assertNotEquals("0", value(FACILITIES_URI, "facility_syncStatus", "facility_name='Ningbo Warehouse'"));
        assertNotNull(SyncHelpers.getLastError());
    }

    @Test
    public void aMediaFileIsDownloadedOnceWhileItsETagIsUnchanged() {
        fullSyncFromHub(hub());
        String id = value(FACILITY_AUDIT_ITEM_MEDIA_URI, "media__id", "media_mediaId=501");
        String path = value(FACILITY_AUDIT_ITEM_MEDIA_URI, "mediaContent_path", "media_mediaId=501");
        assertTrue(new File(path).length() > 0);
        // The total count includes Range requests, so subtracting them leaves one plain download
        // during the full sync.
        assertEquals(1, requests("GET /media/501/extinguisher.png") - requests("GET /media/501/extinguisher.png Range"));

        // Queuing the same media again with its stored updatedAt and original URL tests whether
        // the file is fetched again.
        MediaDownloader.enqueue(MediaType.AUDIT_ITEM, Long.parseLong(id),
                value(FACILITY_AUDIT_ITEM_MEDIA_URI, "media_updatedAt", "media_mediaId=501"),
                value(FACILITY_AUDIT_ITEM_MEDIA_URI, "media_originalUrl", "media_mediaId=501"), MediaDownloader.Priority.HIGH);
        MediaDownloader.awaitPendingEmpty();

        // The totals (three in all, two with Range) still leave one plain GET, so the file was not
        // downloaded in full again. The item is no longer pending.
        assertEquals(2, requests("GET /media/501/extinguisher.png Range"));
        assertEquals(3, requests("GET /media/501/extinguisher.png"));
        assertFalse(MediaDownloader.isPending(MediaType.AUDIT_ITEM, Long.parseLong(id)));
    }
}
