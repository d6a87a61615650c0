/*
 * Robolectric tests that drive the audit checklist screen on the seeded audit (server id 301 in
 * facility 201) and check three things: the rows it shows, the content provider rows, and what the
 * server holds afterwards through the app's API client. Each test first runs the hub's full sync,
 * then opens AuditActivity and acts through views, fragment dialogs, touch events and fake menu
 * items. Because writes and uploads finish asynchronously, the tests wait with idleUntil before
 * asserting. The rows and row helpers lay the list out by hand so its children exist, and the
 * other test class reuses open, row and onServer.
 */
package com.belmenix.audit.activities;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDITS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAudit;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.containers.AuditContainer;
import com.belmenix.audit.models.remote.containers.AuditItemContainer;
import com.belmenix.audit.retrofit.clients.auditItems.CreateAuditItemClient;
import com.belmenix.audit.retrofit.clients.auditItems.GetAuditItemClient;
import com.belmenix.audit.retrofit.clients.audits.GetAuditClient;
import com.belmenix.audit.retrofit.clients.audits.UpdateAuditClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.audit.ui.AuditItemFragment;
import app.audit.ui.AuditItemPagerFragment;
import app.network.ApiClient;
import retrofit.RetrofitError;

/** The audit checklist and its download on opening. */
public class AuditChecklistTest extends AppTest {

    /** The audit screen on the seeded audit, after the full sync. */
    private AuditActivity checklist() {
        // The sync has to come first, because open() finds the audit's local id by its server id
        // and fails if the audit has not been stored yet.
        fullSyncFromHub(hub());
        return open();
    }

    /**
     * Resolves the local row id of the audit with server id 301 and passes it as the audit_id
     * extra. Long.parseLong throws if that row is missing. The method returns only once the list
     * shows a row, so callers can read rows straight away.
     */
    static AuditActivity open() {
        AuditActivity screen = Robolectric.buildActivity(AuditActivity.class, new Intent()
                .putExtra("audit_id", Long.parseLong(value(AUDITS_URI, "audit__id", "audit_auditId = 301")))).setup().get();
        idleUntil(() -> !rows(screen).isEmpty());
        return screen;
    }

    /** The list's rows: a group header with its progress, or an item's name. */
    private static List<String> rows(AuditActivity screen) {
        // Draining the main looper first lets pending adapter updates and search filtering reach
        // the list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.fragment_checklist_item_list_rv);
        // Robolectric does not lay views out by itself. Measuring and laying out in a fixed 1000
        // by 5000 box makes the RecyclerView bind children, and only rows that fit in that height
        // are returned.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        // Children are read in layout order, so an index in the returned list is also a child
        // index, which row() relies on.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.list_item_checklist_item_status_header_text_tv);
            // Header rows are recognised by having the header text view. For example, a group with
            // one of its two items counted gives "Fire safety 1/2", from the bar's progress and
            // max.
            if (header != null) {
                ProgressBar bar = row.findViewById(R.id.animate_progress_bar);
                rows.add(header.getText() + " " + bar.getProgress() + "/" + bar.getMax());
            } else {
                rows.add(((TextView) row.findViewById(R.id.list_item_checklist_item_status_name_tv)).getText().toString());
            }
        }
        return rows;
    }

    /**
     * Maps a row text back to its view by position. An absent text gives index -1, for which
     * getChildAt returns null, so the caller's next call throws.
     */
    static View row(AuditActivity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.fragment_checklist_item_list_rv);
        return list.getChildAt(rows(screen).indexOf(text));
    }

    /**
     * The checklist fragment's onOptionsItemSelected is called directly with a fake menu item
     * instead of going through the activity's options menu.
     */
    private static Fragment checklistFragment(AuditActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.main_list);
    }

    /**
     * Idling first lets a dialog shown by a fragment transaction be committed; the result is null
     * when no fragment has the tag.
     */
    private static DialogFragment dialog(AuditActivity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Fills the item dialog (add or duplicate) and presses OK. */
    private static void fillItemDialog(DialogFragment dialog, String name, String group) {
        // Idling creates the dialog's views before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        if (name != null) {
            ((EditText) dialog.getDialog().findViewById(R.id.name_field)).setText(name);
        }
        // A null name or group leaves that field as the dialog filled it, which the duplicate test
        // uses to accept the offered name.
        if (group != null) {
            ((EditText) dialog.getDialog().findViewById(R.id.group_field)).setText(group);
        }
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Long-presses a group's header and picks a status (a tap in the status list). */
    private static void setGroupStatus(AuditActivity screen, String header, String status) {
        // A long press on the header's progress container opens the group dialog; its status
        // button then opens the status list dialog.
        row(screen, header).findViewById(R.id.layout_container_progress).performLongClick();
        dialog(screen, "EditChecklistGroupDialog").getDialog()
                .findViewById(R.id.dialog_edit_checklist_item_group_set_status_btn).performClick();
        // The status list is laid out by hand for the same reason as in rows().
        RecyclerView statuses = dialog(screen, "StatusListDialog").getDialog().findViewById(R.id.dialog_status_list_rv);
        statuses.measure(0, 0);
        statuses.layout(0, 0, 500, 2000);
        // The child is chosen by the status's position in this fixed list, which has to match the
        // dialog's order; "Non-compliant" picks child 2, and an unknown name gives -1 and a null
        // child.
        View choice = statuses.getChildAt(List.of("Not checked", "Compliant", "Non-compliant", "Not applicable").indexOf(status));
        // Touches 5 pixels inside the child's top-left corner with a down then an up event at the
        // same point, event times 0 and 10, which makes a tap on the list itself.
        float x = choice.getLeft() + 5, y = choice.getTop() + 5;
        statuses.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        statuses.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A synchronous GET of one item under facility 201 and audit 301. A failed request throws
     * RetrofitError, which the delete test expects with status 404.
     */
    static RemoteAuditItem onServer(long itemId) {
        return ApiClient.INSTANCE.createService(GetAuditItemClient.class).getAuditItem(201L, 301L, itemId).getAuditItem();
    }

    /**
     * Presses OK on the most recent framework AlertDialog, then idles so the confirmed action
     * runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAuditsListOpensTheChecklistWithItsGroupsItemsAndProgress() {
        // This test starts from the hub rather than open(), to cover the real path from the audits
        // list to the checklist.
        MainActivity hub = hub();
        fullSyncFromHub(hub);
        hub.findViewById(R.id.fragment_main_audits_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView facilities = hub.findViewById(R.id.fragment_audit_list_rv);
        // The facility list fills asynchronously, so it is laid out again on each check until it
        // has children.
        idleUntil(() -> {
            facilities.measure(0, 0);
            facilities.layout(0, 0, 1000, 5000);
            return facilities.getChildCount() > 0;
        });
        // The first facility's nested audit list holds the audit. The click is only recorded by
        // the shadow, so the started intent is then used to build the screen by hand.
        RecyclerView audits = facilities.getChildAt(0).findViewById(R.id.rv_audits);
        audits.getChildAt(0).performClick();
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(AuditActivity.class.getName(), opened.getComponent().getClassName());
        AuditActivity screen = Robolectric.buildActivity(AuditActivity.class, opened).setup().get();

        // Three rows: the single group header and its two items.
        idleUntil(() -> rows(screen).size() == 3);
        // Progress counts the items past the first status ("Not checked")
        assertEquals(List.of("Fire safety 1/2", "Fire extinguishers are charged and inspected", "Emergency exits are clear"),
                rows(screen));
        // The title is set asynchronously, after the list.
        idleUntil(() -> "Monthly safety walk".equals(String.valueOf(screen.getSupportActionBar().getTitle())));

        // The search field is the action view of the options-menu item; a query with submit false
        // filters as typed.
        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("exits", false);
        // The header counts only the rows that are shown: with one matching item it becomes 0/1.
        // With no match, no header is listed either.
        assertEquals(List.of("Fire safety 0/1", "Emergency exits are clear"), rows(screen));
        search.setQuery("boiler", false);
        assertEquals(List.of(), rows(screen));
    }

    @Test
    public void anItemAddedToAGroupAndADuplicateAreListedAndUploaded() {
        AuditActivity screen = checklist();
        // The add action opens the item dialog, which is filled with a name and an existing group.
        checklistFragment(screen).onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        fillItemDialog(dialog(screen, "create_audit_item_dialog"), "Floors are dry", "Fire safety");

        // The new item opens on its own screen
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent item = shadowOf(screen).getNextStartedActivity();
        assertEquals(AuditItemPagerActivity.class.getName(), item.getComponent().getClassName());
        idleUntil(() -> rows(screen).contains("Floors are dry"));
        // The header goes from 1/2 to 2/3, so the new item is counted in the group's progress.
        assertEquals("Fire safety 2/3", rows(screen).get(0));
        // The item's checklistItemId column is used as the server id, so the check waits until it
        // is filled and then reads the item back from the server.
        idleUntil(() -> value(AUDIT_ITEMS_URI, "auditItem_checklistItemId", "auditItem_name = 'Floors are dry'") != null);
        long uploaded = Long.parseLong(value(AUDIT_ITEMS_URI, "auditItem_checklistItemId", "auditItem_name = 'Floors are dry'"));
        assertEquals("Fire safety", onServer(uploaded).getGrouping());

        // Duplicate it from its screen: the dialog offers the name with " - 2"
        AuditItemPagerActivity pager = Robolectric.buildActivity(AuditItemPagerActivity.class, item).setup().get();
        // the page shown (the pager also holds its neighbours)
        idleUntil(() -> AuditItemTest.page(pager) != null && "Floors are dry".equals(((TextView) AuditItemTest.page(pager)
                .requireView().findViewById(R.id.fragment_audit_item_name_et)).getText().toString()));
        // AuditItemTest.page returns the page currently shown by the pager.
        AuditItemFragment page = AuditItemTest.page(pager);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_duplicate2));
        shadowOf(Looper.getMainLooper()).idle();
        // The duplicate dialog lives in the page's parent fragment manager, not the activity's.
        DialogFragment duplicate = (DialogFragment) page.getParentFragmentManager().findFragmentByTag("duplicate_item_dialog");
        // Both fields stay as offered, so the copy keeps the group and gets the " - 2" name.
        fillItemDialog(duplicate, null, null);

        idleUntil(() -> rows(screen).contains("Floors are dry - 2"));
        idleUntil(() -> value(AUDIT_ITEMS_URI, "auditItem_checklistItemId", "auditItem_name = 'Floors are dry - 2'") != null);
        long copy = Long.parseLong(value(AUDIT_ITEMS_URI, "auditItem_checklistItemId", "auditItem_name = 'Floors are dry - 2'"));
        assertEquals("Fire safety", onServer(copy).getGrouping());
    }

    @Test
    public void aGroupStatusChangesEveryItemInItAndIsUploaded() {
        AuditActivity screen = checklist();
        // The header label has to match rows() exactly, including its progress.
        setGroupStatus(screen, "Fire safety 1/2", "Non-compliant");

        // Three waits: both items stored with the new status, the header fully counted, and one
        // PUT per item sent.
        idleUntil(() -> count(AUDIT_ITEMS_URI, "auditItem_status = 'Non-compliant'") == 2);
        idleUntil(() -> rows(screen).contains("Fire safety 2/2"));
        idleUntil(() -> requests("PUT /v4/facilities/201/audits/301/checklist_items/") == 2);
        assertEquals("Non-compliant", onServer(401).getStatus());
        assertEquals("Non-compliant", onServer(402).getStatus());

        // The last status asks for a value first
        setGroupStatus(screen, "Fire safety 2/2", "Not applicable");
        // The picker for this status stays open with the status as its title until OK is pressed,
        // and only then are the items updated.
        AlertDialog picker = (AlertDialog) dialog(screen, "StatusListDialog").getDialog();
        assertEquals("Not applicable", shadowOf(picker).getTitle().toString());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> count(AUDIT_ITEMS_URI, "auditItem_status = 'Not applicable'") == 2);
    }

    @Test
    public void aGroupDeleteThatIsCancelledLeavesItsItemsToTheNextGroupStatus() {
        AuditActivity screen = checklist();
        // The delete is started from the group dialog and cancelled with the negative button.
        row(screen, "Fire safety 1/2").findViewById(R.id.layout_container_progress).performLongClick();
        dialog(screen, "EditChecklistGroupDialog").getDialog()
                .findViewById(R.id.dialog_edit_checklist_item_group_delete_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        setGroupStatus(screen, "Fire safety 1/2", "Non-compliant");

        idleUntil(() -> count(AUDIT_ITEMS_URI, "auditItem_status = 'Non-compliant'") == 2);
        // After the cancel, no item carries the deleted flag, and the later status change still
        // reaches both items.
        assertEquals(0, count(AUDIT_ITEMS_URI, "auditItem_isDeleted = 1"));
        idleUntil(() -> requests("PUT /v4/facilities/201/audits/301/checklist_items/") == 2);
    }

    @Test
    public void deletedItemsAndThenTheAuditAreGoneOnTheServer() {
        AuditActivity screen = checklist();
        // One item by the list's selection mode, the other with its group
        row(screen, "Fire extinguishers are charged and inspected").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The discard action is looked up from the decor view, because the selection mode's bar
        // sits outside the activity's content view.
        screen.getWindow().getDecorView().findViewById(R.id.action_discard).performClick();
        confirm();
        // Two rows are left: the header and the remaining item.
        idleUntil(() -> rows(screen).size() == 2);
        row(screen, "Fire safety 0/1").findViewById(R.id.layout_container_progress).performLongClick();
        dialog(screen, "EditChecklistGroupDialog").getDialog()
                .findViewById(R.id.dialog_edit_checklist_item_group_delete_btn).performClick();
        confirm();

        // A null selection counts every item row, so the wait ends only when no items are left
        // locally.
        idleUntil(() -> count(AUDIT_ITEMS_URI, null) == 0);
        idleUntil(() -> rows(screen).isEmpty());
        // Each item's GET must fail with 404. A successful GET fails the test, and any other
        // status fails the assertion.
        for (long item : new long[] {401, 402}) {
            try {
                onServer(item);
                fail("item " + item + " is still on the server");
            } catch (RetrofitError expected) {
                assertEquals(404, expected.getResponse().getStatus());
            }
        }

        // Discarding from the checklist menu deletes the audit itself and finishes the screen.
        checklistFragment(screen).onOptionsItemSelected(new RoboMenuItem(R.id.action_discard));
        confirm();
        idleUntil(screen::isFinishing);
        idleUntil(() -> count(AUDITS_URI, null) == 0);
        try {
            ApiClient.INSTANCE.createService(GetAuditClient.class).getAudit(201L, 301L);
            fail("the audit is still on the server");
        } catch (RetrofitError expected) {
            assertEquals(404, expected.getResponse().getStatus());
        }
    }

    @Test
    public void openingAnAuditDownloadsWhatChangedOnTheServer() {
        fullSyncFromHub(hub());
        // Another device renames the audit and adds an item
        RemoteAudit audit = ApiClient.INSTANCE.createService(GetAuditClient.class).getAudit(201L, 301L).getAudit();
        audit.setTitle("Monthly safety walk (night)");
        ApiClient.INSTANCE.createService(UpdateAuditClient.class).updateAudit(201L, 301L, new AuditContainer(audit));
        ApiClient.INSTANCE.createService(CreateAuditItemClient.class).createAuditItem(201L, 301L,
                new AuditItemContainer(new RemoteAuditItem(null, "Sprinklers are unblocked", "Fire safety")));

        // Pops every service start recorded so far, so the queue holds only the starts made by
        // opening the audit.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the hub's services ran with the full sync
        }
        AuditActivity screen = open();
        // Runs the services the audit screen started, which bring the server's changes into the
        // list and the title.
        runStartedServices();

        idleUntil(() -> rows(screen).contains("Sprinklers are unblocked"));
        idleUntil(() -> "Monthly safety walk (night)".equals(String.valueOf(screen.getSupportActionBar().getTitle())));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void onATabletTheFirstItemOpensBesideTheListWhichHasItsOwnSearchField() {
        // The tablet qualifiers above give the two-pane layout, in which the item pager fragment
        // fills the detail container as soon as the checklist opens.
        AuditActivity screen = checklist();
        assertTrue(screen.isTwoPane());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.main_detail_container) instanceof AuditItemPagerFragment);

        ((SearchView) screen.findViewById(R.id.search_view_audit_fragment)).setQuery("boiler", false);
        assertEquals(List.of(), rows(screen));
    }
}
