/*
 * Shows a dialog that cannot be cancelled, with the "message" extra or a default text. OK restarts
 * the app's launch activity in a fresh task and closes this one.
 */
package com.belmenix.audit.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.belmenix.audit.R;

/**
 * Tells the user that the server ended the session (LogoutReceiver), then returns to the start.
 */
public class AlertDialogActivity extends AppCompatActivity {

    public static final String EXTRA_MESSAGE = "message";

    /** Told when the local session and data were cleared. */
    public interface OkListener {
        void onOk();
    }

    public interface CallbackLogout {
        void logout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the session_ended string is shown instead.
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        new AlertDialog.Builder(this)
                .setMessage(message != null ? message : getString(R.string.session_ended))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Null when the package has no launch activity; then this activity only
                    // finishes.
                    Intent start = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (start != null) {
                        // CLEAR_TASK with NEW_TASK drops every activity of the old task, so Back
                        // cannot return to screens of the ended session.
                        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(start);
                    }
                    finish();
                })
                .show();
    }
}
