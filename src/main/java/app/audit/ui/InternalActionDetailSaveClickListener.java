/*
 * Opens the fragment's repeating date picker on click through showRepeatingDatePicker; the
 * listener holds nothing but the fragment reference.
 */
package app.audit.ui;

import android.view.View;

import com.belmenix.audit.fragments.InternalActionDetailActivityFragment;

public class InternalActionDetailSaveClickListener implements View.OnClickListener {
    public final InternalActionDetailActivityFragment fragment;

    @Override
    public void onClick(View v) {
        InternalActionDetailActivityFragment.showRepeatingDatePicker(fragment);
    }

    public InternalActionDetailSaveClickListener(InternalActionDetailActivityFragment fragment) {
        this.fragment = fragment;
    }
}
