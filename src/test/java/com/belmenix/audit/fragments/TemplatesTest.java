/*
 * Tests the template screens: from the hub, a category button opens a list of templates that the
 * toolbar search narrows; tapping a template row downloads it, then later taps open a preview,
 * whose button creates an audit or writes to sales for a locked template. Row helpers lay out the
 * list and read text views by id, matching titles to buttons by position, and downloads are run
 * through the started services.
 */
package com.belmenix.audit.fragments;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.TEMPATE_MEDIA_TABLE_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.TEMPLATES_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.TEMPLATE_ITEMS_URI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;
import com.belmenix.audit.activities.CreateOrUpdateAuditActivity;
import com.belmenix.audit.activities.LearnMoreActivity;
import com.belmenix.audit.activities.MainActivity;
import com.belmenix.audit.activities.PickCategoryActivity;
import com.belmenix.audit.activities.TemplatePreviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.sync.MediaDownloader;
import stub.server.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Templates: browse a category and search, download a template, preview it, create an audit or contact sales. */
public class TemplatesTest extends AppTest {

    /** The hub's templates button, then a category button: the template list searched by the category's name. */
    private static PickCategoryActivity category(MainActivity hub, int button) {
        hub.findViewById(R.id.fragment_main_templates_btn).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        PickCategoryActivity screen = Robolectric.buildActivity(PickCategoryActivity.class, started).setup().get();
        screen.findViewById(button).performClick();
        // Idling shows the category's list, and running the started services fetches its
        // templates.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        return screen;
    }

    private static List<TextView> rows(PickCategoryActivity screen, int view) {
        RecyclerView list = screen.findViewById(R.id.fragment_template_list_rv);
        list.measure(0, 0);
        // The 5000-pixel height lays out every template row these tests expect.
        list.layout(0, 0, 1000, 5000);
        List<TextView> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A search can leave rows that are animating out still attached, and these are
            // skipped.
            if (list.getChildAdapterPosition(list.getChildAt(i)) != RecyclerView.NO_POSITION) { // not one leaving
                views.add(list.getChildAt(i).findViewById(view));
            }
        }
        return views;
    }

    private static List<String> listed(PickCategoryActivity screen) {
        List<String> titles = new ArrayList<>();
        for (TextView title : rows(screen, R.id.list_item_template_title_tv)) {
            titles.add(title.getText().toString());
        }
        return titles;
    }

    private static TextView button(PickCategoryActivity screen, String title) {
        // The index works because listed reads the same rows in the same order.
        return rows(screen, R.id.list_item_template_download_tv).get(listed(screen).indexOf(title));
    }

    private static void tap(PickCategoryActivity screen, String title) {
        ((View) button(screen, title).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a template that is not on the device yet: its items and media download, then its button changes. */
    private static void download(PickCategoryActivity screen, String title, String button) {
        tap(screen, title);
        runStartedServices();
        // The button's text changes only once the template is on the device.
        idleUntil(() -> button(screen, title).getText().toString().equals(button));
    }

    private static void search(PickCategoryActivity screen, String text) {
        SearchView searchView = (SearchView) screen.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The query is not submitted; the list filters as the text changes.
        searchView.setQuery(text, false);
    }

    private static TemplatePreviewActivity preview(Intent intent) {
        TemplatePreviewActivity screen = Robolectric.buildActivity(TemplatePreviewActivity.class, intent).setup().get();
        // The preview's title fills in asynchronously, so the test waits for it.
        idleUntil(() -> ((TextView) screen.findViewById(R.id.fragment_template_preview_title_tv)).getText().length() > 0);
        return screen;
    }

    @Test
    public void theSafetyCategoryListsItsTemplatesAndSearchNarrowsThem() {
        MainActivity hub = hub();
        syncOnMobileData(hub);
        PickCategoryActivity screen = category(hub, R.id.safety_button);

        assertEquals(Arrays.asList("Ladder Safety Check", "Workplace Safety Inspection"), listed(screen));
        // A lower-case query still matches the title.
        search(screen, "ladder");
        assertEquals(Arrays.asList("Ladder Safety Check"), listed(screen));
        search(screen, "forklift");
        assertEquals(Arrays.asList(), listed(screen));
    }

    @Test
    public void learnMoreLeadsToTheProductSiteAndTheToolbarBackToTheHub() {
        MainActivity hub = hub();
        hub.findViewById(R.id.fragment_main_templates_btn).performClick();
        PickCategoryActivity screen = Robolectric.buildActivity(PickCategoryActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.learn_more_button).performClick();
        LearnMoreActivity learnMore = Robolectric.buildActivity(LearnMoreActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        learnMore.findViewById(R.id.learn_more_button).performClick();
        Intent site = shadowOf(learnMore).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.product-site.example", site.getDataString());

        for (int i = 0; i < screen.toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is its only ImageButton child.
            if (screen.toolbar.getChildAt(i) instanceof ImageButton) { // the navigation button
                screen.toolbar.getChildAt(i).performClick();
            }
        }
        // Navigating up starts the hub again and closes the category screen.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTemplateIsDownloadedThenPreviewedAndAnAuditCreatedFromIt() {
        MainActivity hub = hub();
        syncOnMobileData(hub);
        PickCategoryActivity screen = category(hub, R.id.environment_button);
        assertEquals("Download", button(screen, "Environmental Compliance Audit").getText().toString());
        // Popping the back stack returns to the category buttons so another category can be
        // opened.
        screen.getSupportFragmentManager().popBackStackImmediate();
        screen.findViewById(R.id.safety_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The next request to this template answers 500, and the app reports it with the
        // no-connection toast.
        StubServer.get().failNext("GET /v4/public_templates/101", 500); // a failed download is told, and may be tried again
        tap(screen, "Workplace Safety Inspection");
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.error_no_internet_connection), ShadowToast.getTextOfLatestToast());
        // The second attempt succeeds, and the button changes to create an audit.
        download(screen, "Workplace Safety Inspection", "Create audit");
        // The template's three items are stored on the device.
        assertEquals(3, count(TEMPLATE_ITEMS_URI, null));
        String local = value(TEMPLATES_URI, "template__id", "template_templateId = 101");
        button(screen, "Workplace Safety Inspection").performClick(); // the list's own create button
        assertEquals(local, String.valueOf(shadowOf(screen).getNextStartedActivity().getLongExtra("inTemplateId", -1)));
        // Media downloads run on their own, so the test waits for them before checking the file.
        MediaDownloader.awaitPendingEmpty();
        assertTrue(new File(value(TEMPATE_MEDIA_TABLE_URI, "mediaContent_path", "templatemedia_mediaId = 502")).length() > 0);

        // Once the template is downloaded, tapping its row opens the preview.
        tap(screen, "Workplace Safety Inspection");
        TemplatePreviewActivity preview = preview(shadowOf(screen).getNextStartedActivity());
        ListView checklist = preview.findViewById(R.id.fragment_template_preview_checklist_lv);
        Adapter rows = checklist.getAdapter();
        List<String> shown = new ArrayList<>();
        // getAdapter counts header views too, so the loop starts past them; with the one header
        // the five entries imply, positions 1 and 4 are the two section headings.
        for (int i = checklist.getHeaderViewsCount(); i < rows.getCount(); i++) {
            TextView text = rows.getView(i, null, checklist).findViewById(i == 1 || i == 4
                    ? R.id.list_item_checklist_item_header_text_tv : R.id.list_item_checklist_item_name_tv);
            shown.add(text.getText().toString());
        }
        assertEquals(Arrays.asList("Fire safety", "Fire extinguishers are charged and inspected",
                "Emergency exits are unobstructed", "Housekeeping", "Walkways are free of spills and trip hazards"), shown);
        RecyclerView media = preview.findViewById(R.id.fragment_template_preview_media_rv);
        // The template's one media file is shown in the preview.
        assertEquals(1, media.getAdapter().getItemCount());

        preview.findViewById(R.id.create_audit_button).performClick();
        Intent create = shadowOf(preview).getNextStartedActivity();
        assertEquals(CreateOrUpdateAuditActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(local, String.valueOf(create.getLongExtra("inTemplateId", -1)));
        // The preview closes once it has opened the audit form.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aLockedTemplateOffersToContactSalesInsteadOfAnAudit() {
        MainActivity hub = hub();
        syncOnMobileData(hub);
        PickCategoryActivity screen = category(hub, R.id.safety_button);
        // A locked template shows Contact before it is downloaded and keeps it after.
        assertEquals("Contact", button(screen, "Ladder Safety Check").getText().toString());

        download(screen, "Ladder Safety Check", "Contact");
        tap(screen, "Ladder Safety Check");
        TemplatePreviewActivity preview = preview(shadowOf(screen).getNextStartedActivity());
        TextView button = preview.findViewById(R.id.create_audit_button);
        assertEquals("Contact", button.getText().toString());
        button.performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The button starts a chooser whose EXTRA_INTENT holds the mail to sales, with the
        // template's title as subject.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {preview.getString(R.string.sales_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Ladder Safety Check", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The chooser is the only activity started.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
