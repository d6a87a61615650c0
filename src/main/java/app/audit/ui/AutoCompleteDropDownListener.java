/*
 * Shared stateless click handler that opens the suggestion list of an
 * AutoCompleteWithDropDownOnClick; on any other view type the cast throws a ClassCastException.
 */
package app.audit.ui;

import android.view.View;

import com.belmenix.audit.views.AutoCompleteWithDropDownOnClick;

public final class AutoCompleteDropDownListener implements View.OnClickListener {
    public static final AutoCompleteDropDownListener INSTANCE = new AutoCompleteDropDownListener();

    @Override
    public final void onClick(View view) {
        String tag = CreateAuditFragment.TAG;
        ((AutoCompleteWithDropDownOnClick) view).showDropDown();
    }
}
