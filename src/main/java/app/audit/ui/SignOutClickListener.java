/*
 * Asks the user to confirm signing out. Only the OK button goes on, through
 * SignOutConfirmListener; Cancel has no listener and just closes the dialog.
 */
package app.audit.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.belmenix.audit.R;

public final class SignOutClickListener implements View.OnClickListener {
    public final MainFragment fragment;

    @Override
    public final void onClick(View view) {
        MainFragment mainFragment = this.fragment;
        // requireContext throws an IllegalStateException if the fragment is no longer attached
        // when the tap arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainFragment.requireContext());
        builder.setTitle(R.string.sign_out_question);
        builder.setMessage(R.string.sign_out_warning);
        builder.setPositiveButton(R.string.ok, new SignOutConfirmListener(mainFragment));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public SignOutClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }
}
