/*
 * Singleton wrapper over a private preferences file named corrective_action. The file holds one
 * flag, whether a note is required, which reads as false until it is set.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

public final class CorrectiveActionPrefs {
    public static final String CORRECTIVE_ACTION = "corrective_action";
    public static final String NOTE_REQUIRED = "note_required";
    public static final CorrectiveActionPrefs INSTANCE = new CorrectiveActionPrefs();

    private CorrectiveActionPrefs() {
    }

    public boolean isNoteRequired(Context context) {
        return context.getSharedPreferences("corrective_action" , context.MODE_PRIVATE).getBoolean("note_required", false);
    }

    public void setNoteRequired(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("corrective_action" , context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  prefs.edit();
        // apply updates memory at once and disk in the background, so a following isNoteRequired
        // call already sees the new value.
        editor.putBoolean(NOTE_REQUIRED, value);
        editor.apply();
    }
}
