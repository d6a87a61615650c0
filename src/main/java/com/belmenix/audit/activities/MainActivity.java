/*
 * Decides at launch which screen the user lands on. A login redirection, or a "key" extra of "1",
 * opens the login screen over this one, which still builds its main content. A user who is neither
 * signed in nor sent here to go on without an account goes to the welcome screen, and this
 * activity ends.
 */
package com.belmenix.audit.activities;

import android.content.Intent;
import android.os.Bundle;

import com.belmenix.audit.R;

import app.audit.ui.MainFragment;
import app.core.listeners.BaseToolbarActivity;
import app.session.UserSession;

/**
 * The launcher: the main screen for a signed-in user (or one who chose to go on without an account),
 * else the welcome screen.
 */
public class MainActivity extends BaseToolbarActivity {

    public static final String EXTRA_REDIRECTION = "com.belmenix.audit.redirection";
    public static final String REDIRECTION_LOGIN = "com.belmenix.audit.redirection.login";
    public static final String REDIRECTION_WITHOUT_TRIAL_ACCOUNT = "com.belmenix.audit.redirection.withouttrialaccount";

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String redirection = getIntent().getStringExtra(EXTRA_REDIRECTION);
        // Login opens on top, but this branch falls through, so the main fragment is still added
        // beneath it.
        if (REDIRECTION_LOGIN.equals(redirection) || "1".equals(getIntent().getStringExtra("key"))) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (!UserSession.INSTANCE.isLoggedIn() && !REDIRECTION_WITHOUT_TRIAL_ACCOUNT.equals(redirection)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            // Returning here keeps a fragment from being added to a finished activity.
            return;
        }
        // After recreation the FragmentManager restores MainFragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MainFragment(), MainFragment.TAG)
                    .commit();
        }
    }
}
