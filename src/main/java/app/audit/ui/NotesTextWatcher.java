/*
 * Copies user edits of the notes field into the audit item fragment's notes, marks them edited and
 * schedules an item update.
 */
package app.audit.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class NotesTextWatcher implements TextWatcher {
    public final AuditItemFragment auditItemFragment;

    @Override
    public void afterTextChanged(Editable s) {
        // If the changes came from a user
        if (AuditItemFragment.getNotesEt(auditItemFragment).isFocused() && !s.toString().equals(auditItemFragment.notes)) {
            auditItemFragment.notes = s.toString();
            auditItemFragment.mNotesEdited = true;
            AuditItemFragment.scheduleItemUpdate(auditItemFragment);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public NotesTextWatcher(AuditItemFragment auditItemFragment) {
        this.auditItemFragment = auditItemFragment;
    }
}
