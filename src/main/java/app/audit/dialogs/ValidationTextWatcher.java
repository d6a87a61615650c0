/*
 * Re-evaluates CreateAuditItemDialog's OK button through onTextChanged on every text change in
 * each field it is attached to; the other two callbacks do nothing.
 */
package app.audit.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

public final class ValidationTextWatcher implements TextWatcher {

    private final CreateAuditItemDialog dialog;

    public ValidationTextWatcher(CreateAuditItemDialog dialog) {
        this.dialog = dialog;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        dialog.updateOkButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
