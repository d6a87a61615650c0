/*
 * Click listener that forwards every click to the fragment's static openTagSelector, passing the
 * fragment it was built with.
 */
package app.audit.ui;

import android.view.View;

import com.belmenix.audit.fragments.InternalActionDetailActivityFragment;

public class InternalActionDetailAssignListener implements View.OnClickListener {
    public final InternalActionDetailActivityFragment fragment;

    public InternalActionDetailAssignListener(InternalActionDetailActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        InternalActionDetailActivityFragment.openTagSelector(fragment);
    }
}
