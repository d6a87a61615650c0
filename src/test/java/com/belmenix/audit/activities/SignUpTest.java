/*
 * Walks through account creation from the welcome screen through its three steps: personal
 * details, company and first facility. The steps swap fragments in the same sign-up activity's
 * container, so every field is found on that activity. The helpers fill each step and press its
 * button, then idle the main looper. The tests check the resulting session, the server's sign_up
 * requests, field errors and toasts. Finally they check the hub and the facility that the first
 * sync sends to the server.
 */
package com.belmenix.audit.activities;

import static com.belmenix.audit.providers.NMKContentProvider.ProviderUris.FACILITIES_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.session.UserSession;
import app.signup.CompanyInfoFragment;
import app.signup.SignupFacilityFragment;
import app.signup.TermsLinkSpan;

/** Creating an account from the welcome screen: personal, company, first facility. */
public class SignUpTest extends AppTest {

    /**
     * This address is not yet on the stub server, so signing up with it succeeds. The base class's
     * EMAIL is taken.
     */
    private static final String NEW_EMAIL = "owner@newco.example";

    /** The welcome screen's "create an account" opens the sign-up screen. */
    private static SignUpActivity openSignUp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.create_account_button).performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
    }

    private static void type(SignUpActivity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * The continue button runs the personal step's validation. Only valid input moves the activity
     * on to the company step.
     */
    private static void personal(SignUpActivity activity, String email) {
        type(activity, R.id.email_field, email);
        type(activity, R.id.password_field, "a long password");
        activity.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the company step, on the China server as the tests' base chooses, and creates the account. */
    private static void company(SignUpActivity activity, String country) {
        type(activity, R.id.company_name_field, "New Co");
        type(activity, R.id.country_field, country);
        type(activity, R.id.phone_number_field, "+1 555 0100");
        ((Spinner) activity.findViewById(R.id.server_spinner)).setSelection(1);
        activity.findViewById(R.id.submit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CharSequence error(SignUpActivity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    @Test
    public void signUpThenFirstFacilityOpensTheHubOnTheTrial() {
        SignUpActivity signUp = openSignUp();
        personal(signUp, NEW_EMAIL);
        company(signUp, "Canada");
        // Signing up completes in the background. The facility step appears once the account
        // exists and the session holds its user.
        idleUntil(() -> signUp.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignupFacilityFragment);
        assertEquals(NEW_EMAIL, UserSession.INSTANCE.getUser().getEmail());
        assertEquals(1, requests("POST /v4/sign_up"));

        type(signUp, R.id.facility_name_field, "Main plant");
        type(signUp, R.id.country_field, "Canada");
        signUp.findViewById(R.id.finish_button).performClick();
        // Finishing the facility step closes the sign-up activity, which then starts the hub.
        idleUntil(signUp::isFinishing);
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The hub is built from the intent that sign-up started, so it opens with the new account.
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(NEW_EMAIL, ((TextView) hub.findViewById(R.id.fragment_main_email_tv)).getText().toString());
        assertEquals("30 days left in the trial",
                ((TextView) hub.findViewById(R.id.fragment_main_trial_days_left_tv)).getText().toString());
        // The new facility is only on the device until a sync sends it, so the test waits for one
        // POST of a facility.
        syncOnMobileData(hub);
        idleUntil(() -> requests("POST /v4/facilities") == 1);
        // The facility gets a server id once the response is stored. The country typed as "Canada"
        // is stored as its two-letter code.
        idleUntil(() -> count(FACILITIES_URI, "facility_name = 'Main plant' AND facility_facilityId IS NOT NULL") == 1);
        assertEquals("CA", value(FACILITIES_URI, "facility_country", "facility_name = 'Main plant'"));
    }

    @Test
    public void anEmailTheServerHasIsRefusedWithItsMessage() {
        SignUpActivity signUp = openSignUp();
        // Personal details with the already-registered address pass the local checks. The server
        // refuses it only at submit.
        personal(signUp, EMAIL);

        // The disclaimer's link shows the terms
        TextView disclaimer = signUp.findViewById(R.id.disclamer_label);
        Spanned text = (Spanned) disclaimer.getText();
        // The disclaimer's text carries a terms link span. Calling its onClick directly stands in
        // for a tap on the link.
        text.getSpans(0, text.length(), TermsLinkSpan.class)[0].onClick(disclaimer);
        shadowOf(Looper.getMainLooper()).idle();
        // The terms are shown as a dialog fragment under a fixed tag, and they must be dismissed
        // before the company step can continue.
        DialogFragment terms = (DialogFragment) signUp.getSupportFragmentManager()
                .findFragmentByTag("terms_and_conditions_dialog");
        assertTrue(terms.getDialog().isShowing());
        terms.dismiss();

        company(signUp, "Canada");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The server's own message is shown as the toast. No session is created, and the company
        // step stays in place.
        assertEquals("E-mail has already been taken", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.INSTANCE.isLoggedIn());
        assertTrue(signUp.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CompanyInfoFragment);
    }

    @Test
    public void theFormsRefuseAnInvalidEmailAndAnUnknownCountry() {
        SignUpActivity signUp = openSignUp();
        // An address without '@' fails, and the company step is never shown, so its name field is
        // absent.
        personal(signUp, "owner.newco.example");
        assertEquals(signUp.getString(R.string.signup_invalid_email), error(signUp, R.id.email_layout));
        assertNull(signUp.findViewById(R.id.company_name_field));

        type(signUp, R.id.email_field, NEW_EMAIL);
        // Typing a valid address clears the error on the field before continue is pressed again.
        assertFalse(((TextInputLayout) signUp.findViewById(R.id.email_layout)).isErrorEnabled());
        personal(signUp, NEW_EMAIL);
        // A country name that is not recognised sets an error on the country field. No sign-up
        // request is sent, and the submit button stays visible.
        company(signUp, "Atlantis");
        assertEquals(signUp.getString(R.string.signup_invalid_country), error(signUp, R.id.country_layout));
        assertEquals(0, requests("POST /v4/sign_up"));
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.submit_button).getVisibility());
    }
}
