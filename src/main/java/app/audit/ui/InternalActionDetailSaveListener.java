/*
 * Checks the detail form in order: title, notes, at least one tag chip, a facility past the first
 * spinner entry, responsible party and due date. The first failed check stops the chain, and the
 * result only picks which toast appears; nothing is saved.
 */
package app.audit.ui;

import android.view.View;
import android.widget.Toast;

import com.belmenix.audit.fragments.InternalActionDetailActivityFragment;

public class InternalActionDetailSaveListener implements View.OnClickListener {
    public final InternalActionDetailActivityFragment fragment;
    @Override
    public void onClick(View view) {
        boolean validation = true;
        if (fragment.layout_tv_detail_title.getText().toString().isEmpty()) {
            validation = false;
        } else if (fragment.layout_tv_detail_notes.getText().toString().isEmpty()) {
            validation = false;
        } // error check for tags list
        else if (fragment.internal_action_tag_chip_group.getChildCount() == 0) {
            validation = false;
        } else if (fragment.facility_spinner.getSelectedItemPosition() == 0) {
            validation = false;
        }
        else if (fragment.responsible_party_autocomplete_with_drop_down_on_click.getText().toString().isEmpty()) {
            validation = false;
        } else if (fragment.layout_tv_detail_due_date.getText().toString().isEmpty()) {
            validation = false;
        }

        // For example, a filled title with empty notes fails at the notes check, the rest are
        // skipped, and "Validation Failed !" is shown.
        if (validation)
            Toast.makeText(fragment.getContext(), "Coming Soon !", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(fragment.getContext(), "Validation Failed !", Toast.LENGTH_SHORT).show();
    }
    public InternalActionDetailSaveListener(InternalActionDetailActivityFragment fragment) {
        this.fragment = fragment;
    }

}
