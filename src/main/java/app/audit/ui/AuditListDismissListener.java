/*
 * Closes the dialog when its button is pressed; the stored AuditListFragment plays no part in the
 * click.
 */
package app.audit.ui;

import android.content.DialogInterface;

import com.belmenix.audit.fragments.AuditListFragment;

public class AuditListDismissListener implements DialogInterface.OnClickListener {
    public final AuditListFragment fragment;

    public AuditListDismissListener(AuditListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
