/*
 * Click listener that triggers the host activity's back handling for the fragment, as if the back
 * button had been pressed.
 */
package app.audit.ui;

import android.view.View;

import com.belmenix.audit.fragments.InternalActionDetailActivityFragment;

public class InternalActionDetailBackListener implements View.OnClickListener {
    public final InternalActionDetailActivityFragment fragment;

    public InternalActionDetailBackListener(InternalActionDetailActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getActivity().onBackPressed();
    }
}
