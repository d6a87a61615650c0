/*
 * Shows or hides the stop-repeating and repeat-interval rows together, following the repeat
 * checkbox's state after each click.
 */
package app.audit.ui;

import android.view.View;

import com.belmenix.audit.fragments.InternalActionDetailActivityFragment;

public class RepeatToggleListener implements View.OnClickListener {
    public final InternalActionDetailActivityFragment fragment;
    public RepeatToggleListener(InternalActionDetailActivityFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        int visibility;
        if (fragment.checkbox_detail_repeat.isChecked())
            visibility = View.VISIBLE;
        else
            visibility = View.GONE;
        fragment.ll_stop_repeating.setVisibility(visibility);
        fragment.ll_every.setVisibility(visibility);
    }
}
