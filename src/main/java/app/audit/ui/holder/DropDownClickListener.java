/*
 * A shared click listener with no state that opens the suggestion drop-down of the
 * AutoCompleteTextView it is attached to; any other view type fails the cast.
 */
package app.audit.ui.holder;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class DropDownClickListener implements View.OnClickListener {

    public static final DropDownClickListener INSTANCE = new DropDownClickListener();

    @Override
    public final void onClick(View v) {
        int defaultPosition = CorrectiveActionViewHolder.DEFAULT_POSITION;
        ((AutoCompleteTextView)v).showDropDown();
    }
}
