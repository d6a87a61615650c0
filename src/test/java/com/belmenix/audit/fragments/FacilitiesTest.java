/*
 * Exercises the hub's facilities list and the facility screen against the stub server.
 * openAuditList opens the list, listed lays it out and reads the facility names, and
 * facilityAction taps a named row and then a button in the dialog it opens. Edits go through
 * FacilityActivity and are checked in local rows with count and value, on the server through the
 * Retrofit clients, and in request counts. SyncTestData writes facilities and audits through the
 * sync's own insert methods, so the filter and delete tests need no server.
 */
package com.belmenix.audit.fragments;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDITS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.FACILITIES_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.AuditFormTest;
import com.belmenix.audit.activities.CreateOrUpdateAuditActivity;
import com.belmenix.audit.activities.FacilityActivity;
import com.belmenix.audit.activities.MainActivity;
import com.belmenix.audit.activities.PickCategoryActivity;
import com.belmenix.audit.models.remote.Auth;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.containers.FacilityContainer;
import com.belmenix.audit.retrofit.clients.facilities.CreateFacilityClient;
import com.belmenix.audit.retrofit.clients.facilities.DeleteFacilityClient;
import com.belmenix.audit.retrofit.clients.facilities.GetFacilityClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.network.ApiClient;
import app.sync.adapters.AuditSync;
import app.sync.adapters.FacilitySync;
import retrofit.RetrofitError;

/** Facilities: the audits list and its filters, create, edit, delete and download. */
public class FacilitiesTest extends AppTest {

    /** The hub's audits button: the facilities with their audits. */
    private static MainActivity openAuditList(MainActivity hub) {
        hub.findViewById(R.id.fragment_main_audits_btn).performClick();
        // The click's fragment change is posted, so the main looper is idled before the list is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return hub;
    }

    private static List<String> listed(MainActivity hub) {
        RecyclerView list = hub.findViewById(R.id.fragment_audit_list_rv);
        list.measure(0, 0);
        // Nothing is laid out without this; at 5000 pixels tall the few rows these tests read all
        // fit, so child index matches position in the names list.
        list.layout(0, 0, 1000, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_source_name)).getText().toString());
        }
        return names;
    }

    /** Taps a facility in the list and the button of the dialog that offers its actions. */
    private static void facilityAction(MainActivity hub, String name, int button) {
        RecyclerView list = hub.findViewById(R.id.fragment_audit_list_rv);
        idleUntil(() -> listed(hub).contains(name));
        // The row is found by the index of its name, which equals its child index only while every
        // row is laid out.
        list.getChildAt(listed(hub).indexOf(name)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Clicking a row shows a dialog fragment under this tag, and that dialog's view holds the
        // action buttons.
        DialogFragment dialog = (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("EditFacilityDialog");
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static FacilityActivity facilityScreen(Intent intent) {
        FacilityActivity screen = Robolectric.buildActivity(FacilityActivity.class, intent).setup().get();
        // The name field gets its text after the screen opens, even with an empty intent, so the
        // wait puts the name that save types after it.
        idleUntil(() -> !((EditText) screen.findViewById(R.id.fragment_facility_name_et)).getText().toString().isEmpty());
        return screen;
    }

    private static void save(FacilityActivity screen, String name) {
        ((EditText) screen.findViewById(R.id.fragment_facility_name_et)).setText(name);
        screen.findViewById(R.id.save_button).performClick();
    }

    private static RemoteFacility onServer(String id) {
        // The id is the server's: either read from the facility_facilityId column or known from
        // the sync.
        return ApiClient.INSTANCE.createService(GetFacilityClient.class).getFacility(Long.valueOf(id)).getFacility();
    }

    @Test
    public void aFacilityCreatedOnItsScreenIsListedAndUploaded() {
        MainActivity hub = hub();
        syncOnMobileData(hub);
        FacilityActivity screen = facilityScreen(new Intent());
        ((TextView) screen.findViewById(R.id.fragment_facility_country_auto_complete_text_view)).setText("China");
        save(screen, "Ningbo Warehouse");

        // The local row gets a server id only after the upload has been answered, so once that id
        // exists the facility is on the server.
        idleUntil(() -> value(FACILITIES_URI, "facility_facilityId", "facility_name='Ningbo Warehouse'") != null);
        RemoteFacility uploaded = onServer(value(FACILITIES_URI, "facility_facilityId", "facility_name='Ningbo Warehouse'"));
        assertEquals("Ningbo Warehouse", uploaded.getName());
        assertEquals("CN", uploaded.getCountry());
        openAuditList(hub);
        idleUntil(() -> listed(hub).contains("Ningbo Warehouse"));
    }

    @Test
    public void savingWithAnEmptyNameIsRefused() {
        hub();
        FacilityActivity screen = facilityScreen(new Intent());
        save(screen, "");

        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(FACILITIES_URI, null));
    }

    @Test
    public void aFacilityEditedFromTheListIsUploaded() {
        MainActivity hub = hub();
        fullSyncFromHub(hub);
        openAuditList(hub);
        idleUntil(() -> listed(hub).contains("Shanghai Plant"));
        facilityAction(hub, "Shanghai Plant", R.id.dialog_edit_facility_details_btn);

        FacilityActivity screen = facilityScreen(shadowOf(hub).getNextStartedActivity());
        save(screen, "Shanghai Plant 2");

        // The edit is sent once, as a PUT to server id 201, and is then read back from the server
        // and found in the list.
        idleUntil(() -> requests("PUT /v4/facilities/201") == 1);
        idleUntil(() -> "Shanghai Plant 2".equals(onServer("201").getName()));
        idleUntil(() -> listed(hub).contains("Shanghai Plant 2"));
    }

    @Test
    public void deletedFromTheListItIsGoneHereAndOnTheServer() {
        MainActivity hub = hub();
        fullSyncFromHub(hub);
        // This facility is written straight to the local store and has no server id.
        SyncTestData.facility("Local only", 1L);
        openAuditList(hub);
        idleUntil(() -> listed(hub).size() == 2);

        facilityAction(hub, "Shanghai Plant", R.id.dialog_edit_facility_delete_btn);
        facilityAction(hub, "Local only", R.id.dialog_edit_facility_delete_btn);

        idleUntil(() -> count(FACILITIES_URI, null) == 0);
        // Two facilities are deleted but only one DELETE is expected, because only Shanghai Plant
        // exists on the server.
        assertEquals(1, requests("DELETE /v4/facilities/"));
        // Fetching the deleted facility must fail: the server's 404 is thrown as a RetrofitError,
        // and a successful fetch fails the test.
        try {
            onServer("201");
            fail("still on the server");
        } catch (RetrofitError e) {
            assertEquals(404, e.getResponse().getStatus());
        }
        idleUntil(() -> listed(hub).isEmpty());
    }

    @Test
    public void facilitiesChangedOnTheServerArriveBySync() {
        MainActivity hub = hub();
        fullSyncFromHub(hub);
        // Another device adds 50 facilities (two pages of 50 with the first) and deletes the first.
        for (int i = 1; i <= 50; i++) {
            RemoteFacility facility = new RemoteFacility();
            facility.setName("Site " + i);
            ApiClient.INSTANCE.createService(CreateFacilityClient.class).createFacility(new FacilityContainer(facility));
        }
        fullSyncFromHub(hub);
        // One synced facility plus 50 new ones makes 51, more than a page of 50, so the sync must
        // have fetched a second page.
        assertEquals(51, count(FACILITIES_URI, null));
        ApiClient.INSTANCE.createService(DeleteFacilityClient.class).deleteFacility(201L);

        fullSyncFromHub(hub);

        // After 201 is deleted on the server, the next sync takes the local count from 51 back to
        // 50; "Site 50", the last one created, must still be there.
        assertEquals(50, count(FACILITIES_URI, null));
        assertEquals(0, count(FACILITIES_URI, "facility_facilityId=201"));
        assertEquals(1, count(FACILITIES_URI, "facility_name='Site 50'"));
    }

    @Test
    public void theFiltersShowTheRightFacilities() {
        long ongoing = SyncTestData.facility("Ongoing site", null);
        SyncTestData.audit(ongoing, "Open walk", null);
        SyncTestData.audit(ongoing, "Closed walk", "2026-01-05T10:00:00Z");
        SyncTestData.audit(SyncTestData.facility("Completed site", null), "Old walk", "2026-01-05T10:00:00Z");
        SyncTestData.facility("Empty site", null);
        MainActivity hub = openAuditList(Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra(MainActivity.EXTRA_REDIRECTION, MainActivity.REDIRECTION_WITHOUT_TRIAL_ACCOUNT)).setup().get());
        // All three facilities are listed, including the one with no audits.
        idleUntil(() -> listed(hub).size() == 3);

        String[] expected = {"[Completed site, Empty site, Ongoing site]", "[Ongoing site]",
                "[Completed site, Ongoing site]", "[Empty site]"};
        // The filters are tried from last to first, and each expected list is indexed by its
        // filter. Filter 3 shows only the facility with no audits, 1 the one with an open audit, 2
        // those with a completed audit, and 0 all three in name order. The last pass leaves filter
        // 0 selected.
        for (int filter = 3; filter >= 0; filter--) {
            ((Toolbar) hub.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_filter, 0);
            // Each pass opens the filter dialog again from the toolbar menu and reads the most
            // recent dialog.
            ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
            // performItemClick needs a view, so the adapter's view for the position is built and
            // passed, with the position also used as the id.
            choices.performItemClick(choices.getAdapter().getView(filter, null, choices), filter, filter);
            assertEquals(expected[filter], listed(hub).toString());
        }
    }

    @Test
    public void aLongPressedAuditIsDeletedOnceConfirmed() {
        SyncTestData.audit(SyncTestData.facility("Ongoing site", null), "Open walk", null);
        MainActivity hub = openAuditList(Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra(MainActivity.EXTRA_REDIRECTION, MainActivity.REDIRECTION_WITHOUT_TRIAL_ACCOUNT)).setup().get());
        idleUntil(() -> listed(hub).size() == 1);
        // A facility's audits sit in a RecyclerView nested inside its row; long-pressing the first
        // audit starts the list's action mode.
        RecyclerView audits = ((RecyclerView) hub.findViewById(R.id.fragment_audit_list_rv)).getChildAt(0).findViewById(R.id.rv_audits);
        audits.getChildAt(0).performLongClick();
        AuditListFragment list = (AuditListFragment) hub.getSupportFragmentManager().findFragmentByTag(AuditListFragment.TAG);

        // Discard asks for confirmation, and the positive button gives it.
        AuditListFragment.getActionMode(list).getMenu().performIdentifierAction(R.id.action_discard, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        idleUntil(() -> count(AUDITS_URI, null) == 0);
        // Once the audit is deleted, the action mode has been closed.
        assertNull(AuditListFragment.getActionMode(list));
    }

    /** Local rows written as the sync writes them. */
    private static final class SyncTestData {

        /**
         * Writes a facility with full rights through the sync's insert and returns the local row
         * id it reports.
         */
        static long facility(String name, Long companyId) {
            RemoteFacility facility = new RemoteFacility();
            facility.setName(name);
            facility.setCompanyId(companyId);
            facility.setAuth(Auth.ALL);
            return FacilitySync.insertFacilities(Collections.singletonList(facility)).get(0);
        }

        /**
         * A null completedAt writes an open audit; a completion time writes a completed one.
         */
        static void audit(long facility, String title, String completedAt) {
            RemoteAudit audit = new RemoteAudit();
            audit.setLocalFacilityId(facility);
            audit.setTitle(title);
            audit.setCompletedAt(completedAt);
            audit.setAuth(Auth.ALL);
            AuditSync.insertAudits(Collections.singletonList(audit));
        }
    }

    @Test
    public void theFacilityDialogAddsAnEmptyAuditOrOneFromTheTemplates() {
        MainActivity hub = hub();
        // The value returned here is used below as the facility's server id in the checked request
        // path.
        String suzhou = AuditFormTest.secondFacility();
        fullSyncFromHub(hub);
        openAuditList(hub);
        facilityAction(hub, "Suzhou Lab", R.id.dialog_edit_facility_add_audit_from_template_btn);
        Intent categories = shadowOf(hub).getNextStartedActivity();
        // Adding an audit from the templates opens PickCategoryActivity, with the facility passed
        // as a parcelable.
        assertEquals(PickCategoryActivity.class.getName(), categories.getComponent().getClassName());
        assertEquals("Suzhou Lab", categories.<RemoteFacility>getParcelableExtra("inFacility").getName());

        facilityAction(hub, "Suzhou Lab", R.id.dialog_edit_facility_add_empty_audit_btn);
        CreateOrUpdateAuditActivity form = AuditFormTest.form(shadowOf(hub).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.fragment_create_audit_title_et)).setText("Spot check");
        form.findViewById(R.id.create_audit_button).performClick();
        // Creating the audit starts the next screen, whose "audit_id" extra is the new audit's
        // local row id.
        idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        String local = String.valueOf(shadowOf(form).getNextStartedActivity().getLongExtra("audit_id", -1));
        // An empty audit still gets the statuses, stored as one comma-separated string, but it
        // gets no items.
        assertEquals("Not checked, Compliant, Non-compliant, Needs improvement, N/A",
                value(AUDITS_URI, "audit_statuses", "audit__id = " + local));
        assertEquals(0, count(AUDIT_ITEMS_URI, "auditItem_localAuditId = " + local));
        // The audit's row gets a server id only after the upload, which must be one POST to that
        // facility's audits.
        idleUntil(() -> value(AUDITS_URI, "audit_auditId", "audit__id = " + local) != null);
        assertEquals(1, requests("POST /v4/facilities/" + suzhou + "/audits"));
    }
}
