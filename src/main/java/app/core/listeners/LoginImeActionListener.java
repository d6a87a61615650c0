/*
 * Lets the keyboard's Done action trigger attemptSsoLogin on the stored LoginActivity.
 */
package app.core.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belmenix.audit.activities.LoginActivity;

public final class LoginImeActionListener implements TextView.OnEditorActionListener {
    public final LoginActivity activity;

    public LoginImeActionListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        LoginActivity loginActivity = this.activity;
        // Any other action id returns false, so the text view applies its default handling;
        // returning true for Done marks the event consumed.
        if (i != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        loginActivity.attemptSsoLogin();
        return true;
    }
}
