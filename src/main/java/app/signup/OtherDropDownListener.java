/*
 * Click listener that opens the full suggestion drop-down when the clicked view is an
 * AutoCompleteTextView and ignores any other view. It keeps no state, so one shared instance can
 * serve many fields.
 */
package app.signup;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class OtherDropDownListener implements View.OnClickListener {

    public static final OtherDropDownListener INSTANCE = new OtherDropDownListener();


    @Override
    public final void onClick(View view) {

        SignupFacilityFragment.Companion companion = SignupFacilityFragment.Companion;
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) (view instanceof AutoCompleteTextView ? view : null);
        if (autoCompleteTextView != null) {
            autoCompleteTextView.showDropDown();
        }
    }
}
