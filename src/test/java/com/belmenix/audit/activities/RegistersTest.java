/*
 * Tests of the hub's registers list: tapping a register row expands its activities, and tapping an
 * activity opens its legislation document according to what the document is — a PDF in
 * PDFViewActivity, a web page in WebViewActivity, or a dialog when it is not purchased or cannot
 * be loaded offline. Rows are read by laying out the RecyclerView and taking each child's header
 * or name text, and taps are sent as touch events. Services the screens start are run by the test
 * before results are read.
 */
package com.belmenix.audit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.session.UserSession;
import stub.server.StubServer;

/** Registers and legislation: the hub's registers, their activities, and the documents of their legislation. */
public class RegistersTest extends AppTest {

    private static RecyclerView registers(MainActivity hub) {
        hub.findViewById(R.id.fragment_main_registers_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services, so those the click started are run here to
        // fetch the registers.
        runStartedServices();
        return hub.findViewById(R.id.fragment_checklist_item_list_rv);
    }

    /** The rows' texts: a register's name, an activity's name. */
    private static List<String> rows(RecyclerView list) {
        // Running started services on every read lets a polling lambda complete any fetch a tap
        // has begun.
        runStartedServices();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.list_item_checklist_item_status_header_text_tv);
            TextView name = list.getChildAt(i).findViewById(R.id.list_item_name_tv);
            // Register rows carry a header text and activity rows a name text; whichever the row
            // has is taken.
            rows.add((header != null ? header : name).getText().toString());
        }
        return rows;
    }

    /** A tap on the row, as a finger does it: the list expands a register and the row's own click follows. */
    private static void tap(RecyclerView list, String text) {
        View row = list.getChildAt(rows(list).indexOf(text));
        // A point just inside the row's top-left corner, so the touch lands on that row.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        // Down at 0 ms and up at 10 ms make a short tap, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRegistersListTheirActivitiesAndARegisterWithoutActivitiesStaysEmpty() {
        RecyclerView list = registers(hub());
        idleUntil(() -> rows(list).equals(List.of("Environmental Legal Register", "Occupational Health Register")));

        tap(list, "Environmental Legal Register");
        // Expanding the first register inserts its three activities below it: five rows in all.
        idleUntil(() -> rows(list).size() == 5);
        assertEquals(List.of("Environmental Legal Register", "Boiler emissions", "Hazardous waste storage",
                "Wastewater discharge", "Occupational Health Register"), rows(list));

        tap(list, "Occupational Health Register");
        runStartedServices();
        // Expanding the second register still fetches its activities, exactly once.
        assertEquals(1, requests("GET /v4/registers/39/activities"));
        // It has none, so the row count stays at five.
        assertEquals(5, rows(list).size());
    }

    /** The hub's registers with the first one open. */
    private static RecyclerView environmentalRegister(MainActivity hub) {
        RecyclerView list = registers(hub);
        idleUntil(() -> rows(list).size() == 2);
        tap(list, "Environmental Legal Register");
        idleUntil(() -> rows(list).size() == 5);
        return list;
    }

    private static MaterialDialog dialog() {
        // Other dialogs may have been shown earlier, so the test waits until the latest one is a
        // MaterialDialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPdfDocumentIsDownloadedOnceAndShown() throws Exception {
        MainActivity hub = hub();
        RecyclerView list = environmentalRegister(hub);

        Intent shown = null;
        // The same activity is opened twice; the second time should use the copy already on the
        // device.
        for (int open = 0; open < 2; open++) {
            tap(list, "Hazardous waste storage");
            runStartedServices();
            idleUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
            shown = shadowOf(hub).getNextStartedActivity();
        }
        assertEquals(PDFViewActivity.class.getName(), shown.getComponent().getClassName());
        byte[] document = Files.readAllBytes(new File(shown.getStringExtra("filePath")).toPath());
        // ISO-8859-1 maps each byte to one character, so the first four bytes compare as the PDF
        // header.
        assertEquals("%PDF", new String(document, 0, 4, "ISO-8859-1"));
        // Only one download request for the two openings.
        assertEquals(1, StubServer.get().requests().stream().filter("GET /media/505/hwss.pdf"::equals).count());
    }

    @Test
    public void aWebDocumentOpensInTheWebView() {
        MainActivity hub = hub();
        RecyclerView list = environmentalRegister(hub);

        tap(list, "Wastewater discharge");
        runStartedServices();
        idleUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);

        Intent shown = shadowOf(hub).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), shown.getComponent().getClassName());
        // For a web document, the "filePath" extra carries a web address instead of a file path.
        assertEquals("https://laws.example.cn/wppcl", shown.getStringExtra("filePath"));
    }

    @Test
    public void aDocumentNotPurchasedOffersAMailToSupport() {
        MainActivity hub = hub();
        tap(environmentalRegister(hub), "Boiler emissions");
        runStartedServices();

        MaterialDialog dialog = dialog();
        assertEquals(hub.getString(R.string.document_not_purchased), dialog.getTitleView().getText().toString());
        // The dialog's positive button writes a mail to support that names the document, and
        // closes the dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        Intent mail = shadowOf(hub).getNextStartedActivity();
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Boiler Air Pollutant Emission Standard"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineALegislationNeverLoadedAsksForAConnection() {
        MainActivity hub = hub();
        RecyclerView list = environmentalRegister(hub);
        // The network is cut only after the list has loaded, so only the document itself is
        // missing.
        shadowOf(hub.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        tap(list, "Wastewater discharge");

        assertEquals(hub.getString(R.string.please_connect_try_Again), dialog().getTitleView().getText().toString());
        // Offline, no service is started to fetch the document.
        assertNull(shadowOf(hub).getNextStartedService());
    }

    @Test
    public void withoutTheLegislationModuleNoRegistersAreFetched() throws Exception {
        MainActivity hub = hub();
        CountDownLatch refreshed = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so the countdown waits behind the
        // tasks queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(refreshed::countDown); // runs after the hub's account refresh, which sets the modules
        refreshed.await();
        // Idling the main looper runs whatever the refresh posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // The module is switched off after the refresh, so the refresh cannot write over it.
        UserSession.INSTANCE.getUser().getCompany().getModules().addProperty("enabled_ehs_tracker", false);

        RecyclerView list = registers(hub);

        assertEquals(0, requests("GET /v4/registers"));
        // With the module off, the list stays empty and no request is made.
        assertEquals(List.of(), rows(list));
    }
}
