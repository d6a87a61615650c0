/*
 * Stateless shared instance that opens the drop-down list of an AutoCompleteWithDropDownOnClick
 * when it is tapped; on any other view type the cast fails.
 */
package app.audit.ui;

import android.view.View;

import com.belmenix.audit.views.AutoCompleteWithDropDownOnClick;

public final class DropDownOnClickListener implements View.OnClickListener {
    public static final DropDownOnClickListener INSTANCE = new DropDownOnClickListener();

    @Override
    public final void onClick(View view) {
        String tag = CreateAuditFragment.TAG;
        ((AutoCompleteWithDropDownOnClick) view).showDropDown();
    }
}
