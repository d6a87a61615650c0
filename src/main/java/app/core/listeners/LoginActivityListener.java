/*
 * Holds a LoginActivity in a final field under the LoginCallback type; the class declares no
 * methods of its own.
 */
package app.core.listeners;

import com.belmenix.audit.activities.LoginActivity;

import app.listeners.LoginCallback;

public final class LoginActivityListener implements LoginCallback {
    public final LoginActivity activity;

    public LoginActivityListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }
}
