package com.belmenix.audit.activities;

import android.os.Bundle;

import com.belmenix.audit.R;
import com.belmenix.audit.fragments.LoginFirstFragment;

import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.WelcomeFinishCallback;
import app.listeners2.UserListener;
import app.session.UserSession;

/**
 * The first screen of a user without a session: create an account, sign in, or go on without one.
 * It closes itself once a user signs in from the screens it opened.
 */
public class WelcomeActivity extends BaseToolbarActivity {

    private final UserListener finishCallback = new WelcomeFinishCallback(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores
        // LoginFirstFragment itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new LoginFirstFragment())
                    .commit();
        }
        // Paired with the removal in onDestroy. The same field instance goes to both calls, so the
        // session drops exactly this listener.
        UserSession.INSTANCE.addUserListener(this.finishCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserSession.INSTANCE.removeUserListener(this.finishCallback);
    }
}
