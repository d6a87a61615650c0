/*
 * Checks the create-audit form's auditor picker against the stub server. syncedForm runs a full
 * sync from the hub and opens the form on the company's template and facility. auditors reads what
 * the picker's adapter offers, and invite fills and confirms the invitation dialog, then runs the
 * services it started. Local user and group counts and server request counts show what an
 * invitation or a sync changed.
 */
package com.belmenix.audit.activities;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.FACILITIES_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.GROUPS_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.TEMPLATES_URI;
import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.USERS_URI;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.fragment.app.DialogFragment;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.containers.UserContainer;
import com.belmenix.audit.retrofit.clients.users.InviteUserClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.audit.dialogs.InviteUserDialog;
import app.network.ApiClient;

/** The users and groups the pickers offer, and inviting a user from them. */
public class UsersTest extends AppTest {

    /** The create-audit form on the company's template, after a full sync from the hub. */
    private static CreateOrUpdateAuditActivity syncedForm() {
        fullSyncFromHub(hub());
        // The foreground full-sync service has done its work by now
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        // The form takes local row ids, so the template and facility are looked up by their server
        // ids.
        return AuditFormTest.form(new Intent()
                .putExtra("inTemplateId", Long.parseLong(value(TEMPLATES_URI, "template__id", "template_templateId = 301")))
                .putExtra("inFacilityId", Long.parseLong(value(FACILITIES_URI, "facility__id", "facility_facilityId = 201"))));
    }

    private static List<String> auditors(CreateOrUpdateAuditActivity form) {
        ListAdapter adapter = ((android.widget.AutoCompleteTextView)
                form.findViewById(R.id.fragment_create_audit_auditor_autocomplete)).getAdapter();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item's toString gives the address, then a hyphen and the name, or only the
            // address for a user with no name, as the assertions below expect.
            offered.add(adapter.getItem(i).toString());
        }
        return offered;
    }

    /** Taps the auditor field, types the address in the invitation dialog and sends it. */
    private static void invite(CreateOrUpdateAuditActivity form, String email) {
        form.findViewById(R.id.fragment_create_audit_auditor_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag(InviteUserDialog.class.getCanonicalName())).getDialog();
        ((EditText) dialog.findViewById(R.id.dialog_invite_user_email_et)).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming starts the invitation as a service, which runStartedServices runs; idling
        // then lets its toast and list update reach the main thread.
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aUserInvitedFromTheAuditorPickerIsCreatedOnTheServerAndOffered() {
        CreateOrUpdateAuditActivity form = syncedForm();
        assertEquals(List.of("auditor@company.example-Alex Chen"), auditors(form));

        invite(form, "sam@company.example");
        assertEquals(form.getString(R.string.invite_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(1, requests("POST /v4/users"));
        // The picker shows the new user only after it has been synced back, so the wait is on the
        // number of users offered.
        idleUntil(() -> auditors(form).size() == 2);
        assertEquals(List.of("auditor@company.example-Alex Chen", "sam@company.example"), auditors(form));
        // The new user's own group is there too, for the corrective actions' responsible person
        assertEquals(1, count(GROUPS_URI, "groups_name = 'sam@company.example'"));
    }

    @Test
    public void anInvalidAddressIsRefusedAndNoUserIsAdded() {
        CreateOrUpdateAuditActivity form = syncedForm();
        // The user-sync count is taken before the invitation, so any further sync would show up as
        // a difference.
        long userSyncs = requests("GET /v4/users");
        invite(form, "sam.company.example");
        assertEquals(form.getString(R.string.error_invite_user), ShadowToast.getTextOfLatestToast());
        // The invalid address is still posted once; the refusal comes back from the server and is
        // shown as the error toast.
        assertEquals(1, requests("POST /v4/users"));
        // Nothing was created, so nothing is synced again
        assertEquals(userSyncs, requests("GET /v4/users"));
        // Only the user from the first sync is stored locally.
        assertEquals(1, count(USERS_URI, null));
    }

    @Test
    public void usersAndGroupsOnTheServerAppearAfterSync() {
        signIn();
        // Someone else invites a colleague before this device syncs
        RemoteUser colleague = new RemoteUser("kim@company.example", null);
        // The invitation goes straight through the API client, so the server knows the colleague
        // while the local store still holds no users.
        ApiClient.INSTANCE.createService(InviteUserClient.class).inviteUser(new UserContainer(colleague));
        assertEquals(0, count(USERS_URI, null));

        CreateOrUpdateAuditActivity form = syncedForm();
        assertEquals(List.of("auditor@company.example-Alex Chen", "kim@company.example"), auditors(form));
        // Three groups exist after the sync; the two checked are the committee, a real group, and
        // the colleague's own group, which is flagged virtual.
        assertEquals(3, count(GROUPS_URI, null));
        assertEquals(1, count(GROUPS_URI, "groups_name = 'Safety Committee' AND groups_virtual_group = 0"));
        assertEquals(1, count(GROUPS_URI, "groups_name = 'kim@company.example' AND groups_virtual_group = 1"));
    }
}
