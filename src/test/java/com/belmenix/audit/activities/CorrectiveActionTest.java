/*
 * Tests corrective actions on the item screen. They create an action and fill in its text, due
 * date and responsible user; complete and reopen an action that requires a note; add and delete a
 * photo and then the action itself; and show an action synced from the server. Each test opens
 * item 401 through AuditItemTest.item(), moving to the second page for the server's action. Cards
 * are found by laying out the page's RecyclerView here. Each change is checked on the server's
 * copy of the item, or by counting requests under the ACTIONS path, once the upload has gone
 * through.
 */
package com.belmenix.audit.activities;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.CA_MEDIA_TABLE_URI;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteCorrectiveAction;
import com.belmenix.audit.models.remote.RemoteMedia;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.audit.dialogs.CompleteCorrectiveActionDialog;
import app.audit.dialogs.ReopenCorrectiveActionDialog;
import app.audit.ui.AuditItemFragment;
import app.audit.ui.holder.CorrectiveActionViewHolder;

/** Corrective actions on an item. */
public class CorrectiveActionTest extends AppTest {

    /**
     * Prefix of item 401's action paths. With "/" added it matches requests on any single action's
     * path, including the photo paths below it.
     */
    private static final String ACTIONS = "/v4/facilities/201/audits/301/checklist_items/401/corrective_actions";

    /** The corrective-action cards of the page, laid out. */
    private static RecyclerView cards(AuditItemFragment page) {
        // RecyclerView binds no rows until it is measured and laid out, so this runs on every call
        // to show the latest data; 1000x3000 leaves room for the cards.
        RecyclerView cards = page.requireView().findViewById(R.id.corrective_action_container_rv);
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 3000);
        return cards;
    }

    /** The photos the first card shows. */
    private static List<RemoteMedia> photos(AuditItemFragment page) {
        RecyclerView cards = cards(page);
        // Reads the model bound to the first card's holder, not the server, so it returns what the
        // card shows; it can be null, and callers check for that.
        return ((CorrectiveActionViewHolder) cards.getChildViewHolder(cards.getChildAt(0))).mRemoteCorrectiveAction.getFiles();
    }

    private static List<RemoteCorrectiveAction> onServer() {
        // Item 401's actions as the server holds them, read on each call.
        return AuditChecklistTest.onServer(401).getmRemoteCorrectiveAction();
    }

    /** Action 601 of item 402 on the server: it has a photo and requires a note. */
    private static RemoteCorrectiveAction theServersAction() {
        return AuditChecklistTest.onServer(402).getmRemoteCorrectiveAction().get(0);
    }

    @Test
    public void anActionIsCreatedWithADueDateAndAResponsibleUserAndUploaded() {
        AuditItemPagerActivity pager = AuditItemTest.item();
        AuditItemFragment page = AuditItemTest.page(pager);
        View card = newAction(page);
        // Adding the action uploads it at once, with exactly one POST.
        assertEquals(1, requests("POST " + ACTIONS));

        EditText text = card.findViewById(R.id.tet_content_corrective_action);
        text.requestFocus();
        text.setText("Recharge the two extinguishers");
        idleUntil(() -> "Recharge the two extinguishers".equals(onServer().get(0).getmAction()));

        card.findViewById(R.id.text_due_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) pager.getSupportFragmentManager()
                .findFragmentByTag("date_picker")).getDialog();
        // DatePickerDialog counts months from 0, so (2027, 0, 15) is 15 January and is uploaded as
        // "2027-01-15".
        picker.updateDate(2027, 0, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "2027-01-15".equals(onServer().get(0).getmDueDate()));

        AutoCompleteTextView responsible = card.findViewById(R.id.user_auto_complete_with_dropdown);
        responsible.performClick();
        assertEquals("Alex Chen", responsible.getAdapter().getItem(0).toString());
        // The dropdown's click listener is called for position 0 directly; that first user, Alex
        // Chen, is uploaded as responsible id 22.
        responsible.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idleUntil(() -> Integer.valueOf(22).equals(onServer().get(0).getmPersonReposnsableID()));

        RemoteCorrectiveAction action = onServer().get(0);
        assertEquals(List.of("Recharge the two extinguishers", "2027-01-15", 22),
                List.of(action.getmAction(), action.getmDueDate(), action.getmPersonReposnsableID()));
    }

    /** A new action on item 401, uploaded, and its card. */
    private static View newAction(AuditItemFragment page) {
        AuditItemTest.click(page, R.id.layout_Add_corrective_action);
        // Waits for both the card and the server's copy, so the returned card belongs to an action
        // that has been uploaded.
        idleUntil(() -> cards(page).getChildCount() == 1 && onServer().size() == 1);
        return cards(page).getChildAt(0);
    }

    @Test
    public void theServersActionWithAPhotoIsCompletedWithTheNoteItRequiresAndReopened() {
        AuditItemPagerActivity pager = AuditItemTest.item();
        ((ViewPager) pager.findViewById(R.id.fragment_audit_item_pager_pager)).setCurrentItem(1);
        AuditItemFragment page = AuditItemTest.page(pager);
        // The card is used only once its model holds the action's one photo.
        idleUntil(() -> photos(page) != null && photos(page).size() == 1);
        View card = cards(page).getChildAt(0);

        card.findViewById(R.id.finish_reopen_corrective_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment complete = (DialogFragment) page.getParentFragment().getChildFragmentManager()
                .findFragmentByTag(CompleteCorrectiveActionDialog.class.getSimpleName());
        AlertDialog dialog = (AlertDialog) complete.getDialog();
        EditText note = dialog.findViewById(R.id.dialog_complete_correctivce_actionedit);
        // Confirming with an empty note keeps the dialog open and puts the note-required error on
        // the field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of(true, pager.getString(R.string.error_complete_corrective_action)), List.of(dialog.isShowing(), String.valueOf(note.getError())));

        note.setText("Both recharged on site");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server must keep noteRequired true alongside the completion note.
        idleUntil(() -> theServersAction().getmCompleted());
        assertEquals(List.of("Both recharged on site", true),
                List.of(theServersAction().getmCompletionNote(), theServersAction().getmNoteRequired()));
        TextView button = card.findViewById(R.id.finish_reopen_corrective_action);
        // After completion the same button shows the reopen label, and tapping it opens the reopen
        // dialog.
        idleUntil(() -> button.getText().toString().equals(pager.getString(R.string.reouvrir_ca)));

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment reopen = (DialogFragment) page.getParentFragmentManager()
                .findFragmentByTag(ReopenCorrectiveActionDialog.class.getSimpleName());
        ((AlertDialog) reopen.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !theServersAction().getmCompleted());
    }

    @Test
    public void aPhotoOfAnActionIsUploadedAndDeletedThenTheAction() throws Exception {
        AuditItemPagerActivity pager = AuditItemTest.item();
        AuditItemFragment page = AuditItemTest.page(pager);
        View card = newAction(page);
        card.findViewById(R.id.layout_add_new_picture_corrective_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AuditItemTest.takePhoto(pager, page.getParentFragmentManager());
        // The photo is sent as a POST below the action's own path and stored as image/jpeg.
        idleUntil(() -> requests("POST " + ACTIONS + "/") == 1);
        assertEquals("image/jpeg", onServer().get(0).getFiles().get(0).getContentType());

        // The photo's own delete button on the card, once the card has the photo's server id
        idleUntil(() -> photos(page) != null && photos(page).get(0).getMediaId() != null);
        RecyclerView photos = cards(page).getChildAt(0).findViewById(R.id.media_corrective_action_rv);
        idleUntil(() -> {
            photos.measure(0, 0);
            photos.layout(0, 0, 1000, 300);
            return photos.getChildCount() == 1;
        });
        photos.getChildAt(0).findViewById(R.id.delete_button_media).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the delete sends one DELETE below the action's path.
        idleUntil(() -> requests("DELETE " + ACTIONS + "/") == 1);
        assertEquals(0, onServer().get(0).getFiles().size());

        cards(page).getChildAt(0).findViewById(R.id.delete_correctiveAction).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The action's own DELETE also matches the ACTIONS + "/" prefix, so the count reaches 2;
        // the card then leaves the list.
        idleUntil(() -> requests("DELETE " + ACTIONS + "/") == 2);
        assertEquals(0, onServer().size());
        idleUntil(() -> cards(page).getChildCount() == 0);
    }

    @Test
    public void anActionOnTheServerAndItsPhotoAppearOnTheItemAfterSync() {
        AuditItemPagerActivity pager = AuditItemTest.item();
        ((ViewPager) pager.findViewById(R.id.fragment_audit_item_pager_pager)).setCurrentItem(1);
        AuditItemFragment page = AuditItemTest.page(pager);
        // The second page has a single card, the action already on the server, showing its text
        // and the responsible name it holds.
        idleUntil(() -> cards(page).getChildCount() == 1);
        View card = cards(page).getChildAt(0);
        assertEquals("Remove the pallets blocking exit B",
                ((EditText) card.findViewById(R.id.tet_content_corrective_action)).getText().toString());
        assertEquals("Safety Committee",
                ((AutoCompleteTextView) card.findViewById(R.id.user_auto_complete_with_dropdown)).getText().toString());
        idleUntil(() -> photos(page) != null && photos(page).size() == 1);
        // Waits until the local row of media 503 is linked to a content row, not only until the
        // photo is listed on the card.
        idleUntil(() -> value(CA_MEDIA_TABLE_URI, "camedia_mediaContentId", "camedia_mediaId = 503") != null);
    }
}
