/*
 * Drives the internal actions screen end to end against the stub server. The screen is reached
 * from the hub only after a full sync, so the company's templates and facilities are on the
 * device. The helpers let the screen's started services finish, then lay out the list and read
 * each row's title. Completion goes through the row's radio button and its dialog. Tests then
 * check the outcome on the server record, in the local store through the provider URIs, and in the
 * visible tabs, including when the device is offline.
 */
package com.belmenix.audit.activities;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.FACILITIES_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.INTERNAL_ACTION_TO_COMPLETE_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.TEMPLATES_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.sync.SyncHelpers;
import stub.server.StubServer;

/** Internal actions: the two tabs, completing one, an audit from one, the new action form. */
public class InternalActionsTest extends AppTest {

    /** The hub's internal-actions button, after the full sync has brought the company's templates. */
    private static ActivityController<InternalActionsActivity> actions() {
        // The hub is built and synced first because the actions screen and the audit it can start
        // need the synced templates and facilities.
        MainActivity hub = hub();
        fullSyncFromHub(hub);
        // Each call takes one started service off the application's queue, so the loop discards
        // everything the sync started. Services that start after this point belong to the actions
        // screen.
        while (shadowOf(hub.getApplication()).getNextStartedService() != null) {
            // the full sync's own service
        }
        // The button only asks for the activity. The intent it starts is read back below and built
        // with setup(), which takes the screen through create, start and resume.
        hub.findViewById(R.id.fragment_main_internal_action_btn).performClick();
        return Robolectric.buildActivity(InternalActionsActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
    }

    /** The titles a tab lists, once its download (the app's started services) has come in. */
    private static List<String> titles(InternalActionsActivity screen, int list) {
        // The screen's downloads run as started services, so they have to run before the list can
        // show rows.
        runStartedServices();
        RecyclerView rows = screen.findViewById(list);
        // A RecyclerView creates no child views until it is measured and laid out. Without these
        // calls getChildCount() stays 0, and the 3000-pixel height leaves room for every row these
        // fixtures have.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.layout_tv_title)).getText().toString());
        }
        return titles;
    }

    /**
     * If the title is not listed, indexOf gives -1 and getChildAt(-1) returns null, so the
     * caller's findViewById fails at once.
     */
    private static View row(InternalActionsActivity screen, String title) {
        RecyclerView rows = screen.findViewById(R.id.rv_internal_actions_to_complete);
        return rows.getChildAt(titles(screen, R.id.rv_internal_actions_to_complete).indexOf(title));
    }

    /** The completion dialog of an action, with a note typed and its complete button pressed. */
    private static AlertDialog complete(InternalActionsActivity screen, String title, String note) {
        row(screen, title).findViewById(R.id.layout_radio_select).performClick();
        // The click only posts the dialog. Idling the main looper lets it show, so it is the
        // latest alert dialog when it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_complete_correctivce_actionedit)).setText(note);
        // The dialog is returned after the press so a caller can check whether validation kept it
        // open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void anActionCompletedWithANoteIsSentAndMovesToTheCompletedTab() {
        InternalActionsActivity screen = actions().get();
        // actions that come from a legislation activity are not listed
        idleUntil(() -> titles(screen, R.id.rv_internal_actions_to_complete)
                .equals(List.of("Replace the warehouse fire extinguisher", "Walk the site every month")));

        // Action 41 on the stub server is the fire-extinguisher row.
        complete(screen, "Replace the warehouse fire extinguisher", "Replaced with FE-07");

        // The completion is sent in the background, so the test waits for exactly one POST to
        // action 41's completion endpoint before it reads the server record.
        idleUntil(() -> requests("POST /v4/internal_actions/41/completion") == 1);
        JsonObject onServer = StubServer.get().record("internal_actions", 41);
        assertTrue(onServer.get("completed").getAsBoolean());
        assertEquals("Replaced with FE-07", onServer.get("complete_note").getAsString());
        // Once the completion succeeds, the action leaves the to-complete list and only the
        // monthly walk is left.
        idleUntil(() -> titles(screen, R.id.rv_internal_actions_to_complete).equals(List.of("Walk the site every month")));

        TabLayout tabs = screen.findViewById(R.id.internal_actions_tabs);
        // Tab index 1 is the completed tab. The completed list holds the newly completed action
        // followed by the one that was already completed in the fixtures.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> titles(screen, R.id.rv_internal_actions_completed)
                .equals(List.of("Replace the warehouse fire extinguisher", "Check the eye-wash station")));
    }

    @Test
    public void aCompletionTheServerFailsStaysQueued() {
        InternalActionsActivity screen = actions().get();
        idleUntil(() -> titles(screen, R.id.rv_internal_actions_to_complete).contains("Replace the warehouse fire extinguisher"));
        // Only the next matching request fails with a 500, so the completion's first attempt is
        // the one that fails.
        StubServer.get().failNext("POST /v4/internal_actions/41/completion", 500);

        complete(screen, "Replace the warehouse fire extinguisher", "Replaced with FE-07");

        // The sync records its failure as the last error, so the test waits for that error instead
        // of waiting a fixed time.
        idleUntil(() -> SyncHelpers.getLastError() != null);
        // While the completion is not accepted by the server, the local row's sync status is
        // anything other than "0".
        assertNotEquals("0", value(INTERNAL_ACTION_TO_COMPLETE_URI, "internalaction_syncStatus", "internalaction_actionId = 41"));
    }

    @Test
    public void anEmptyNoteIsRefusedWhereTheActionRequiresOne() {
        InternalActionsActivity screen = actions().get();
        idleUntil(() -> titles(screen, R.id.rv_internal_actions_to_complete).contains("Replace the warehouse fire extinguisher"));

        // A note made of a single space counts as empty here, so the dialog has to refuse it.
        AlertDialog dialog = complete(screen, "Replace the warehouse fire extinguisher", " ");

        // The refusal keeps the dialog open and puts the error on the note field rather than
        // dismissing.
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.error_complete_corrective_action),
                ((EditText) dialog.findViewById(R.id.dialog_complete_correctivce_actionedit)).getError().toString());
        // No internal-action request reaches the server when the note is refused.
        assertEquals(0, requests("POST /v4/internal_actions"));
    }

    @Test
    public void anAuditIsStartedFromAnActionWithItsTemplateTitleAndFacility() {
        InternalActionsActivity screen = actions().get();
        idleUntil(() -> titles(screen, R.id.rv_internal_actions_to_complete).contains("Walk the site every month"));

        // Template 301 belongs to the monthly walk, and its row offers a create-audit button.
        row(screen, "Walk the site every month").findViewById(R.id.layout_button_create_audit).performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        // The extra carries the template's device-local row id, template__id, not the server's
        // template id. Both sides are compared as strings because value() returns text.
        assertEquals(value(TEMPLATES_URI, "template__id", "template_templateId = 301"),
                String.valueOf(started.getLongExtra("inTemplateId", -1)));
        // The audit form fills its title and facility asynchronously, so both are awaited.
        CreateOrUpdateAuditActivity form = AuditFormTest.form(started);
        idleUntil(() -> ((TextView) form.findViewById(R.id.fragment_create_audit_title_et)).getText().toString()
                .equals("Walk the site every month"));
        idleUntil(() -> ((TextView) form.findViewById(R.id.fragment_create_audit_facility_auto_complete_with_dropdown))
                .getText().toString().equals("Shanghai Plant"));
    }

    @Test
    public void theNewActionFormPassesFilledInKeepingTheChosenFacilityAndRefusesAnEmptyTitle() {
        InternalActionsActivity screen = actions().get();
        // The floating button must show its drawable, not only exist.
        assertNotNull(((ImageView) screen.findViewById(R.id.fab_internal_action_btn)).getDrawable());   // the "+"
        screen.findViewById(R.id.fab_internal_action_btn).performClick();
        InternalActionsDetailActivity form = Robolectric.buildActivity(InternalActionsDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        Spinner facilities = form.findViewById(R.id.layout_sp_detail_facility);
        AutoCompleteTextView responsible = form.findViewById(R.id.group_autocomplete_with_drop_down_on_click);
        // The facilities spinner always has a first entry that is not a facility. A count above 1
        // means the facilities have loaded, and the responsible person's adapter must have at
        // least one person.
        idleUntil(() -> facilities.getCount() > 1 && responsible.getAdapter().getCount() > 0);

        EditText title = form.findViewById(R.id.layout_tv_detail_title);
        title.setText("Recharge the extinguishers");
        ((EditText) form.findViewById(R.id.layout_tv_detail_notes)).setText("Both in hall B");
        // Tags are chosen in a separate activity. Its result is handed back by hand with
        // receiveResult, because Robolectric does not return results between activities by itself.
        form.findViewById(R.id.ll_internal_audit_detail_tags).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        SelectTagActivity tags = Robolectric.buildActivity(SelectTagActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tagRows = tags.findViewById(R.id.select_tag_recycler_view);
        // As with the actions list, the tag rows exist only after measure and layout, so the first
        // row can be clicked.
        tagRows.measure(0, 0);
        tagRows.layout(0, 0, 1000, 2000);
        tagRows.getChildAt(0).performClick();
        tags.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        facilities.setSelection(1);   // below the spinner's first item, which is not a facility
        shadowOf(Looper.getMainLooper()).idle();
        responsible.showDropDown();   // the person is tapped in the drop-down
        // Robolectric does not dispatch a tap to the drop-down, so the first person is chosen
        // through the shadow of the latest list popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        form.findViewById(R.id.internal_action_save).performClick();
        // A filled-in form passes validation, and saving then shows the "Coming Soon !" toast.
        assertEquals("Coming Soon !", ShadowToast.getTextOfLatestToast());
        assertEquals("Shanghai Plant", facilities.getSelectedItem().toString());
        // The fragment's private mFacilityId is read by reflection. It must hold the device-local
        // row id of facility 201, which is the facility the spinner shows.
        assertEquals(value(FACILITIES_URI, "facility__id", "facility_facilityId = 201"), String.valueOf(
                (long) ReflectionHelpers.getField(form.getSupportFragmentManager().findFragmentById(R.id.fragment), "mFacilityId")));

        // The same form with its title cleared fails validation on save.
        title.setText("");
        form.findViewById(R.id.internal_action_save).performClick();
        assertEquals("Validation Failed !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedActionsAreListedFromTheDeviceWhenOffline() {
        ActivityController<InternalActionsActivity> online = actions();
        // The screen must have downloaded and stored both to-complete actions before the network
        // goes away.
        idleUntil(() -> titles(online.get(), R.id.rv_internal_actions_to_complete).size() == 2);
        idleUntil(() -> count(INTERNAL_ACTION_TO_COMPLETE_URI, null) == 2);
        // Destroying the online screen and then running its leftover services ensures that any
        // later GET of internal actions could only come from the offline screen.
        online.pause().stop().destroy();
        runStartedServices();
        // The download count is taken as a baseline. Offline, the count must stay the same.
        long downloads = requests("GET /v4/internal_actions");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);   // the device loses its connection

        // The offline screen is built without an intent and lists the same two actions from the
        // device.
        InternalActionsActivity offline = Robolectric.buildActivity(InternalActionsActivity.class).setup().get();

        idleUntil(() -> titles(offline, R.id.rv_internal_actions_to_complete)
                .equals(List.of("Replace the warehouse fire extinguisher", "Walk the site every month")));
        assertEquals(downloads, requests("GET /v4/internal_actions"));

        // Offline, completing an action still marks the local row completed ("1").
        complete(offline, "Replace the warehouse fire extinguisher", "Replaced with FE-07");
        idleUntil(() -> "1".equals(value(INTERNAL_ACTION_TO_COMPLETE_URI, "internalaction_completed", "internalaction_actionId = 41")));
    }
}
