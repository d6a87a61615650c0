/*
 * Checks single sign-on without the sign-in screen. The company lookup task is run directly for a
 * subdomain, and its init and callback URLs are given to SsoLoginActivity as extras. The token the
 * activity returns goes to the authentication task, which must resolve it to the test account's
 * e-mail. The second test checks that an unknown subdomain and a made-up token both give null.
 */
package com.belmenix.audit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belmenix.audit.AppTest;
import com.belmenix.audit.models.remote.RemoteUser;
import com.belmenix.audit.models.remote.SsoCompanyInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.sync.remote.SsoAuthenticationTask;
import app.sync.remote.SsoCompanyInfoTask;

public class SsoLoginActivityTest extends AppTest {

    /** The company's SSO page signs the user in; the server accepts the token the activity returns. */
    @Test
    public void companySubdomainSignsIn() {
        // doInBackground runs here on the test thread, so the lookup has finished before the
        // intent is built.
        SsoCompanyInfo info = new SsoCompanyInfoTask().doInBackground("belmenix-demo");
        Intent intent = new Intent()
                .putExtra("com.belmenix.audit.sso_init_url", info.getSsoLoginInfo().getInitUrl())
                .putExtra("com.belmenix.audit.sso_callback_url", info.getSsoLoginInfo().getCallbackUrl());
        SsoLoginActivity activity = Robolectric.buildActivity(SsoLoginActivity.class, intent).setup().get();
        // The activity sets its result code and token when it finishes, so both are read only
        // after this wait.
        idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String token = shadowOf(activity).getResultIntent().getStringExtra("com.belmenix.audit.sso_auth_token");
        RemoteUser user = new SsoAuthenticationTask().doInBackground(token);
        assertEquals(EMAIL, user.getEmail());
    }

    @Test
    public void unknownSubdomainOrTokenIsRefused() {
        SsoCompanyInfoTask lookup = new SsoCompanyInfoTask();
        assertNull(lookup.doInBackground("nobody"));
        // The lookup task keeps the reason for its null result, which getError reads back.
        assertEquals(SsoCompanyInfoTask.SsoLookupError.NO_SUCH_SUBDOMAIN, lookup.getError());
        assertNull(new SsoAuthenticationTask().doInBackground("forged"));
    }
}
