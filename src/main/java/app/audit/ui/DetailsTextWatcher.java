/*
 * Copies user edits of the details field into the fragment and schedules an update of the audit
 * item, ignoring changes made while the field lacks focus.
 */
package app.audit.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class DetailsTextWatcher implements TextWatcher {

    public final AuditItemFragment fragment;

    public DetailsTextWatcher(AuditItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // only react to edits made while the field has focus
        if (!AuditItemFragment.getDetailsEt(fragment).isFocused()) {
            return;
        }

        // Skips the update when the text equals the stored details, so mDetailsEdited is set and
        // an update scheduled only on a real change.
        if (!s.toString().equals(fragment.details)) {
            fragment.details = s.toString();
            fragment.mDetailsEdited = true;
            AuditItemFragment.scheduleItemUpdate(fragment);
        }
    }
}
