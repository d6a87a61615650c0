/*
 * Drives the start-up and sign-in screens as a user would. Robolectric does not start one activity
 * from another. Each step therefore takes the intent the current activity recorded with started,
 * and builds the next activity from it with launch; openSignIn chains the welcome screen, the
 * launcher and the sign-in screen this way. Outcomes are checked in UserSession, in the views of a
 * freshly launched hub, and in the stub server's request counts.
 */
package com.belmenix.audit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.session.UserSession;
import stub.server.StubServer;

public class StartAndSignInTest extends AppTest {

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through creation, start and resume, so its views exist and
        // clicks work as soon as it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last, checked to be of the given type. */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent from the recorded queue, so each call sees the
        // next start and a second call for the same start finds nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Welcome → "sign in" → the launcher's redirection → the sign-in screen, China server chosen. */
    private LoginActivity openSignIn() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        welcome.findViewById(R.id.sign_in_button).performClick();
        // Sign-in from the welcome screen goes through MainActivity, which then starts
        // LoginActivity, so the two intents are taken in that order.
        MainActivity main = launch(MainActivity.class, started(welcome, MainActivity.class));
        LoginActivity login = launch(LoginActivity.class, started(main, LoginActivity.class));
        ((Spinner) login.findViewById(R.id.server_spinner)).setSelection(1);
        // Idling the main looper lets the spinner's new selection reach its listener before any
        // field is typed.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void launchSignedOutShowsWelcomeAndGoesOnWithoutAccount() {
        MainActivity launcher = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Launched while signed out, the launcher finishes at once and leaves the welcome screen
        // as the activity it started.
        assertTrue(launcher.isFinishing());
        WelcomeActivity welcome = launch(WelcomeActivity.class, started(launcher, WelcomeActivity.class));

        welcome.findViewById(R.id.text_continue_without_trial_account).performClick();
        // Going on without an account opens the hub again, which this time stays open and offers
        // sign-in.
        MainActivity hub = launch(MainActivity.class, started(welcome, MainActivity.class));
        assertFalse(hub.isFinishing());
        assertEquals("Not signed in", text(hub, R.id.fragment_main_email_tv));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.fragment_main_sign_in_btn).getVisibility());
    }

    @Test
    public void welcomeContactWritesToTheCompany() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        welcome.findViewById(R.id.first_screen_contact_us).performClick();
        Intent chooser = shadowOf(welcome).getNextStartedActivity();
        // The contact button starts a chooser, so the mail intent is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@audit.example", mail.getDataString());
    }

    @Test
    public void signInWithPasswordOpensTheHubWithTheAccount() {
        LoginActivity login = openSignIn();
        type(login, R.id.email_field, EMAIL);
        type(login, R.id.password_field, PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // Sign-in does not complete within the click, and the activity finishes only once it
        // succeeds, so waiting for that keeps the session from being read too early.
        idleUntil(login::isFinishing);

        assertTrue(UserSession.INSTANCE.isLoggedIn());
        // A new hub launched with no intent shows what it reads from the signed-in session.
        MainActivity hub = launch(MainActivity.class, null);
        assertEquals(EMAIL, text(hub, R.id.fragment_main_email_tv));
        assertEquals("30 days left in the trial", text(hub, R.id.fragment_main_trial_days_left_tv));
        assertEquals(View.GONE, hub.findViewById(R.id.fragment_main_sign_in_btn).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        LoginActivity login = openSignIn();
        type(login, R.id.email_field, EMAIL);
        type(login, R.id.password_field, "wrong");
        login.findViewById(R.id.login_button).performClick();
        // The server's refusal comes back as a toast, so the wait ends as soon as any toast has
        // been shown.
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Invalid email or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserSession.INSTANCE.isLoggedIn());
    }

    @Test
    public void emptyEmailIsRefusedByTheForm() {
        LoginActivity login = openSignIn();
        type(login, R.id.password_field, PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The empty e-mail is caught by the form and shown as the layout's error; with no toast,
        // no server message was shown either.
        assertEquals("Enter your e-mail address.",
                ((TextInputLayout) login.findViewById(R.id.email_layout)).getError().toString());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(UserSession.INSTANCE.isLoggedIn());
    }

    @Test
    public void ssoWithTheCompanySubdomainSignsIn() {
        LoginActivity login = openSignIn();
        type(login, R.id.sso_subdomain_field, "belmenix-demo");
        login.findViewById(R.id.sso_login_button).performClick();
        ShadowActivity shadow = shadowOf(login);
        // A one-slot array lets the lambda below hand back the intent it finds.
        Intent[] forResult = new Intent[1];
        idleUntil(() -> {
            // The loop drains every intent started for a result and keeps the last one aimed at
            // SsoLoginActivity; any other intent is dropped.
            for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent().getClassName().equals(SsoLoginActivity.class.getName())) {
                    forResult[0] = next.intent;
                }
            }
            return forResult[0] != null;
        });

        Intent ssoIntent = forResult[0];
        SsoLoginActivity sso = launch(SsoLoginActivity.class, ssoIntent);
        idleUntil(sso::isFinishing);
        // Robolectric does not pass results between activities, so the SSO activity's code and
        // result intent are delivered to the login screen by hand, paired with the request intent.
        shadow.receiveResult(ssoIntent, shadowOf(sso).getResultCode(), shadowOf(sso).getResultIntent());
        idleUntil(login::isFinishing);

        assertEquals(EMAIL, UserSession.INSTANCE.getUser().getEmail());
        MainActivity hub = launch(MainActivity.class, null);
        assertEquals("Company: belmenix-demo", text(hub, R.id.fragment_main_sso_subdomain_tv));
    }

    @Test
    public void relaunchSignedInGoesStraightToTheHubAndRefreshesTheAccount() {
        signIn();
        // The company is made 25 days old, so the 30-day trial a new account shows leaves the 5
        // days waited for below: 30 − 25 = 5.
        StubServer.get().setCompanyCreatedAt(1, System.currentTimeMillis() - 25L * 24 * 3600 * 1000);
        MainActivity hub = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertFalse(hub.isFinishing());
        // When already signed in, the launcher starts no other screen: neither the welcome screen
        // nor the sign-in screen.
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertEquals(EMAIL, text(hub, R.id.fragment_main_email_tv));

        idleUntil(() -> text(hub, R.id.fragment_main_trial_days_left_tv).equals("5 days left in the trial"));
        // Exactly one account request is expected: the refresh that brought the new trial count.
        assertEquals(1, requests("GET /v4/account"));
    }

    @Test
    public void expiredTrialGetsTheExpiryPrompt() {
        // At 400 days the company is far past the 30-day trial, so the trial has expired before
        // sign-in.
        StubServer.get().setCompanyCreatedAt(1, System.currentTimeMillis() - 400L * 24 * 3600 * 1000);
        LoginActivity login = openSignIn();
        type(login, R.id.email_field, EMAIL);
        type(login, R.id.password_field, PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // The prompt is a fragment tagged "trial"; it appears while the screen stays open and the
        // session stays empty, which shows sign-in was held back.
        idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("trial") != null);

        assertFalse(UserSession.INSTANCE.isLoggedIn());
        assertFalse(login.isFinishing());
    }
}
