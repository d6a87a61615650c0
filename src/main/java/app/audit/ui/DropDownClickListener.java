/*
 * A single shared, stateless listener that opens the suggestion list of the clicked view, which
 * must be an AutoCompleteWithDropDownOnClick.
 */
package app.audit.ui;

import android.view.View;

import com.belmenix.audit.views.AutoCompleteWithDropDownOnClick;

public final class DropDownClickListener implements View.OnClickListener {
    public static final DropDownClickListener INSTANCE = new DropDownClickListener();

    @Override
    public final void onClick(final View view) {
        ((AutoCompleteWithDropDownOnClick) view).showDropDown();
    }
}
