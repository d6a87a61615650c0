/*
 * Opens the fragment's date picker on click by calling
 * InternalActionDetailActivityFragment.showDatePicker; the listener holds nothing but the
 * fragment.
 */
package app.audit.ui;

import android.view.View;

import com.belmenix.audit.fragments.InternalActionDetailActivityFragment;

public class InternalActionDetailEditClickListener implements View.OnClickListener {
    public final InternalActionDetailActivityFragment fragment;

    @Override
    public void onClick(View v) {
        InternalActionDetailActivityFragment.showDatePicker(fragment);
    }

    public InternalActionDetailEditClickListener(InternalActionDetailActivityFragment fragment) {
        this.fragment = fragment;
    }
}
