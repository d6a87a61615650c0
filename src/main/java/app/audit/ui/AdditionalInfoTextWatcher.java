/*
 * Pushes user edits of the additional-information field into the audit item fragment: a change
 * that passes the guard is copied into additionalInfo, flagged as edited in mAdditionalInfoEdited
 * and followed by a scheduled item update.
 */
package app.audit.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class AdditionalInfoTextWatcher implements TextWatcher {
    public final AuditItemFragment auditItemFragment;

    @Override
    public void afterTextChanged(Editable s) {
        // If the changes came from a user
        if (AuditItemFragment.getAdditionalInfoEt(auditItemFragment).isFocused() && !s.toString().equals(auditItemFragment.additionalInfo)) {
            auditItemFragment.additionalInfo = s.toString();
            auditItemFragment.mAdditionalInfoEdited = true;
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

    public AdditionalInfoTextWatcher(AuditItemFragment auditItemFragment) {
        this.auditItemFragment = auditItemFragment;
    }
}
