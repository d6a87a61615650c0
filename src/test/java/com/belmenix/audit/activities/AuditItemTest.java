/*
 * Drives the item screen end to end: item() syncs, opens the checklist, taps a row and builds the
 * pager activity from the intent that tap recorded, and page() finds the fragment the pager
 * currently shows. Tests then tap views, answer dialogs and hand results of started activities
 * back by hand. They wait until uploads appear in the request log, in the server's copy of item
 * 401 and in the local media table. takePhoto is also used by the corrective-action tests, and the
 * add-photo dialog must already be showing when it is called.
 */
package com.belmenix.audit.activities;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.FACILITY_AUDIT_ITEM_MEDIA_URI;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAuditItem;
import com.belmenix.audit.models.remote.RemoteMedia;
import com.belmenix.audit.models.remote.containers.AuditItemContainer;
import com.belmenix.audit.retrofit.clients.auditItems.UpdateAuditItemClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import app.audit.ui.AuditItemFragment;
import app.network.ApiClient;

/** Answering a checklist item: status, notes; its photos and drawings and audio notes. */
public class AuditItemTest extends AppTest {

    /**
     * Path of item 401's files in audit 301 of facility 201. Requests are counted as "METHOD path"
     * strings, so adding "/" to this prefix matches a request on one file's own path, such as a
     * rename or a delete.
     */
    private static final String ITEM_FILES = "/v4/facilities/201/audits/301/checklist_items/401/files";

    /** The screen of item 401, opened by a tap on its row in the checklist. */
    static AuditItemPagerActivity item() {
        // Syncs first so that the checklist has the audit's items to show.
        fullSyncFromHub(hub());
        AuditActivity checklist = AuditChecklistTest.open();
        // getNextStartedService removes each queued service intent as it returns it, so this empty
        // loop clears the queue. Services that the item screen starts later stay queued for
        // runStartedServices.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the checklist's own downloads are not run
        }
        AuditChecklistTest.row(checklist, "Fire extinguishers are charged and inspected").performClick();
        // The row tap only records the intent; Robolectric starts no activity, so the pager is
        // built here from that same intent and its extras.
        Intent opened = shadowOf(checklist).getNextStartedActivity();
        assertEquals(AuditItemPagerActivity.class.getName(), opened.getComponent().getClassName());
        AuditItemPagerActivity pager = Robolectric.buildActivity(AuditItemPagerActivity.class, opened).setup().get();
        // Returns only once the shown page has a view and a non-empty name, so callers never act
        // on a page whose item is still loading.
        idleUntil(() -> page(pager) != null && name(page(pager)).length() > 0);
        return pager;
    }

    /** The page shown. */
    static AuditItemFragment page(AuditItemPagerActivity pager) {
        // Pending main-thread work runs first so that the pager's current item and its pages are
        // up to date.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = ((ViewPager) pager.findViewById(R.id.fragment_audit_item_pager_pager)).getCurrentItem();
        Fragment pages = pager.getSupportFragmentManager().findFragmentById(R.id.activity_audit_item_pager_container);
        for (Fragment page : pages.getChildFragmentManager().getFragments()) {
            // ViewPager positions count from 0, while the pages' inPosition argument counts from
            // 1: with item 1 shown, the page with inPosition 2 is returned. Pages held without a
            // view are skipped, and null means no page is ready yet.
            if (page.getArguments().getInt("inPosition") == shown + 1 && page.getView() != null) {
                return (AuditItemFragment) page;
            }
        }
        return null;
    }

    private static String name(AuditItemFragment page) {
        // The item's name field, which stays empty until the item has been bound.
        return ((TextView) page.requireView().findViewById(R.id.fragment_audit_item_name_et)).getText().toString();
    }

    static void click(AuditItemFragment page, int id) {
        page.requireView().findViewById(id).performClick();
        // Idling after the click lets any dialog or fragment transaction the click posted appear
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** The item's media rows in the local store. */
    private static int media(String selection) {
        // Builds one SQL selection. The item's local id is looked up through checklistItemId 401,
        // and any extra condition is ANDed on: media("media_mediaId != 501") becomes
        // "media_fkAuditItemId = <local id> AND media_mediaId != 501", while null counts all of
        // the item's rows.
        return count(FACILITY_AUDIT_ITEM_MEDIA_URI, "media_fkAuditItemId = " + value(
                com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI, "auditItem__id",
                "auditItem_checklistItemId = 401") + (selection != null ? " AND " + selection : ""));
    }

    /** The names of the item's files on the server, but the seeded one. */
    private static List<String> photosOnServer() {
        // File 501 is left out, so the list holds only files that a test added.
        return AuditChecklistTest.onServer(401).getFiles().stream().filter(f -> f.getMediaId() != 501)
                .map(RemoteMedia::getName).collect(Collectors.toList());
    }

    /** Takes a photo from the add-photo dialog shown by a screen, with the device's camera app. */
    static void takePhoto(FragmentActivity pager, FragmentManager dialogs) throws Exception {
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // A camera activity matching ACTION_IMAGE_CAPTURE with the default category is registered
        // so that the capture intent resolves to a handler. The CAMERA permission is granted so
        // the dialog's button can start it.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        grant(Manifest.permission.CAMERA);

        // The dialog is found by its class's canonical name used as a tag in the given manager, so
        // the caller must have opened it there.
        DialogFragment choice = (DialogFragment) dialogs.findFragmentByTag(app.audit.dialogs.AddPhotoDialog.class.getCanonicalName());
        choice.getDialog().findViewById(R.id.dialog_add_photo_take_photo_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent shot = shadowOf(pager).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // A 40x30 blue JPEG is written to the EXTRA_OUTPUT uri the app put in the intent, as a
        // camera app would. It must exist before receiveResult, because RESULT_OK arrives with no
        // data and the photo is only at that uri.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (OutputStream out = pager.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(pager).receiveResult(shot, Activity.RESULT_OK, null);
    }

    @Test
    public void theStatusAndANoteOfAnItemAreUploadedAndTheUserSwipesToTheNextItem() {
        AuditItemPagerActivity pager = item();
        AuditItemFragment page = page(pager);
        // Opening the item downloads it: a requirement written meanwhile on another device shows
        RemoteAuditItem changed = AuditChecklistTest.onServer(401);
        changed.setRequirement("Tagged within the last 12 months");
        // The server copy is changed through the API after the screen opened but before its queued
        // services run. runStartedServices therefore makes the item's download fetch the new
        // requirement.
        ApiClient.INSTANCE.createService(UpdateAuditItemClient.class).updateAuditItem(201L, 301L, 401L, new AuditItemContainer(changed));
        runStartedServices();
        TextView requirement = page.requireView().findViewById(R.id.fragment_audit_item_requirement_et);
        idleUntil(() -> "Tagged within the last 12 months".equals(requirement.getText().toString()));

        click(page, R.id.fragment_audit_item_status_btn);
        DialogFragment statuses = (DialogFragment) page.getParentFragment().getChildFragmentManager()
                .findFragmentByTag("StatusListDialog");
        RecyclerView list = statuses.getDialog().findViewById(R.id.dialog_status_list_rv);
        // The dialog's list has no size until it is measured and laid out, and RecyclerView
        // creates rows only during layout; 500x2000 leaves room for the rows.
        list.measure(0, 0);
        list.layout(0, 0, 500, 2000);
        // Child 2 is the third status row. A down and an up on the same point, 5 px inside that
        // row, form a tap that selects it.
        View choice = list.getChildAt(2);
        float x = choice.getLeft() + 5, y = choice.getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Non-compliant", ((TextView) page.requireView().findViewById(R.id.list_item_status_tv)).getText().toString());

        EditText notes = page.requireView().findViewById(R.id.fragment_audit_item_notes_et);
        // Focus is taken first, as a user would before typing, and then the text is set.
        notes.requestFocus();
        notes.setText("Two are past their inspection date");
        ((ViewPager) pager.findViewById(R.id.fragment_audit_item_pager_pager)).setCurrentItem(1);
        // After the switch to page 1 the main looper's clock moves on two seconds, so work posted
        // with a delay of up to two seconds runs before the new page's name is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> "Emergency exits are clear".equals(name(page(pager))));

        // Both the note and the status chosen earlier are expected on the server's item 401 once
        // the page has changed.
        idleUntil(() -> "Two are past their inspection date".equals(AuditChecklistTest.onServer(401).getNotes()));
        assertEquals("Non-compliant", AuditChecklistTest.onServer(401).getStatus());

        // A note emptied again is uploaded empty
        notes.requestFocus();
        // The notes field of page 0 is still held and is edited here; the empty text must be
        // uploaded rather than skipped.
        notes.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> "".equals(AuditChecklistTest.onServer(401).getNotes()));
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedRenamedAndDeleted() throws Exception {
        AuditItemPagerActivity pager = item();
        AuditItemFragment page = page(pager);
        // Waits for the seeded file's local row so that later counts start from one known row.
        idleUntil(() -> media(null) == 1);
        click(page, R.id.add_picture_button);
        takePhoto(pager, page.getParentFragmentManager());

        // Saved, uploaded, and shown in the viewer
        idleUntil(() -> requests("POST " + ITEM_FILES) == 1);
        // The new upload is told apart from file 501 by having a server id that is not 501.
        idleUntil(() -> media("media_mediaId IS NOT NULL AND media_mediaId != 501") == 1);
        // Saving the photo starts the viewer. The viewer is built from that intent, and its edit
        // menu item is selected by hand.
        Intent viewer = shadowOf(pager).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());

        PhotoActivity photoScreen = Robolectric.buildActivity(PhotoActivity.class, viewer).setup().get();
        photoScreen.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rename = (DialogFragment) photoScreen.getSupportFragmentManager()
                .findFragmentByTag(app.audit.dialogs.EditFileNameDialog.class.getCanonicalName());
        ((EditText) rename.getDialog().findViewById(R.id.dialog_edit_file_name_et)).setText("Extinguisher tags");
        ((AlertDialog) rename.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rename is sent as a PUT on the file's own path, and the .jpg extension is kept:
        // "Extinguisher tags" becomes "Extinguisher tags.jpg" both locally and on the server.
        idleUntil(() -> requests("PUT " + ITEM_FILES + "/") == 1);
        idleUntil(() -> media("media_name = 'Extinguisher tags.jpg'") == 1);
        assertEquals(List.of("Extinguisher tags.jpg"), photosOnServer());

        // The tile's delete button in the item's media list
        RecyclerView tiles = page.requireView().findViewById(R.id.fragment_audit_item_media_rv);
        // The list is laid out again on each check until it has two tiles, the seeded photo and
        // the new one, since rows appear only after its data reloads.
        idleUntil(() -> {
            tiles.measure(0, 0);
            tiles.layout(0, 0, 2000, 300);
            return tiles.getChildCount() == 2;
        });
        // after the seeded photo
        tiles.getChildAt(1).findViewById(R.id.delete_button_media).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirm, one DELETE reaches a file path, and the server keeps only file 501.
        idleUntil(() -> requests("DELETE " + ITEM_FILES + "/") == 1);
        assertEquals(List.of(), photosOnServer());
    }

    @Test
    public void aDrawingIsSavedAsAPictureOfTheItemAndUploaded() {
        AuditItemPagerActivity pager = item();
        click(page(pager), R.id.add_drawing_button);
        // The add-drawing tap only records the intent, and the drawing screen is built from it.
        Intent draw = shadowOf(pager).getNextStartedActivity();
        PhotoDrawActivity drawing = Robolectric.buildActivity(PhotoDrawActivity.class, draw).setup().get();
        drawing.findViewById(R.id.activity_photo_drawing_brush_blue_iv).performClick();
        View surface = drawing.findViewById(R.id.activity_photo_drawing_surface);
        // Draws a blue stroke from (10,10) through (100,100) to (200,100); the pixel read later,
        // (100,100), is a point the finger passed.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 100, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, 100, 0));
        drawing.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // Done must end the drawing screen with RESULT_OK. Its result intent, which carries the
        // outFile path, is handed back to the pager as the system would.
        assertEquals(Activity.RESULT_OK, shadowOf(drawing).getResultCode());
        shadowOf(pager).receiveResult(draw, Activity.RESULT_OK, shadowOf(drawing).getResultIntent());

        idleUntil(() -> requests("POST " + ITEM_FILES) == 1);
        String path = shadowOf(drawing).getResultIntent().getStringExtra("outFile");
        // The file path is matched through the mediaContent table, so exactly one media row of the
        // item must point at the content row that holds that path.
        assertEquals(1, media("media_mediaContentId IN (SELECT mediaContent__id FROM mediaContent WHERE mediaContent_path = '" + path + "')"));
        int stroke = BitmapFactory.decodeFile(path).getPixel(100, 100);
        // Bounds are used instead of exact colour equality, so the stroke's pixel passes even if
        // saving shifted it a little; both checks are made in one assertion.
        assertEquals(List.of(true, true), List.of(Color.blue(stroke) > 200, Color.red(stroke) < 60));
    }

    @Test
    public void anAudioNoteIsSavedAsAWaveFileAndUploaded() {
        AuditItemPagerActivity pager = item();
        AuditItemFragment page = page(pager);
        // The permission is granted before the tap that starts recording.
        grant(Manifest.permission.RECORD_AUDIO);
        click(page, R.id.add_audio_button);
        TextView button = page.requireView().findViewById(R.id.add_audio_button_content);
        // The same button toggles. The first tap starts recording and relabels the button, and the
        // second stops it and restores the label; the stopped recording is then uploaded.
        assertEquals("Stop recording", button.getText().toString());
        click(page, R.id.add_audio_button);
        assertEquals("Record audio", button.getText().toString());

        idleUntil(() -> requests("POST " + ITEM_FILES) == 1);
        // Waits for a local row with the WAV content type that has already received its server id.
        idleUntil(() -> media("media_contentType = 'audio/wav' AND media_mediaId IS NOT NULL") == 1);
        // The only server file besides 501 must be the recording, typed audio/wav and named with
        // .wav.
        RemoteMedia audio = AuditChecklistTest.onServer(401).getFiles().stream().filter(f -> f.getMediaId() != 501)
                .findFirst().get();
        assertEquals(List.of("audio/wav", true), List.of(audio.getContentType(), audio.getName().endsWith(".wav")));
    }
}
