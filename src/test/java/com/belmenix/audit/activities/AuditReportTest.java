/*
 * Tests the end of an audit: signing on the completion screen, and sending the report and opening
 * its PDF, both online and with no network. Each test syncs from the hub and opens the checklist
 * screen through AuditChecklistTest. Menu items are triggered by calling onOptionsItemSelected on
 * the checklist fragment directly. sign() builds the completion activity from the intent that the
 * complete item started. Results are read from the stub server's records and request log, and from
 * the report file kept for the audit's local id.
 */
package com.belmenix.audit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;
import com.belmenix.audit.retrofit.clients.audits.GetAuditClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import app.audit.tasks.AuditUtilsKt;
import app.network.ApiClient;
import app.sync.SyncHelpers;
import stub.server.StubServer;

/** Completing an audit with the auditor's signature, its report by e-mail and as a PDF. */
public class AuditReportTest extends AppTest {

    private static Fragment checklistFragment(AuditActivity screen) {
        // The checklist fragment handles the menu, so menu items are sent to it rather than to the
        // activity.
        return screen.getSupportFragmentManager().findFragmentById(R.id.main_list);
    }

    private static String stateOnServer() {
        // Reads audit 301 of facility 201 back from the server through the API client.
        return ApiClient.INSTANCE.createService(GetAuditClient.class).getAudit(201L, 301L).getAudit().getState();
    }

    /** Signs on the completion screen the audit screen's menu opens, then taps done. */
    private static CompleteAuditActivity sign(AuditActivity screen) {
        checklistFragment(screen).onOptionsItemSelected(new RoboMenuItem(R.id.action_complete));
        Intent complete = shadowOf(screen).getNextStartedActivity();
        assertEquals(CompleteAuditActivity.class.getName(), complete.getComponent().getClassName());
        CompleteAuditActivity signing = Robolectric.buildActivity(CompleteAuditActivity.class, complete).setup().get();
        // The pad gets an exact 600x400 size before the touches, since a view that was never
        // measured or laid out has no area to draw in.
        View pad = signing.findViewById(R.id.fragment_complete_audit_drawing_view);
        pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 600, 400);
        // One stroke runs diagonally across the pad, from (50,50) through (300,200) to (550,350).
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 200, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 550, 350, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Done is sent to the fragment tagged CompleteAuditFragment, which handles that menu item.
        signing.getSupportFragmentManager().findFragmentByTag("CompleteAuditFragment")
                .onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        return signing;
    }

    @Test
    public void aDrawnSignatureCompletesTheAuditOnTheServer() {
        fullSyncFromHub(hub());
        CompleteAuditActivity signing = sign(AuditChecklistTest.open());

        // Waits for all three conditions: the complete request, the signing screen finishing and
        // the sync back at idle, so the state read next is final.
        idleUntil(() -> requests("PUT /v4/facilities/201/audits/301/complete") > 0 && signing.isFinishing()
                && SyncHelpers.getSyncState() == SyncHelpers.SyncState.IDLE);
        assertEquals("complete", stateOnServer());
        // The signature is stored in the audit record as Base64 image content. Decoding it must
        // give an image 256 pixels wide from the 600-pixel pad, with a black pixel at (128,128).
        String png = StubServer.get().record("audits", 301).getAsJsonObject("_signature").get("content").getAsString();
        byte[] image = Base64.decode(png, Base64.DEFAULT);
        Bitmap signature = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(256, signature.getWidth());
        assertEquals(Color.BLACK, signature.getPixel(128, 128));
    }

    @Test
    public void anAuditArchivedOnTheServerIsCompletedThroughTheArchive() {
        fullSyncFromHub(hub());
        AuditActivity screen = AuditChecklistTest.open();
        // The audit is archived after the screen opened but before signing, so the app still holds
        // it as an active audit when it completes it.
        StubServer.get().archiveAudit(301);
        sign(screen);

        idleUntil(() -> requests("PUT /v4/facilities/201/archived_audits/301/complete") > 0
                && SyncHelpers.getSyncState() == SyncHelpers.SyncState.IDLE);

        // The exact list of PUTs fixes the order: the update under audits/301, then the same
        // update under archived_audits/301, then complete there. No complete is ever sent under
        // audits/301.
        assertEquals(List.of("PUT /v4/facilities/201/audits/301", "PUT /v4/facilities/201/archived_audits/301",
                        "PUT /v4/facilities/201/archived_audits/301/complete"),
                StubServer.get().requests().stream().filter(r -> r.startsWith("PUT")).collect(Collectors.toList()));
        assertEquals("complete", StubServer.get().record("audits", 301).get("state").getAsString());
    }

    @Test
    public void theReportIsSentThenItsPdfIsDownloadedAndOpened() throws Exception {
        fullSyncFromHub(hub());
        AuditActivity screen = AuditChecklistTest.open();
        // Report opens a confirm dialog, and its positive button sends the report.
        checklistFragment(screen).onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("ReportSentDialog") != null);
        // EMAIL, the constant from AppTest, must be recorded as the recipient.
        assertEquals(EMAIL, StubServer.get().record("audits", 301).get("_report_sent_to").getAsString());
        DialogFragment sent = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ReportSentDialog");
        sent.getDialog().findViewById(R.id.dialog_report_sent_open_pdf_btn).performClick();

        // The viewer intent is started from the application rather than the audit screen, so the
        // application's queue is polled until it appears.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        long localId = screen.getIntent().getLongExtra("audit_id", -1);
        // The downloaded PDF is kept in the file for the audit's local id, which is read from the
        // screen's audit_id extra (-1 if absent).
        assertTrue(AuditUtilsKt.getReportFile(localId).length() > 0);
        try (InputStream pdf = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData())) {
            // The first four bytes read through the viewer's uri must be the PDF signature.
            assertEquals("%PDF", new String(pdf.readNBytes(4), "US-ASCII"));
        }
    }

    @Test
    public void offlineTheLastDownloadedReportIsOfferedElseTheReasonIsShown() throws Exception {
        fullSyncFromHub(hub());
        AuditActivity screen = AuditChecklistTest.open();
        // With the active network removed the app sees no connection, and with no saved report the
        // tap only shows a toast.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        checklistFragment(screen).onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        assertEquals(screen.getString(R.string.error_no_internet_connection), ShadowToast.getTextOfLatestToast());

        long localId = screen.getIntent().getLongExtra("audit_id", -1);
        // A file beginning with %PDF is placed where the report is kept, so the second tap offers
        // that file instead of failing.
        Files.write(AuditUtilsKt.getReportFile(localId).toPath(), "%PDF-1.4 last download".getBytes("US-ASCII"));
        checklistFragment(screen).onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.view_report_description_offline), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // Opening the saved file must not send any report request.
        assertEquals(0, requests("GET /v4/facilities/201/audits/301/report"));
    }
}
