package app.core.listeners;

import android.view.KeyEvent;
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
        int i2 = LoginActivity.INITIAL_VALUE;
        // 6 is EditorInfo.IME_ACTION_DONE
        if (i != 6) {
            return false;
        }
        loginActivity.attemptSsoLogin();
        return true;
    }
}
