/*
 * Covers settings and account actions reached from the hub. Deleting the account requires typing
 * back a six-digit code shown on screen. Signing out clears the session and the company's data on
 * the device. The exported log is shared as a zip. Each test checks both what the user sees
 * (toasts, the next activity) and the resulting state on the stub server, in the local provider
 * tables and in the secure preferences.
 */
package com.belmenix.audit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.NMKApplication;
import com.belmenix.audit.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.session.UserSession;
import stub.server.StubServer;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.*;

/** Settings, account and logs: delete the account, sign out, share the app's log. */
public class SettingsAndAccountTest extends AppTest {

    private static SettingsActivity settings(MainActivity hub) {
        hub.findViewById(R.id.fragment_main_settings_button).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    /** Settings → "delete my account": the screen with its confirmation code. */
    private static DeleteUserAccountActivity deleteAccountScreen() {
        SettingsActivity settings = settings(hub());
        settings.findViewById(R.id.settings_delete_account_btn).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(DeleteUserAccountActivity.class, intent).setup().get();
    }

    private static String shownCode(DeleteUserAccountActivity screen) {
        // The screen shows its code inside a longer text, so the code is taken as the first run of
        // six digits. The assertion fails if there is none.
        Matcher code = Pattern.compile("\\d{6}").matcher(((TextView) screen.findViewById(R.id.verification_code_title)).getText());
        assertTrue(code.find());
        return code.group();
    }

    @Test
    public void deletingTheAccountWithTheShownCodeRemovesTheUserAndOpensTheWelcome() {
        DeleteUserAccountActivity screen = deleteAccountScreen();
        long userId = UserSession.INSTANCE.getUser().getUserId();
        // The user exists on the server before deletion, so the later null check shows that the
        // delete request removed it.
        assertNotNull(StubServer.get().record("users", userId));

        ((EditText) screen.findViewById(R.id.verification_code_field)).setText(shownCode(screen));
        screen.findViewById(R.id.remove_user_button).performClick();

        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(StubServer.get().record("users", userId));
    }

    @Test
    public void aWrongCodeIsRefusedAndNothingIsDeleted() throws InterruptedException {
        DeleteUserAccountActivity screen = deleteAccountScreen();
        String code = shownCode(screen);
        // Only the first digit changes, to '2' if it was '1' and to '1' otherwise. For example,
        // 123456 becomes 223456 and 987654 becomes 187654.
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);

        ((EditText) screen.findViewById(R.id.verification_code_field)).setText(wrong);
        screen.findViewById(R.id.remove_user_button).performClick();

        // The pause gives any work off the main thread time to finish before the main looper is
        // idled and the toast is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The verification code is incorrect.", ShadowToast.getTextOfLatestToast());
        // A wrong code sends no DELETE request and opens no other screen.
        assertEquals(0, requests("DELETE"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void signingOutClearsTheCompanyDataAndTheSessionAndOpensTheWelcome() {
        MainActivity hub = hub();
        fullSyncFromHub(hub);
        // After the full sync the company's single facility is on the device. This gives a
        // baseline that sign-out must empty.
        assertEquals(1, count(FACILITIES_URI, "facility_companyId=1"));

        hub.findViewById(R.id.fragment_main_sign_out_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Signing out finishes asynchronously, so the test waits for the session to report it is
        // logged out.
        idleUntil(() -> !UserSession.INSTANCE.isLoggedIn());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, count(FACILITIES_URI, "facility_companyId=1"));
        assertEquals(0, count(USERS_URI, null));
        assertEquals(0, count(CORRECTIVE_ACTION_URI, null));
        // The stored user must be gone from the secure preferences as well as from the provider
        // tables.
        assertFalse(NMKApplication.getSecurePreferences().contains("user"));
    }

    @Test
    public void aCrashIsLoggedAndTheExportedLogIsSharedAsAZipHoldingIt() throws IOException, InterruptedException {
        // The thread dies with an uncaught exception. The test then expects that crash in the log
        // that is exported below.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash for the log");
        });
        crashing.start();
        crashing.join();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.fragment_export_log_contact_support_button).performClick();

        idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        // The started activity wraps the real share intent in EXTRA_INTENT, which is how a chooser
        // passes it on.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is served through a content URI with the app's file provider authority, not as a
        // raw file path.
        assertEquals("com.belmenix.audit.files", uri.getAuthority());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
             ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry = zip.getNextEntry();
            // The zip's first entry is a dated daily log file whose text holds the crash's
            // exception line and message.
            assertTrue(entry.getName().matches(".*log/log_\\d{4}_\\d\\d_\\d\\d\\.log"));
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            zip.transferTo(content);
            assertTrue(content.toString().contains("java.lang.IllegalStateException: crash for the log"));
        }
    }
}
