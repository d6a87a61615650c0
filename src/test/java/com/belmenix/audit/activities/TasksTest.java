/*
 * Tests the tasks screen opened from the hub after a full sync: by default it lists the open
 * tasks, a switch shows them all, and tapping a corrective action's task opens its audit item and
 * closes the list. Titles are read by laying out the RecyclerView after running started services,
 * and the list is checked again after the task table is emptied on the device.
 */
package com.belmenix.audit.activities;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDITS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.TASK_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** My tasks: the user's notifications, and a tap that opens the item of a corrective action. */
public class TasksTest extends AppTest {

    private static List<String> titles(RecyclerView list) {
        // Started services are run first so any loading the screen started can finish before the
        // rows are read.
        runStartedServices();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_of_task)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theOpenTasksAreListedAllOnRequestAndATapOpensTheCorrectiveActionsItem() {
        MainActivity hub = hub();
        fullSyncFromHub(hub);
        // Drains the services the sync left, so they are not run while the tasks screen is read.
        while (shadowOf(hub.getApplication()).getNextStartedService() != null) {
            // the full sync's own service
        }
        hub.findViewById(R.id.fragment_main_task_btn).performClick();
        TasksActivity tasks = Robolectric.buildActivity(TasksActivity.class, shadowOf(hub).getNextStartedActivity())
                .setup().get();
        RecyclerView list = tasks.findViewById(R.id.list_of_recycle_task);
        // At first only the open task is listed.
        idleUntil(() -> titles(list).equals(List.of("Clear the blocked exit door B")));

        tasks.findViewById(R.id.switch_compat_show_all_action).performClick();
        // The switch adds the other task, listed above the open one.
        idleUntil(() -> titles(list).equals(List.of("Label the first aid kit", "Clear the blocked exit door B")));

        // The second row is the corrective action's task.
        list.getChildAt(1).performClick();

        Intent opened = shadowOf(tasks).getNextStartedActivity();
        assertEquals(AuditItemPagerActivity.class.getName(), opened.getComponent().getClassName());
        // The extras carry local row ids, compared with those looked up by server id.
        assertEquals(value(AUDITS_URI, "audit__id", "audit_auditId = 301"),
                String.valueOf(opened.getLongExtra("inAuditId", -1)));
        assertEquals(value(AUDIT_ITEMS_URI, "auditItem__id", "auditItem_checklistItemId = 402"),
                String.valueOf(opened.getLongExtra("inSelectedAuditItemId", -1)));
        // The list finishes once it has opened the item.
        assertTrue(tasks.isFinishing());

        tasks.getContentResolver().delete(TASK_URI, null, null); // none left on the device: the list empties
        tasks.getContentResolver().notifyChange(TASK_URI, null);
        idleUntil(() -> titles(list).isEmpty());
    }
}
