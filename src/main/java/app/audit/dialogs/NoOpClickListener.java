package app.audit.dialogs;

import android.content.DialogInterface;

/**
 * Stateless, so one shared INSTANCE serves every dialog that needs a placeholder listener.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No-op; the positive button's click handling is replaced in onStart.
    }
}
