/*
 * Robolectric tests that drive the asset screens as a user would. A click only records the next
 * activity's intent; the test builds that activity from it, and picker results are handed back
 * with receiveResult. Checks read the device tables through value and count queries on the
 * provider URIs, and read the stub server's records and request log. The register tests run a full
 * sync from the hub first, because the assets they expect come from that sync.
 */
package com.belmenix.audit.activities;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.ASSETS_MEDIA_TABLE_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.ASSETS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDITS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.AUDIT_ITEMS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.FACILITIES_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.TEMPLATES_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteAsset;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.audit.ui.AuditItemFragment;
import app.sync.FullSyncManager;
import app.sync.SyncHelpers;
import app.sync.adapters.AssetSyncHandler;
import stub.server.StubServer;

/** Assets: the register, picking them for an item or an audit, adding one, their download. */
public class AssetsTest extends AppTest {

    /** The asset register, opened from the hub once the full sync has brought the company's assets. */
    private static ListAssetsHomeActivity register() {
        MainActivity hub = hub();
        // The sync must finish before the register opens, or the list would start empty.
        fullSyncFromHub(hub);
        hub.findViewById(R.id.fragment_main_assets_btn).performClick();
        // Robolectric does not launch the intent the click started, so the register is built from
        // it here.
        return Robolectric.buildActivity(ListAssetsHomeActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    /** The asset names a list shows, laid out. */
    private static List<String> names(RecyclerView list) {
        // Without measure and layout a RecyclerView has no children and getChildCount returns 0;
        // the 3000-pixel height makes room for every row these tests expect.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<String> names = new ArrayList<>();
        // Children are read in on-screen order, so a list compared with List.of also checks the
        // order of the rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.assets_name_recycle_view_list_assets_fragment)).getText().toString());
        }
        return names;
    }

    private static RecyclerView registerList(ListAssetsHomeActivity register) {
        return register.findViewById(R.id.fragment);   // the fragment's list takes the id of its place
    }

    @Test
    public void theAssetsOfAFacilityOnTheServerAndTheirPhotosAreInTheRegisterAfterSync() {
        ListAssetsHomeActivity register = register();
        // Two rows in this order: the assets of the synced facility.
        idleUntil(() -> names(registerList(register)).equals(List.of("Eyewash station", "Fire extinguisher FE-01")));
        // The media row gets a path only once its photo has downloaded, so the test waits for the
        // path before reading the file.
        idleUntil(() -> value(ASSETS_MEDIA_TABLE_URI, "mediaContent_path", "assetmedia_mediaId = 504") != null);
        // A non-empty file shows the photo's bytes were written, not just its row.
        assertTrue(new File(value(ASSETS_MEDIA_TABLE_URI, "mediaContent_path", "assetmedia_mediaId = 504")).length() > 0);
    }

    @Test
    public void theRegisterStillListsItsAssetsWhenTheScreenIsRecreated() {
        MainActivity hub = hub();
        fullSyncFromHub(hub);
        hub.findViewById(R.id.fragment_main_assets_btn).performClick();
        // The controller is kept, not just the activity, because recreate is called on it below.
        ActivityController<ListAssetsHomeActivity> register = Robolectric.buildActivity(ListAssetsHomeActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        // Waiting for the first load makes the check after recreate test the rebuilt screen, not a
        // list that was still loading.
        idleUntil(() -> names(registerList(register.get())).size() == 2);

        // recreate replaces the activity, so the lambdas call register.get() each time instead of
        // holding the old list.
        register.recreate();
        idleUntil(() -> names(registerList(register.get())).equals(List.of("Eyewash station", "Fire extinguisher FE-01")));
    }

    /** A long tap on a row of the register, and the dialog's delete button. */
    private static void delete(RecyclerView list, String name) {
        // The index from names matches getChildAt because both walk the same laid-out children in
        // the same order.
        list.getChildAt(names(list).indexOf(name)).performLongClick();
        // Idling lets the long click's dialog appear before getLatestAlertDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAssetIsDeletedFromTheRegisterAndOneNeverUploadedFromTheDeviceOnly() {
        ListAssetsHomeActivity register = register();
        RecyclerView list = registerList(register);
        idleUntil(() -> names(list).size() == 2);
        delete(list, "Eyewash station");
        // A synced asset is deleted on the server too: its record 702 disappears from the stub.
        idleUntil(() -> StubServer.get().record("assets", 702) == null);
        idleUntil(() -> names(list).equals(List.of("Fire extinguisher FE-01")));

        // This asset is given no server id, so it exists only on the device.
        RemoteAsset local = new RemoteAsset();
        local.setmTilte("Pallet jack");
        // The facility is set by its local row id, looked up from the facility's server id.
        local.setmLocalFaclity(Long.valueOf(value(FACILITIES_URI, "facility__id", "facility_facilityId = 201")));
        AssetSyncHandler.insertAssets(List.of(local));
        // Inserting straight into the table does not reach the register's list, so the change is
        // announced on the assets URI.
        register.getContentResolver().notifyChange(ASSETS_URI, null);
        idleUntil(() -> names(list).equals(List.of("Fire extinguisher FE-01", "Pallet jack")));
        delete(list, "Pallet jack");
        idleUntil(() -> names(list).equals(List.of("Fire extinguisher FE-01")));
        // Deleting the local asset removes its row from the device.
        assertEquals(0, count(ASSETS_URI, "assets__title = 'Pallet jack'"));
        // The request count stays at one, from the first deletion: the local asset's deletion
        // sends nothing to the server.
        assertEquals(1, requests("DELETE /v4/facilities/201/assets/"));
    }

    @Test
    public void anAssetWithAScannedCodeAndAPhotoIsAddedFromTheRegisterOnceItHasATitle() throws Exception {
        ListAssetsHomeActivity register = register();
        // The add action is sent straight to onOptionsItemSelected with a RoboMenuItem, since no
        // menu is inflated on screen.
        register.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        AddAssetsActivity form = Robolectric.buildActivity(AddAssetsActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        TextView facility = form.findViewById(R.id.title_of_facility_fragment_add_assets);
        // The facility's title is filled in after the form opens, so the test waits for it.
        idleUntil(() -> "Shanghai Plant".equals(facility.getText().toString()));

        form.findViewById(R.id.img_barcode).performClick();
        Intent scan = shadowOf(form).getNextStartedActivity();
        assertEquals(BarCodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        // receiveResult delivers the scanner's answer as onActivityResult would; the code field is
        // already filled on the next line.
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(BarCodeScannerActivity.RAW_RESULT, "EX-77"));
        assertEquals("EX-77", ((EditText) form.findViewById(R.id.fragment_add_assets_code)).getText().toString());

        // No title: the form refuses
        form.findViewById(R.id.action_done_add_actif).performClick();
        // The form shows this toast and stays open until a title is given.
        assertEquals(form.getString(R.string.error_no_title), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.fragment_add_assets_title_et)).setText("Forklift 3");
        RecyclerView media = form.findViewById(R.id.fragment_audit_item_media_rv);
        // The media list is laid out so its first cell, the add-photo cell, exists to be clicked.
        media.measure(0, 0);
        media.layout(0, 0, 2000, 300);
        media.getChildAt(0).findViewById(R.id.list_item_media_iv).performClick();   // "new photo": the asset is saved first
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog is found by its tag in the fragment manager; its positive button
        // saves the asset.
        DialogFragment save = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("confirm_save_dialog");
        ((androidx.appcompat.app.AlertDialog) save.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The photo dialog opens only after the save, so the test waits for its fragment.
        idleUntil(() -> form.getSupportFragmentManager()
                .findFragmentByTag(app.audit.dialogs.AddPhotoDialog.class.getCanonicalName()) != null);
        AuditItemTest.takePhoto(form, form.getSupportFragmentManager());

        // The new asset's server id is not known beforehand, so the files upload is matched with
        // \d+ in its place.
        idleUntil(() -> StubServer.get().requests().stream().anyMatch(r -> r.matches("POST /v4/facilities/201/assets/\\d+/files")));
        // The asset's server id is read from the device by title and then used to fetch the
        // server's record.
        JsonObject asset = StubServer.get().record("assets", Long.parseLong(
                value(ASSETS_URI, "assets_assetsID",
                        "assets__title = 'Forklift 3'")));
        // Title and code are compared in one list, so a failure shows both.
        assertEquals(List.of("Forklift 3", "EX-77"), List.of(asset.get("title").getAsString(), asset.get("code").getAsString()));
        // The photo row gets a media id once the upload has answered.
        idleUntil(() -> value(ASSETS_MEDIA_TABLE_URI, "assetmedia_mediaId", "assets__title = 'Forklift 3'") != null);
    }

    /** The name and code of each row of an item's linked assets. */
    private static List<String> linked(AuditItemFragment page) {
        // Each row is a name followed by its code, as in "Eyewash station EW-02".
        RecyclerView list = page.requireView().findViewById(R.id.fragment_audit_item_asset_rv);
        List<String> rows = new ArrayList<>();
        for (String name : names(list)) {
            // rows.size() is the index of the current name, since one row is added per pass.
            rows.add(name + " " + ((TextView) list.getChildAt(rows.size())
                    .findViewById(R.id.assets_code_recycle_view_list_assets_fragment)).getText());
        }
        return rows;
    }

    /** The linked rows of the item opened again, in a pager that is closed after. */
    private static List<String> reopened(AuditItemPagerActivity pager, int rows) {
        // A second pager built from the same intent shows what was stored, not what the live page
        // holds in memory.
        ActivityController<AuditItemPagerActivity> again = Robolectric.buildActivity(AuditItemPagerActivity.class, pager.getIntent()).setup();
        // The page appears and fills in asynchronously, so both are awaited before reading.
        idleUntil(() -> AuditItemTest.page(again.get()) != null && linked(AuditItemTest.page(again.get())).size() == rows);
        List<String> linked = linked(AuditItemTest.page(again.get()));
        // The second pager is torn down so it does not stay alive beside the first during the rest
        // of the test.
        again.pause().stop().destroy();
        return linked;
    }

    @Test
    public void assetsPickedAndScannedForAnItemAreLinkedUploadedShownOnReloadAndRemoved() {
        AuditItemPagerActivity pager = AuditItemTest.item();
        AuditItemFragment page = AuditItemTest.page(pager);
        // Each pass opens the picker from the item, taps one asset and hands the picker's result
        // back to the pager.
        for (String name : List.of("Fire extinguisher FE-01", "Eyewash station")) {
            AuditItemTest.click(page, R.id.layout_Add_asset);
            Intent pick = shadowOf(pager).getNextStartedActivity();
            ListAssetsActivity list = Robolectric.buildActivity(ListAssetsActivity.class, pick).setup().get();
            RecyclerView rows = list.findViewById(R.id.fragment);
            idleUntil(() -> names(rows).size() == 2);
            rows.getChildAt(names(rows).indexOf(name)).performClick();
            shadowOf(pager).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        }
        // The item stores its assets as comma-separated server ids in the order they were picked.
        idleUntil(() -> "701,702".equals(value(AUDIT_ITEMS_URI, "auditItem_assets", "auditItem_checklistItemId = 401")));
        // The server's copy of the item gets the same ids, as numbers.
        idleUntil(() -> List.of(701, 702).equals(AuditChecklistTest.onServer(401).getmListOfCheckRemietAsset()));
        assertEquals(List.of("Fire extinguisher FE-01 FE-01", "Eyewash station EW-02"), linked(page));

        // Offline, a scanned code makes an asset that the item keeps by its device id until it is uploaded
        ShadowConnectivityManager network = shadowOf(pager.getSystemService(ConnectivityManager.class));
        // The current network is kept so it can be restored for the online part below.
        NetworkInfo mobile = pager.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Clearing the active network and broadcasting the change lets the app see it is offline;
        // the test then waits for sync to stop.
        network.setActiveNetworkInfo(null);
        pager.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> SyncHelpers.getSyncState() == SyncHelpers.SyncState.STOPPED);
        AuditItemTest.click(page, R.id.add_assets_from_barcode_scanner);
        Intent scan = shadowOf(pager).getNextStartedActivity();
        shadowOf(pager).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(BarCodeScannerActivity.RAW_RESULT, "HX-310"));
        idleUntil(() -> value(ASSETS_URI, "assets__id", "assets_code = 'HX-310'") != null);
        // The device row id of the asset the scan created, which the item holds until the upload.
        String device = value(ASSETS_URI, "assets__id", "assets_code = 'HX-310'");
        // After the two server ids comes the device id, for example "701,702,9" if the new row is
        // 9.
        idleUntil(() -> ("701,702," + device).equals(value(AUDIT_ITEMS_URI, "auditItem_assets", "auditItem_checklistItemId = 401")));
        List<String> three = List.of("Fire extinguisher FE-01 FE-01", "Eyewash station EW-02", "Asset HX-310");
        // A fresh pager lists the three rows, so the device id is resolved when the item is loaded
        // again.
        assertEquals(three, reopened(pager, 3));

        // Online: the asset is uploaded and the item is sent again with the asset's server id
        Date synced = FullSyncManager.getLastSyncTime();
        network.setActiveNetworkInfo(mobile);
        pager.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> FullSyncManager.getLastSyncTime() != null   // the full sync that follows, after the uploads
                && !synced.equals(FullSyncManager.getLastSyncTime()));
        idleUntil(() -> value(ASSETS_URI, "assets_assetsID", "assets_code = 'HX-310'") != null);
        // The server id the asset received on upload, which replaces the device id in the item.
        int server = Integer.parseInt(value(ASSETS_URI, "assets_assetsID", "assets_code = 'HX-310'"));
        // The item on the server now lists the new asset by its server id.
        idleUntil(() -> List.of(701, 702, server).equals(AuditChecklistTest.onServer(401).getmListOfCheckRemietAsset()));
        assertEquals(three, reopened(pager, 3));

        assertEquals(three, linked(page));   // laid out as the page now holds them
        RecyclerView rows = page.requireView().findViewById(R.id.fragment_audit_item_asset_rv);
        // The third row is the scanned asset.
        rows.getChildAt(2).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {   // the neighbouring page asks too
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Removing the link leaves the first two rows on the page, in the device table and on the
        // server.
        idleUntil(() -> three.subList(0, 2).equals(linked(page)));
        idleUntil(() -> "701,702".equals(value(AUDIT_ITEMS_URI, "auditItem_assets", "auditItem_checklistItemId = 401")));
        idleUntil(() -> List.of(701, 702).equals(AuditChecklistTest.onServer(401).getmListOfCheckRemietAsset()));
    }

    @Test
    public void thePickerEmptiesWhenTheFacilityHasNoAssetsLeft() {
        fullSyncFromHub(hub());
        // The facility's local row id, used both to open the form and to delete its assets below.
        String facility = value(FACILITIES_URI, "facility__id", "facility_facilityId = 201");
        CreateOrUpdateAuditActivity form = AuditFormTest.form(new Intent()
                .putExtra("inTemplateId", Long.parseLong(value(TEMPLATES_URI, "template__id", "template_templateId = 301")))
                .putExtra("inFacilityId", Long.parseLong(facility)));
        // Tapping the equipment field opens the asset picker for the form's facility.
        form.findViewById(R.id.fragment_create_audit_equipment_tv).performClick();
        ListAssetsActivity list = Robolectric.buildActivity(ListAssetsActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.fragment);
        idleUntil(() -> names(rows).size() == 2);

        // Deleting every asset of the facility behind the picker's back; notifyChange makes the
        // open picker reload.
        list.getContentResolver().delete(ASSETS_URI, "assets_localFacilityID = ?", new String[] {facility});
        list.getContentResolver().notifyChange(ASSETS_URI, null);
        idleUntil(() -> names(rows).isEmpty());
    }

    @Test
    public void anAssetPickedForANewAuditIsUploadedWithIt() {
        fullSyncFromHub(hub());
        CreateOrUpdateAuditActivity form = AuditFormTest.form(new Intent()
                .putExtra("inTemplateId", Long.parseLong(value(TEMPLATES_URI, "template__id", "template_templateId = 301")))
                .putExtra("inFacilityId", Long.parseLong(value(FACILITIES_URI, "facility__id", "facility_facilityId = 201"))));
        ((EditText) form.findViewById(R.id.fragment_create_audit_title_et)).setText("Extinguisher round");
        TextView equipment = form.findViewById(R.id.fragment_create_audit_equipment_tv);
        equipment.performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        ListAssetsActivity list = Robolectric.buildActivity(ListAssetsActivity.class, pick).setup().get();
        RecyclerView rows = list.findViewById(R.id.fragment);
        idleUntil(() -> names(rows).size() == 2);
        // The picker closes with the chosen asset as its result, which is handed back to the form.
        rows.getChildAt(names(rows).indexOf("Fire extinguisher FE-01")).performClick();
        shadowOf(form).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The form shows the picked asset's name in the equipment field.
        assertEquals("Fire extinguisher FE-01", equipment.getText().toString());

        form.findViewById(R.id.create_audit_button).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can take
        // it on the next line.
        idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        // The screen opened after creation receives the audit's local row id; -1 would mean the
        // extra is missing.
        String local = String.valueOf(shadowOf(form).getNextStartedActivity().getLongExtra("audit_id", -1));
        // The audit has a server id only once its upload has answered.
        idleUntil(() -> value(AUDITS_URI, "audit_auditId", "audit__id = " + local) != null);
        JsonObject audit = StubServer.get().record("audits", Long.parseLong(value(AUDITS_URI, "audit_auditId", "audit__id = " + local)));
        // 701 is the server id this asset gets in the item test above, where it is picked first.
        assertEquals(701, audit.get("facility_asset_id").getAsLong());
    }
}
