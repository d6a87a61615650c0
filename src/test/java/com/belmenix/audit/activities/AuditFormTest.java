/*
 * Robolectric tests for CreateOrUpdateAuditActivity covering two paths: creating an audit from the
 * company template, and editing the seeded audit from its screen. Each test syncs from the hub
 * first, then checks the content provider rows, and checks the server through the API client.
 * form() builds the activity and waits until its observers have filled the date. It keeps the
 * controller in a static field so a test can finish the activity's lifecycle later. The other
 * helpers map server ids to local row ids, choose a facility in the dropdown, and create a second
 * facility on the server before the sync, so the sync downloads it.
 */
package com.belmenix.audit.activities;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDITS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDIT_TAGS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.FACILITIES_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.TEMPLATES_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteFacility;
import com.belmenix.audit.models.remote.RemoteTag;
import com.belmenix.audit.models.remote.containers.FacilityContainer;
import com.belmenix.audit.retrofit.clients.audits.GetAuditClient;
import com.belmenix.audit.retrofit.clients.facilities.CreateFacilityClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.audit.ui.RichEditorFragment;
import app.network.ApiClient;

/** Create and edit an audit with its department tags. */
public class AuditFormTest extends AppTest {

    /**
     * Builds the column names from the table name. For "facility" and "201" it reads facility__id
     * where facility_facilityId = 201. If no row matches, Long.parseLong gets null and throws
     * NumberFormatException.
     */
    private static long localId(android.net.Uri uri, String table, String remoteId) {
        return Long.parseLong(value(uri, table + "__id", table + "_" + table + "Id = " + remoteId));
    }

    /**
     * Holds the controller of the form built last; each call to form() replaces it.
     */
    private static ActivityController<CreateOrUpdateAuditActivity> controller;

    /** The form as the template preview or the audit screen opens it; the observers fill it. */
    public static CreateOrUpdateAuditActivity form(Intent extras) {
        // Copies the given intent and sets the class, so an intent recorded from another activity
        // can be used as is.
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(),
                CreateOrUpdateAuditActivity.class);
        controller = Robolectric.buildActivity(CreateOrUpdateAuditActivity.class, intent).setup();
        CreateOrUpdateAuditActivity form = controller.get();
        // An empty date field means the observers have not filled the form yet.
        idleUntil(() -> ((TextView) form.findViewById(R.id.fragment_create_audit_date_tv)).length() > 0);
        return form;
    }

    private static void pickFacility(CreateOrUpdateAuditActivity form, String name) {
        AutoCompleteTextView dropDown = form.findViewById(R.id.fragment_create_audit_facility_auto_complete_with_dropdown);
        // Matches adapter entries by their toString. The listener is called directly with the
        // index as both position and id, and with a null parent and view.
        for (int i = 0; i < dropDown.getAdapter().getCount(); i++) {
            if (dropDown.getAdapter().getItem(i).toString().equals(name)) {
                dropDown.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    /** The form on the company's template for its first facility, as the template preview opens it. */
    private static CreateOrUpdateAuditActivity companyTemplateForm() {
        // Both extras are local row ids, resolved from server ids 301 and 201, so the sync must
        // have stored them.
        return form(new Intent()
                .putExtra("inTemplateId", localId(TEMPLATES_URI, "template", "301"))
                .putExtra("inFacilityId", localId(FACILITIES_URI, "facility", "201")));
    }

    /** A second facility, made on the server before the sync (another device); its server id. */
    public static String secondFacility() {
        // Created through the API before the sync, so the facility comes down as a server record
        // with its own id.
        RemoteFacility facility = new RemoteFacility();
        facility.setName("Suzhou Lab");
        return String.valueOf(ApiClient.INSTANCE.createService(CreateFacilityClient.class)
                .createFacility(new FacilityContainer(facility)).getFacility().getFacilityId());
    }

    private static RemoteAudit onServer(String facilityId, String auditId) {
        return ApiClient.INSTANCE.createService(GetAuditClient.class)
                .getAudit(Long.valueOf(facilityId), Long.valueOf(auditId)).getAudit();
    }

    @Test
    public void anAuditFromATemplateIsStoredWithItsItemsAndTagsAndUploaded() {
        MainActivity hub = hub();
        String suzhou = secondFacility();
        fullSyncFromHub(hub);
        CreateOrUpdateAuditActivity form = companyTemplateForm();

        ((EditText) form.findViewById(R.id.fragment_create_audit_title_et)).setText("Night shift walk");
        // The date field opens a date picker dialog fragment tagged date_picker.
        form.findViewById(R.id.fragment_create_audit_date_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("date_picker")).getDialog();
        // DatePicker months are zero-based, so the 11 passed here is stored as month 12 in the
        // audit_date string asserted below.
        picker.updateDate(2026, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickFacility(form, "Suzhou Lab");

        // The tag picker lists the synced department tags, the template's one checked; the other is added
        form.findViewById(R.id.fragment_create_audit_tag_layout).performClick();
        // The tag picker is started for a result. The test builds it by hand and later hands its
        // result intent back to the form.
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(SelectTagActivity.class.getName(), pick.getComponent().getClassName());
        SelectTagActivity tags = Robolectric.buildActivity(SelectTagActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tags.findViewById(R.id.select_tag_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Both synced department tags are listed, and only the first one, the template's tag, is
        // checked.
        assertEquals(2, list.getChildCount());
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            checked.add(((CheckBox) list.getChildAt(i).findViewById(R.id.select_tag_checkbox)).isChecked());
        }
        assertEquals(List.of(true, false), checked);
        // Clicking the second row checks it before Done returns the picked tags.
        list.getChildAt(1).performClick();
        tags.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(tags).getResultIntent());

        form.findViewById(R.id.create_audit_button).performClick();
        idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent opened = shadowOf(form).getNextStartedActivity();
        assertEquals(AuditActivity.class.getName(), opened.getComponent().getClassName());
        // AuditActivity gets the new audit's local row id, and the checks below use it to read the
        // stored fields.
        String local = String.valueOf(opened.getLongExtra("audit_id", -1));
        assertEquals("Night shift walk", value(AUDITS_URI, "audit_title", "audit__id = " + local));
        assertEquals("2026-12-24", value(AUDITS_URI, "audit_date", "audit__id = " + local));
        assertEquals(String.valueOf(localId(FACILITIES_URI, "facility", suzhou)),
                value(AUDITS_URI, "audit_localFacilityId", "audit__id = " + local));
        // The two template items and both picked tags are stored under the new audit.
        assertEquals(2, count(AUDIT_ITEMS_URI, "auditItem_localAuditId = " + local));
        assertEquals(2, count(AUDIT_TAGS_URI, "auditTag_localAuditId = " + local));

        // The wait ends once both items have sync status 0; only then is the audit read back from
        // the server.
        idleUntil(() -> count(AUDIT_ITEMS_URI, "auditItem_localAuditId = " + local + " AND auditItem_syncStatus = 0") == 2);
        RemoteAudit uploaded = onServer(suzhou, value(AUDITS_URI, "audit_auditId", "audit__id = " + local));
        assertEquals("Night shift walk", uploaded.getTitle());
        List<String> names = new ArrayList<>();
        for (RemoteTag tag : uploaded.getTags()) {
            names.add(tag.getName());
        }
        assertEquals(List.of("Maintenance", "Quality"), names);
        // One POST per item was sent to the uploaded audit's checklist items.
        assertEquals(2, requests("POST /v4/facilities/" + suzhou + "/audits/" + uploaded.getAuditId() + "/checklist_items"));
    }

    @Test
    public void anEmptyTitleIsRefused() {
        MainActivity hub = hub();
        fullSyncFromHub(hub);
        CreateOrUpdateAuditActivity form = companyTemplateForm();
        ((EditText) form.findViewById(R.id.fragment_create_audit_title_et)).setText("");
        form.findViewById(R.id.create_audit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal shows a toast, stores nothing (only the seeded audit remains) and opens no
        // screen.
        assertEquals(form.getString(R.string.error_no_title), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(AUDITS_URI, null));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** The audit screen's edit action opens the form on the audit. */
    private static CreateOrUpdateAuditActivity editForm(MainActivity hub) {
        // The audit screen is opened by the seeded audit's local id, and the edit action then
        // starts the form with its extras.
        Intent open = new Intent(hub, AuditActivity.class).putExtra("audit_id", localId(AUDITS_URI, "audit", "301"));
        AuditActivity screen = Robolectric.buildActivity(AuditActivity.class, open).setup().get();
        // Waiting for the title ensures the audit has loaded before the edit action reads it.
        idleUntil(() -> "Monthly safety walk".equals(String.valueOf(screen.getSupportActionBar().getTitle())));
        screen.getSupportFragmentManager().findFragmentById(R.id.main_list).onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateOrUpdateAuditActivity.class.getName(), edit.getComponent().getClassName());
        return form(edit);
    }

    @Test
    public void anEditedTitleIsSavedAndUploaded() {
        MainActivity hub = hub();
        fullSyncFromHub(hub);
        CreateOrUpdateAuditActivity form = editForm(hub);
        EditText title = form.findViewById(R.id.fragment_create_audit_title_et);
        assertEquals("Monthly safety walk", title.getText().toString());
        title.setText("Monthly safety walk (east)");
        // The scope in the rich text editor: the save button first closes the editor with its text
        form.findViewById(R.id.button_edit_scope).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RichEditorFragment editor = (RichEditorFragment) form.getSupportFragmentManager()
                .findFragmentByTag(RichEditorFragment.class.getCanonicalName());
        editor.preview.setText("<b>Hall B</b>");
        assertEquals(View.VISIBLE, form.findViewById(R.id.create_audit_button).getVisibility());
        form.findViewById(R.id.create_audit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first press only closed the editor, so the form is still open; the second press
        // saves.
        assertFalse(form.isFinishing());
        form.findViewById(R.id.create_audit_button).performClick();

        idleUntil(form::isFinishing);
        assertEquals("Monthly safety walk (east)", value(AUDITS_URI, "audit_title", "audit_auditId = 301"));
        // The upload is asynchronous, so the test waits for the server's title before checking the
        // scope that went with it.
        idleUntil(() -> "Monthly safety walk (east)".equals(onServer("201", "301").getTitle()));
        assertEquals("<b>Hall B</b>", onServer("201", "301").getScope());
    }

    @Test
    public void renamedStatusesMoveEachItemOneStep() {
        MainActivity hub = hub();
        fullSyncFromHub(hub);
        CreateOrUpdateAuditActivity form = editForm(hub);
        // The titles of the status rows at positions 1 and 2 are renamed in place.
        LinearLayout statuses = form.findViewById(R.id.fragment_create_audit_statuses_layout);
        ((EditText) statuses.getChildAt(1).findViewById(R.id.list_item_status_title_et)).setText("Non-compliant");
        ((EditText) statuses.getChildAt(2).findViewById(R.id.list_item_status_title_et)).setText("Needs work");
        // Up offers to discard the changes; the user stays and saves them
        form.getSupportFragmentManager().findFragmentById(R.id.activity_create_audit_container)
                .onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        form.findViewById(R.id.create_audit_button).performClick();

        idleUntil(form::isFinishing);
        // After the save, item 401's stored status is read by its server id.
        assertEquals("Non-compliant", value(AUDIT_ITEMS_URI, "auditItem_status", "auditItem_checklistItemId = 401"));
    }

    @Test
    public void movingAnAuditToAnotherFacilityCopiesItThereAndDeletesTheOld() {
        MainActivity hub = hub();
        String suzhou = secondFacility();
        fullSyncFromHub(hub);
        // The hub's wifi-sync toggle is pressed here, so the form's changes are queued instead of
        // uploaded at once.
        hub.findViewById(R.id.fragment_main_wifi_sync).performClick(); // offline: the changes wait in the queue
        CreateOrUpdateAuditActivity form = editForm(hub);
        pickFacility(form, "Suzhou Lab");
        form.findViewById(R.id.create_audit_button).performClick();

        idleUntil(form::isFinishing);
        // The form's lifecycle is run to destroyed before syncing over mobile data, which sends
        // the queued changes.
        controller.pause().stop().destroy();
        syncOnMobileData(hub);
        // The form started an audit screen for the moved copy, and its extra gives the copy's
        // local id.
        String local = String.valueOf(shadowOf(form).getNextStartedActivity().getLongExtra("audit_id", -1));
        assertEquals(String.valueOf(localId(FACILITIES_URI, "facility", suzhou)),
                value(AUDITS_URI, "audit_localFacilityId", "audit__id = " + local));
        assertEquals("Monthly safety walk", value(AUDITS_URI, "audit_title", "audit__id = " + local));
        assertEquals(2, count(AUDIT_ITEMS_URI, "auditItem_localAuditId = " + local));

        // The move is complete once no local row keeps the old server id: the copy exists under
        // the second facility, the old audit got one DELETE, and the copy's two items were posted.
        idleUntil(() -> count(AUDITS_URI, "audit_auditId = 301") == 0);
        String moved = value(AUDITS_URI, "audit_auditId", "audit__id = " + local);
        assertEquals("Monthly safety walk", onServer(suzhou, moved).getTitle());
        assertEquals(1, requests("DELETE /v4/facilities/201/audits/301"));
        idleUntil(() -> requests("POST /v4/facilities/" + suzhou + "/audits/" + moved + "/checklist_items") == 2);
    }
}
